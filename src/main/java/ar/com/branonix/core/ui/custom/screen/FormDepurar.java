/*
 * Builds a purge screen in code: a numeric field prefilled with the stored day count, plus Purge
 * and Cancel buttons, inside a scroll view. The Purge button and the Depurar menu item both call
 * onDepurar. It accepts only a positive day count, saves it as the DEPURAR_DIAS setting, asks
 * GestorRegistros to purge with that count, shows a completion toast and closes. Each widget
 * getter creates its view on first call and caches it in a field, so onCreate and the later
 * handlers use the same instances.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.ConfigDataManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.DkTextFieldNumeric;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.screen.helper.GestorRegistros;

/**
 * Cancel, from the button or the menu, just finishes the activity without saving or purging.
 */
public class FormDepurar extends AppCompatActivity {

	//Elementos de la UI
	private DkTextFieldNumeric txtf_diasDepurar;
	
	private Button btn_Depurar;
	private Button btnCancelar;
	
	/**
	 * The button row is added to the vertical layout before the margins are set.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(getResources().getString(R.string.s_depurar_datos));

        // The ScrollView lets the form scroll when the screen is too short to show it whole.
        ScrollView sv = new ScrollView(this);
        LinearLayout linear= new LinearLayout(this);
        linear.setOrientation(LinearLayout.VERTICAL);
        linear.addView(getTxtf_diasDepurar());
        
        LinearLayout linearhorz= new LinearLayout(this);
        // Both buttons are centred in the row.
        linearhorz.setGravity(Gravity.CENTER_HORIZONTAL);
        linearhorz.addView(getBtnDepurar());
        linearhorz.addView(getBtnCancelar());
        linear.addView(linearhorz);
        
        sv.addView(linear);

        setContentView(sv);

		//HARDCODED
		int margenPIX = (int)TypedValue.applyDimension(
				 TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		
		((LinearLayout.LayoutParams)getBtnDepurar().getLayoutParams()).setMargins(margenPIX, margenPIX, margenPIX, margenPIX);
		((LinearLayout.LayoutParams)getBtnCancelar().getLayoutParams()).setMargins(margenPIX, margenPIX, margenPIX, margenPIX);
				
	}

	public boolean onSavePrompt(){
		return true;
	}
	

	/**
	 * The field shows getDiasDepuracion as text, so a stored "30" appears as 30 and nothing stored
	 * appears as 0. Its data type is numeric with zero decimals.
	 */
	private DkTextFieldNumeric getTxtf_diasDepurar() {
		if(txtf_diasDepurar == null){
			AtributosComponent atributos = new AtributosComponent();
			atributos.setTitle(getResources().getString(R.string.s_depurar_registros));
			atributos.setValue(""+getDiasDepuracion());
			atributos.setTipoDato(DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO);
			atributos.setDecimalcount("0");
			txtf_diasDepurar= new DkTextFieldNumeric(this, atributos, null,0);
		}
		return txtf_diasDepurar;
	}
	
	private Button getBtnDepurar(){
		if(this.btn_Depurar == null){
			this.btn_Depurar= new Button(this);
			this.btn_Depurar.setText(getResources().getString(R.string.s_btn_depurar));
			this.btn_Depurar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					onDepurar();
					
				}
			});
		}
		return this.btn_Depurar;
                      
	}
	
	private Button getBtnCancelar() {
		if(this.btnCancelar == null){
			this.btnCancelar= new Button(this);
			this.btnCancelar.setText(getResources().getString(R.string.s_btn_cancelar));
			this.btnCancelar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					finish();
				}
			});
		}
		return this.btnCancelar;

	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, DkCoreConstants.MENU_ID_DEPURAR, 0, "Depurar");
		menu.add(Menu.NONE, DkCoreConstants.MENU_ID_CANCELAR, 3, "Cancelar");
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int menuid = item.getItemId();
        switch(menuid){
            case DkCoreConstants.MENU_ID_DEPURAR:
            	// Depurar
            	onDepurar();                        
            break;
            case DkCoreConstants.MENU_ID_CANCELAR:
            	finish();
            break;
            }
    return true;
	}
	
	/**
	 * A blank value and a value of zero or less both show the same alert saying the days must be
	 * greater than zero, and the screen stays open. Only a positive count reaches the save and
	 * purge branch.
	 */
	private void onDepurar() {
		GestorRegistros gestorRegistros = new GestorRegistros();
		String diasTexto = this.getTxtf_diasDepurar().getDkValor().toString();
		
		if (null == diasTexto || diasTexto.trim().equals(""))
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(this.getResources().getString(
					R.string.titulo_alert_depurar));
			alert.setMessage(this.getResources().getString(
					R.string.msj_dias_mayor_cero));
			alert.show();
		}
		else
		{
			// Integer.valueOf parses the trimmed-or-not text exactly as the field returns it. For
			// example "15" gives 15.
			int dias = Integer.valueOf(diasTexto).intValue();
			
			if (dias <= 0)
			{
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(this.getResources().getString(
						R.string.titulo_alert_depurar));
				alert.setMessage(this.getResources().getString(
						R.string.msj_dias_mayor_cero));
				alert.show();
			}
			else
			{
				ConfigDataManager config = new ConfigDataManager();
				// The setting is saved before the purge runs, so the next time this screen opens
				// it is prefilled with the count just used.
				config.actualizarDatosEnDB("DEPURAR_DIAS", diasTexto);
				gestorRegistros.depurar(dias);
				
				// The toast belongs to the application rather than to this window, so it stays
				// visible after finish closes the screen.
				Toast.makeText(this, this.getResources().getString(R.string.msj_fin_depuracion), 50).show();
				
				this.finish();
			}
		}
	}

	/**
	 * Returns 0 when no value is stored or the stored value is empty. A stored negative value is
	 * replaced by 1, so "-5" gives 1. Zero and positive values are returned as stored.
	 */
	private int getDiasDepuracion()
	{
		int result = 0;
		ConfigDataManager config = new ConfigDataManager();
		String valor = config.getDiasDepurarFromDB();
		if ((valor != null) && (!valor.equalsIgnoreCase("")))
		{
			result = Integer.parseInt(valor);
			if (result < 0)
				result = 1;
		}
		return(result);
	}

}
