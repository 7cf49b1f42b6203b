/*
 * Shows one semiconstant passed in the "DKSEMIC" intent extra and builds the whole layout in code.
 * The value is editable only when the item is neither read-only nor identity. In that case init
 * adds a text field and a save button; otherwise it adds a plain string item, and only cancel is
 * offered. Saving, from the button or the menu, writes the value through DkSemiconstManager and
 * returns the updated object to the caller.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.ui.custom.component.DkStringItem;
import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;

/**
 * Activity to view and edit a semiconstant value.
 * 
 */
public class FormConstantes extends AppCompatActivity
{

	private static final String _VERSION = "$Id: FormConstantes.java 570 2010-09-03 17:21:15Z dev $";

	private static final boolean	DEBUG	= false;

	private SemiConsBO semiBO;
	private DkSemiconstManager semiMgr;
	private DkTextField txf_semiconstante;
	private Button btnCancelar;
	private Button btnGuardar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString( R.string.s_detalle_semiconstante));

		Bundle extras = getIntent().getExtras();
		// When there are no extras, semiBO stays null, so init only logs and no content view is
		// set.
		if(extras != null)
			semiBO = (SemiConsBO)extras.getSerializable("DKSEMIC");
		init();
	}

	public boolean onSavePrompt() {
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Save is added before cancel, and both items use the shared ids that
		// onOptionsItemSelected switches on.
		menu.add( 0, DkCoreConstants.MENU_ID_GUARDAR, 0, "Guardar" );
		menu.add( 0, DkCoreConstants.MENU_ID_CANCELAR, 1, "Cancelar" );
		Log.d("DKCORE","menus agregados!!!");
		return true ;
	}
	@Override
	public boolean onOptionsItemSelected (MenuItem item){
		int menuid = item.getItemId();
		switch (menuid){
			case DkCoreConstants.MENU_ID_CANCELAR:
				finish();
				break;
			case DkCoreConstants.MENU_ID_GUARDAR:
				guardarSemi();
				break;
		}
		return true;
	}

	/**
	 * Builds an empty field only if init did not; in the editable case init has already assigned
	 * it with the current value, so guardarSemi reads what the user typed.
	 */
	private DkTextField getTxf_semiconstante() {
		if (txf_semiconstante == null) {
			AtributosComponent atrb = new AtributosComponent();
			atrb.setTitle("Valor: ");
			txf_semiconstante = new DkTextField(this, atrb, null,0);
		}
		return txf_semiconstante;
	}

	private Button getBtnGuardar() {
		if(btnGuardar==null) {
			btnGuardar = new Button(this);
			btnGuardar.setText( getResources().getString( R.string.s_btn_guardar));

			// On API 21 and lower, the background is set with setBackgroundDrawable and the text
			// colour is left unchanged; above 21, setBackground is used and the text is set to
			// white.
			if(Build.VERSION.SDK_INT <= 21)
				btnGuardar.setBackgroundDrawable( ContextCompat.getDrawable(this,R.drawable.botones ));
			else {
				btnGuardar.setBackground( getDrawable( R.drawable.botones) );
				btnGuardar.setTextColor( ContextCompat.getColor( this, R.color.color_blanco) );
			}
			// Weight 1 on both buttons makes cancel and save share the row equally.
			LinearLayout.LayoutParams param  = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1);
			param.setMargins( 3,3,3,3);
			btnGuardar.setLayoutParams(param);
			btnGuardar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					guardarSemi();
				}
			});
		}
		return btnGuardar;
	}


	private Button getBtnCancelar(){
		if(btnCancelar==null){
			btnCancelar	= new Button(this);
			btnCancelar.setText( getResources().getString( R.string.s_btn_cancelar));

			if(Build.VERSION.SDK_INT <= 21)
				btnCancelar.setBackgroundDrawable( ContextCompat.getDrawable(this,R.drawable.botones ));
			else {
				btnCancelar.setBackground( getDrawable( R.drawable.botones) );
				btnCancelar.setTextColor( ContextCompat.getColor( this, R.color.color_blanco) );
			}
			LinearLayout.LayoutParams param  = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1);
			param.setMargins( 3,3,3,3);
			btnCancelar.setLayoutParams(param);
			btnCancelar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		return btnCancelar;
	}

	private void guardarSemi() {

		// Repeats the semiBOesEditable test, so choosing save from the menu on a read-only or
		// identity item does nothing.
		if (semiBO != null && !semiBO.isReadonly() && !semiBO.isIdentity()) {

				String error = validarDato(getTxf_semiconstante().getDkValor()
						.toString());
				// A non-null message from validarDato is shown in a dialog and nothing is saved;
				// validarDato returns null for every value.
				if (error != null) {
					AlertDialog.Builder alert = new AlertDialog.Builder( this );
					alert.setTitle("ERROR");
					alert.setMessage(error);
					alert.show();
				} else {
					semiBO.setValor(getTxf_semiconstante().getDkValor()
							.toString());
					// The value is written through the manager by name and also returned to the
					// caller, with the ListConfiguracion result code and the updated object under "DKSEMIC".
					getSemiMgr().actualizarValorSemic( semiBO.getName(), getTxf_semiconstante().getDkValor().toString() );
					Intent intent = new Intent( );
					intent.putExtra( "DKSEMIC" ,  semiBO );
					setResult( DkCoreConstants.ACTIVITY_RESULT_LISTCONFIGURACION, intent );
					finish();
				}
		}
	}

	/**
	 * Validation hook: a null result means the value is accepted.
	 */
	private String validarDato(String valor) {
		return null;
	}

	/**
	 * Creates the manager on first use and reuses it afterwards.
	 */
	private DkSemiconstManager getSemiMgr() {
		if (semiMgr == null) {
			semiMgr = new DkSemiconstManager();
		}
		return semiMgr;
	}

	private void init() {
		if (semiBO != null) {
			ScrollView sv = new ScrollView(this);
			LinearLayout linear = new LinearLayout(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			lp.setMargins(16, 16, 16, 16);
			linear.setLayoutParams(lp);
			linear.setOrientation(LinearLayout.VERTICAL);

			TextView txv = new TextView(this);
			txv.setText("Caption: " + semiBO.getCaption());
			linear.addView(txv);

			// Editable items get a DkTextField set to the current value; other items get a
			// DkStringItem labelled with the semiconstant name.
			if (semiBOesEditable(semiBO)) {
				AtributosComponent atrb = new AtributosComponent();
				atrb.setTitle("Valor: ");
				atrb.setValue(semiBO.getValor());
				txf_semiconstante = new DkTextField(this, atrb, null,0);
				linear.addView(txf_semiconstante);
			} else {
				DkStringItem stritem = new DkStringItem(this);
				stritem.setDkId(semiBO.getName());
				stritem.setText("Valor: " + semiBO.getValor());
				linear.addView(stritem);
			}
			LinearLayout linearboton = new LinearLayout(this);
			linearboton.addView(getBtnCancelar());
			// The save button is added only for editable items, matching the guard in guardarSemi.
			if (semiBOesEditable(semiBO)) {
				linearboton.addView(getBtnGuardar());
			}
			linear.addView(linearboton);
			sv.addView( linear);
			setContentView(sv);
		}else{
			Log.d("DKCORE","###### semiBO es NULO ####");
		}
	}

	private boolean semiBOesEditable(SemiConsBO semiBO) {
		return (!semiBO.isReadonly() && !semiBO.isIdentity());
	}
}
