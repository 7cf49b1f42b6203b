package ar.com.branonix.actas.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import ar.com.R;
import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.sync.ConfigDataManager;
import ar.com.branonix.core.ui.custom.screen.FormImpresora;

/**
 * Wizard step that edits IDACTA, PTOVTA and the purge days. Continuing saves them and opens the
 * printer setup in MODO_WIZARD.
 */
public class FormWizardSemic extends Activity {

	private DkSemiconstManager dksemi;
	
	private Button _btn_continuar   = null;
	
	EditText _edt_wizard_idactas 	= null;
	EditText _edt_wizard_ptovta 	= null;
	EditText _edt_wizard_depuradias = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_formwizardsemic);
		
		_btn_continuar = (Button)findViewById(R.id.btn_continuar);
		_btn_continuar.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				continuar();
			}
			
		});
		
		setTitle("Wizard-Semiconstantes");
		
		_edt_wizard_idactas		= (EditText)findViewById(R.id.edt_wizard_idactas);
		_edt_wizard_ptovta		= (EditText)findViewById(R.id.edt_wizard_ptovta);
		_edt_wizard_depuradias	= (EditText)findViewById(R.id.edt_wizard_depuradias);
		resetFormWizardSemic();
	}
	
	/**
	 * Navigation happens only when saving returns null. On any error the user stays on this form.
	 */
	private void continuar(){
		// esta acción genera que se hayan guardado los valores de las semiconstantes del wizard
		
		String error = guardarWSemic();
		if (error==null){
		Intent in = new Intent(this,FormImpresoraActas.class);
		in.putExtra("modo", FormImpresora.MODO_WIZARD);
		startActivityForResult(in,DkCoreConstants.INTENT_WIZARDMODE_REQCODE);
		finish();
		}else{
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns null on success, or a user message. A NumberFormatException from any of the three
	 * writes is reported as non-numeric input.
	 */
	private String guardarWSemic(){
		String error = null;
		try{
			// Uses the lazily created manager held in dksemi, the same instance exposed by
			// getDksemi.
			DkSemiconstManager dksemi = getDkSemiconstManager();
			dksemi.actualizarValorSemic
				(DkActasConstantes.DKSEMIC_IDACTA,_edt_wizard_idactas.getText().toString());
			dksemi.actualizarValorSemic
				(DkActasConstantes.DKSEMIC_PTOVTA,_edt_wizard_ptovta.getText().toString());
			
			ConfigDataManager conf = new ConfigDataManager();
			conf.actualizarDatosEnDB(
				DkActasConstantes.DKSEMIC_DEPURAR_DIAS,_edt_wizard_depuradias.getText().toString());
			
		}catch(NumberFormatException ne){
			ne.printStackTrace();
			error = "Debe ingresar valores numericos";
		}catch(Exception e){
			e.printStackTrace();
			error = "Wizard: no se pueden guardar los datos";
		}
		return error;
	}
	/**
	 * Prefills the form from stored values, with defaults of 0, 0 and 2 days when nothing is
	 * stored. An exception keeps the defaults for every value not yet read. For example, a bad
	 * PTOVTA leaves puntoVenta 0 and diasDepurar 2 but keeps the idActa already parsed.
	 */
	private void resetFormWizardSemic(){
		int idActa;
		int puntoVenta;
		int diasDepurar;
		
		idActa = 0;
		puntoVenta = 0;
		diasDepurar = 2;
		
		try {

			DkSemiconstManager dksemi = new DkSemiconstManager();

			// The table is created first so that reads on a fresh install find it.
			if (!dksemi.estaInicializado()) {
				// crear la tabla de semiconstantes
				dksemi.initTablaSemic(true);
			}
			
			String result = dksemi.getValorDeSemiconstante(DkActasConstantes.DKSEMIC_IDACTA, false);
			
			if (result!=null){
				idActa = Integer.parseInt(result);
			}
			
			result = dksemi.getValorDeSemiconstante(DkActasConstantes.DKSEMIC_PTOVTA, false);
										
			if (result!=null){
			
				puntoVenta =  Integer.parseInt(result);
			}
			
			ConfigDataManager config = new ConfigDataManager();
			// The config table already holds the raw configuracion rows, so the purge-days row
			// itself is checked.
			if (config.getRegistroConfig(DkActasConstantes.DKSEMIC_DEPURAR_DIAS) == null){
				config.inicializarDatosConfiguracion();
			}
			// Config is initialized first so the purge days exist. A null or non-numeric value
			// throws and diasDepurar stays 2.
			String valor = config.getDiasDepurarFromDB();
			
			diasDepurar =  Integer.parseInt(valor);
			
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Set after the try so the fields always get a value, even when loading failed.
		get_edt_wizard_idactas().setText(String.valueOf(idActa));
		get_edt_wizard_ptovta().setText(String.valueOf(puntoVenta));
		get_edt_wizard_depuradias().setText(String.valueOf(diasDepurar));
	}	
	//**************************
	private DkSemiconstManager getDkSemiconstManager(){
		if(dksemi==null){
			dksemi = new DkSemiconstManager();
		}
		return dksemi;
	}
	
	public DkSemiconstManager getDksemi() {
		return dksemi;
	}

	public void setDksemi(DkSemiconstManager dksemi) {
		this.dksemi = dksemi;
	}
	
	public Button get_btn_continuar() {
		return _btn_continuar;
	}

	public void set_btn_continuar(Button _btn_continuar) {
		this._btn_continuar = _btn_continuar;
	}
	
	public EditText get_edt_wizard_idactas() {
		return _edt_wizard_idactas;
	}

	public void set_edt_wizard_idactas(EditText _edt_wizard_idactas) {
		this._edt_wizard_idactas = _edt_wizard_idactas;
	}

	public EditText get_edt_wizard_ptovta() {
		return _edt_wizard_ptovta;
	}

	public void set_edt_wizard_ptovta(EditText _edt_wizard_ptovta) {
		this._edt_wizard_ptovta = _edt_wizard_ptovta;
	}
	
	public EditText get_edt_wizard_depuradias() {
		return _edt_wizard_depuradias;
	}

	public void set_edt_wizard_depuradias(EditText _edt_wizard_depuradias) {
		this._edt_wizard_depuradias = _edt_wizard_depuradias;
	}				
	//******************************
	
	@Override
	public void onBackPressed() {		
		// Back does not leave directly. It asks for confirmation through the yes/no dialog.
		showDialog(DkCoreConstants.DIALOG_YES_NO_MESSAGE);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;		
		switch (id) {
			// Accept finishes this screen. Cancel only closes the dialog and stays here.
			case DkCoreConstants.DIALOG_YES_NO_MESSAGE:
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.s_wizard_configuracion)
				.setMessage(R.string.s_login_wizard_not_finished)
				.setPositiveButton(R.string.s_btn_aceptar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("DKCORE"," El usuario escogio cerrar la app.");
						finish();
					}
				})
				.setNegativeButton(R.string.s_btn_cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("DKCORE"," El usuario escogio continuar en esta pantalla.");
					}
				})
				.create();
				break;
				default: dialog = null;
		}    	
		return dialog;	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);  
		// This is the request code used for the printer screen.
		if(requestCode==DkCoreConstants.INTENT_WIZARDMODE_REQCODE){
			finish();
		}
	}	
}
