/*
 * Application-wide startup: onCreate publishes shared values into DkCoreContext, runs the core
 * initializer, records whether the install is configured, and makes sure an environment entry
 * exists. It then starts the background Servicio and the tracking setup. The WIZARDMODE flag
 * written here is the one DkActas reads when no automatic login succeeds, so those activities rely
 * on onCreate having run first.
 */
package ar.com.branonix.actas.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import ar.com.R;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.DkCoreInicializador;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.servicio.Servicio;
import ar.com.branonix.core.tracking.ManagerTrackService;
import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.main.ManagerDB;
import ar.com.telvoro.utils.ConfigFileManager;

public class DkActasApplication extends Application {

	@Override
    public void onCreate() {
		super.onCreate();
		Log.i("DKCORE", "***** DkActasApplication, onCreate *******");
		Context context = getApplicationContext();
		// seteo el contexto de la aplicacion
		// para acceder a los recursos desde la DB
		DkCoreContext.getInstance().addToContext("APP_CONTEXT", context);
		DkCoreContext.getInstance().addToContext("CLASE_LLAMAR_NOTIFICATION",ActasMainScreen.class);
		DkCoreContext.getInstance().addToContext("DATABASE_NAME",DkActasConstantes.DATABASE_NAME);
		DkCoreContext.getInstance().addToContext("PACK_NAME",DkActasConstantes.PACK);
		// Called only after APP_CONTEXT, CLASE_LLAMAR_NOTIFICATION, DATABASE_NAME and PACK_NAME
		// are already in the context.
		DkCoreInicializador.inicializar(this);
		
		
		// seteo si estoy en wizardMode
		boolean estaConfigurada = isConfigured();
		// Stored as a Boolean object because DkActas casts this value to Boolean before unboxing
		// it. True means the install is not configured, which sends DkActas into wizard mode.
		DkCoreContext.getInstance().addToContext("WIZARDMODE",new Boolean(!estaConfigurada));
		DkCoreContext.getInstance().addToContext("NAMEAPP",getResources().getString(R.string.app_name));

		DkCoreContext.getInstance().addToContext("MENUPRINCIPALACTUALIZAR",new Boolean(Boolean.FALSE));
		
		//TRACKING SI - NO
		DkCoreContext.getInstance().addToContext("TRACKING","TRACKINGSI");
		
		//SETEAR CONTEXTO PARA LOS ARCHIVOS
		ConfigFileManager.getInstance().setContext(getApplicationContext());
		
		//VERIFICAR ENTORNO
		verificarEntorno();
		
		//INICIAR SERVICIO
		if (estaConfigurada){
			// The Servicio is started only for a configured install. An unconfigured one skips it
			// here.
			Intent intentServiceStart = new Intent(this, Servicio.class);
			startService(intentServiceStart);
		}
		
		//INICIALIZAR MANAGERTRACKING
		inicializarDatosTracking();
    }
	
	/**
	 * Both helpers build a GuardaConfiguracion keyed by the PACK constant, so they read and write
	 * the same stored configuration.
	 */
	private boolean isConfigured(){
		GuardaConfiguracion gc = new GuardaConfiguracion(DkActasConstantes.PACK);
		return gc.estaConfigurada();
	}
	
	private void verificarEntorno(){
		GuardaConfiguracion gc = new GuardaConfiguracion(DkActasConstantes.PACK);
		if (!gc.existeEntorno()) {
			gc.setEntorno();
		}
	}

	/**
	 * These lifecycle overrides only log and then delegate to the superclass.
	 */
	@Override
    public void onLowMemory() {
		Log.i("DKCORE", "***** DkActasApplication, onLowMemory *******");
        super.onLowMemory();
    }
	
	@Override
    @SuppressWarnings("deprecation") 
    public void onTerminate() {
		Log.i("DKCORE", "***** DkActasApplication, onTerminate *******");
        super.onTerminate();
    }
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
		Log.i("DKCORE", "***** DkActasApplication, onConfigurationChanged *******");
        super.onConfigurationChanged(newConfig);
    }
	
	/*
	 * SI ESTA EN TRACKING SI O NO
	 * INICIALIZA LA POSICION DEL GPS 
	 * SI LA CONFIGURACION DE TRACKING ESTA ACTIVA
	 */
	private void inicializarDatosTracking(){
		// Reads back the TRACKING entry set earlier in onCreate. Any value other than TRACKINGSI,
		// compared ignoring case, skips all tracking setup.
		if ((DkCoreContext.getInstance().getValueFromAppContext("TRACKING") != null) 
				&& (DkCoreContext.getInstance().getValueFromAppContext("TRACKING").toString().equalsIgnoreCase("TRACKINGSI"))){
		
			ConfigFileManager.getInstance().setContext(getApplicationContext());
			ManagerTrackService managerTracking = ManagerTrackService.getInstance(this);
		
			managerTracking.crearEntidadesDB(); //INICIALIZAR TABLAS 
			
			ManagerDB mdb = ManagerDB.getInstance();
			Configuracion config = mdb.getConfiguracion();
			
			// With no Configuracion row, or one whose intervalSave is -1, the tracking
			// configuration is requested. Otherwise the tracking service is started directly.
			if ((config == null) || (config.getIntervalSave() == -1)){
				managerTracking.obtenerConfiguracionTracking();
			}else{
				managerTracking.iniciarService(this);
			}
		}
	}	
}
