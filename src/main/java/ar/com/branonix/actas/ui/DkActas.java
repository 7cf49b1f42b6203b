package ar.com.branonix.actas.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import ar.com.R;
import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.PermisosManagerActivity;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.sync.ConfigDataManager;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;
import ar.com.branonix.core.manager.LoginManager;
import ar.com.branonix.core.ui.custom.screen.FormCoreLogin;
import ar.com.branonix.core.ui.custom.screen.FormSincronizacion;
import ar.com.branonix.core.ui.custom.screen.VerificarLineaActivity;
import ar.com.branonix.core.util.Version;

import java.util.Collection;

/**
 * Launcher activity. It sets up the local database and then sends the user to the main screen, the
 * first sync, the line check or the login. Routing starts only from permisosAceptados, so nothing
 * happens until permissions are granted.
 */
public class DkActas extends PermisosManagerActivity{

	private static final boolean DEBUG = false;
	/**
	 * wizardOption is compared against wizardNroLine (0) and wizardLogin (1). Its default of 1
	 * selects the ordinary login unless the line-number path is chosen.
	 */
	private boolean	wizardMode;
	private int wizardOption;
	private int wizardNroLine;
	private int wizardLogin;
	
	public DkActas(){
		super();
		wizardMode = false;
		wizardOption = 1;
		wizardNroLine = 0;
		wizardLogin=1;
	}
	
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_formacercade);
		if (DkActas.this.getActionBar()!=null){
			DkActas.this.getActionBar().setIcon(R.drawable.icon_home);
		}
	}
	
	@Override
	protected void permisosAceptados() {
		init();
	}

	/**
	 * Left empty, so if permissions are refused this activity stays on screen and never navigates.
	 */
	@Override
	protected void permisosCancelados(Collection<String> permisosFaltantes) {
		
	}

	private void init(){
		// Both demo flags are forced off on every start, before any database or login work.
		DkCoreConstants.DEMO = false;
		DkActasConstantes.DEMO = false;
		
		Intent intent = null;
		try{
			// Inicializar la DB		
			DBManager.getInstance().initDB();
			// crear las tablas base
			EntitiesBaseManager entidadesBase = new EntitiesBaseManager();
			entidadesBase.crearTablasBase();
			// si no existe el registro de configuracion, inicializar la tabla de configuracion y las semiconstantes
			ConfigDataManager config = new ConfigDataManager();
			// A missing SERVERTOMOBILE row marks a first run. Only then are the config table and
			// semiconstants seeded, so existing data is not reset.
			if (config.getRegistroConfig("SERVERTOMOBILE")==null){
				config.initTablaConfig(true);
				inicializarSemic();
			}
		}catch(DKDBException e){
			// A database failure is only logged, and the automatic login below is still attempted.
			Log.e("DKCORE","ERROR (ignorado) : Error al intentar inicializar la base de datos y " +
				"crear las tablas base : "+e.getMessage());
		}
		// Primero: login automatico
		boolean loginExitoso = 
			FormCoreLogin.loginAutomatico();
		if (loginExitoso){
			// ya tenemos cargados los datos del usuario y la linea
			if(FormCoreLogin.estaLaAplicacionConfigurada()){
				DkCoreContext.getInstance().updateValueInContext(
						"WIZARDMODE",Boolean.FALSE);
				intent = new Intent(this, ActasMainScreen.class);
			}else{
				// lo mando a la pantalla de sincronizacion por primera vez
				intent = new Intent(this, FormSincronizacionActas.class);
				intent.putExtra("modo", FormSincronizacion.MODO_WIZARD);
			}
		}else{
			//no tenemos datos del usuario ni linea cargados
			wizardMode = 
				((Boolean)DkCoreContext.getInstance().getValueFromAppContext("WIZARDMODE")).booleanValue();
			// WIZARDMODE was stored as a Boolean by DkActasApplication, and a missing value would
			// fail on unboxing. Only the BRANONIX build shows the choice dialog in wizard mode.
			// Other builds in wizard mode go straight to line verification.
			if (getResources().getString(R.string.app_empresa).equalsIgnoreCase(Version.EMPRESA_CONFIG_BRANONIX)){
				// The dialog does its own navigation, so intent stays null here and this activity
				// is not finished yet.
				if(wizardMode){
					//pantalla para elegir entre numero de linea o login comun
					messageDialog();			
				}else{
					intent = openLoginUser();
				}
			}else{
				if(wizardMode){
					wizardOption = wizardNroLine;
				}
				intent = openLoginUser();
			}
		}	
		// A null intent means the choice dialog is still pending and will start the next screen
		// itself.
		if (intent!=null){
			startActivity(intent);
			// Finishing keeps the back button from returning to this launcher.
			finish();
		}
	}
	/**
	 * Shows the line-number or classic-login choice. Each button sets wizardOption before calling
	 * opcionesLogin, because openLoginUser branches on it.
	 */
	public void messageDialog(){		
		final AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		
		RelativeLayout layout = (RelativeLayout)getLayoutInflater().inflate(R.layout.messagescreen, null);
		helpBuilder.setView(layout);										

		final AlertDialog helpDialog = helpBuilder.create();
		helpDialog.show();

		Button nroLinea = (Button) layout.findViewById(R.id.btn_nrolinea);
		nroLinea.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {			
			wizardOption = wizardNroLine;
			helpDialog.dismiss(); 
			opcionesLogin();
		}	
	});												
											
		Button clasico = (Button) layout.findViewById(R.id.btn_login);
		clasico.setOnClickListener(new View.OnClickListener(){
	
		public void onClick(View v){
			wizardOption = wizardLogin;
			helpDialog.dismiss(); 
			opcionesLogin();
			}
		});
	}
	private void opcionesLogin(){
		
		Intent intent = openLoginUser();
		if (intent!=null){
			DkActas.this.startActivity(intent);
			DkActas.this.finish();
		}
	}
	/**
	 * With wizardOption equal to wizardNroLine, opens line verification. Otherwise, with no stored
	 * credentials it opens FormCoreLoginActas in MODO_CONFIG. With stored credentials it retries the
	 * login and opens the main screen whatever the outcome.
	 */
	private Intent openLoginUser(){
		Intent intent = null;
		if(wizardOption == wizardNroLine){
			intent = new Intent(DkActas.this,
				VerificarLineaActivity.class);
				// These extras name the screen to return to after the line check and the same pack
				// name as DkActasConstantes.PACK.
				intent.putExtra("classreturn", "ar.com.branonix.actas.ui.FormSincronizacionActas");
				intent.putExtra("packapp", "dkactas"); 
		}else {
			CredencialesBO cbo = LoginManager.getInstance().getCredenciales();
			if (cbo==null){				
				intent = new Intent(DkActas.this,FormCoreLoginActas.class);
				intent.putExtra("modo", FormCoreLogin.MODO_CONFIG);
			}else{
				// intentar login automatico
				try{
					// A failed login is only logged, and the user still reaches the main screen on
					// the saved credentials.
					LoginManager.getInstance().login(cbo.getUsuario(), cbo.getPw(),cbo.getEmpresa(),true);
				}catch(Exception e){
					Log.d("DKCORE","Fallo el Login automatico, continuamos con las credenciales ya guardadas.");
				}
				intent = new Intent(DkActas.this, ActasMainScreen.class);
		}
	}
		return intent;
	}
	/**
	 * Seeds the semiconstant table and the config data only when each is not yet initialized, so
	 * repeated calls keep stored values. Errors are only printed.
	 */
	private void inicializarSemic(){
		DkSemiconstManager dksemi;
		try{
			dksemi = new DkSemiconstManager();
				if (!dksemi.estaInicializado()){
					// crear la tabla de semiconstantes
					dksemi.initTablaSemic(true);
				}
			ConfigDataManager config = new ConfigDataManager();
			boolean estaInicializado = config.estaInicializado();
			if (!estaInicializado){
				config.inicializarDatosConfiguracion();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
