/*
 * Runs a full resync on its own thread. After pushing pending records, it clears the synced
 * tables, resets the stored sync date, reinitializes configuration and base tables, then requests
 * all table data with sinc_simple false. Progress goes out as "SYNC_COMPLETA_INICIO" and
 * "SYNC_COMPLETA_FIN" broadcasts, and an uncaught exception adds "SYNC_COMPLETA_ERROR". The
 * finally block unregisters the thread, updates the MENUPRINCIPALACTUALIZAR flag and always sends
 * the end broadcast. One DateSynManager instance serves both the date reset and the date read.
 */
package ar.com.branonix.core.db.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.Threads;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;
import ar.com.branonix.core.db.sync.data.Parametros;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.util.BitConverter;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.Vector;

public class SyncTablesCompleta extends Thread {

	public static final String ACTION_SINCRONIZACION_COMPLETA_INICIO = "ACTION_SINCRONIZACION_COMPLETA_INICIO";
	public static final String ACTION_SINCRONIZACION_COMPLETA_FIN = "ACTION_SINCRONIZACION_COMPLETA_FIN";
	
	
	
	String userToken = "";
	I_DkSync clientcaller = null;
	Calendar loginDate = null;
	/**
	 * Shared by resetFecha and getLastSyncDateFromDB so the reset and the later read act on the
	 * same manager.
	 */
	DateSynManager dateSM = new DateSynManager();
	
	public SyncTablesCompleta(String userToken, I_DkSync clientcaller,	Calendar loginCalendar) {
		this.userToken = userToken;
		this.clientcaller = clientcaller;
		loginDate = loginCalendar;

	}

	@Override
	public void run() {
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext(
				"APP_CONTEXT");
		// The same manager sends the start, error and end broadcasts.
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
		try{
			//Emitir que inicio la sincro completa
			Intent i = new Intent("SYNC_COMPLETA_INICIO");
			lbm.sendBroadcast(i);
			
			Threads.InfoThread thread = new Threads.InfoThread(2, this);
			Threads.addThread(thread);
			
			Log.d("DKCORE","****Inicio - Sicronizacion completa");
			Vector errores = sincronizarListaDeTablas();
			// notifica al padre con lo sucedido.
            clientcaller.respuestaSincronizarTablas(errores);
			Log.d("DKCORE","****Fin - Sicronizacion completa");

		    // Unlike the incremental sync, notification sync is triggered here only when there are
		    // no errors (null or empty).
		    if((errores == null || errores.size() == 0) && DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT") != null && !((Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT")).getApplicationContext().getPackageName().contains("forms")){
            	//Ejecuta el manager de sincronizaciones
            	NotificacionesManager.getInstancia().dispararSincronizacionNotificaciones();
            }
			
		
		} catch (Exception ex){
			Crashlytics.logException(ex);
			Log.e("DKCORE", "####  " + ex.getMessage());
			//Emitir que hubo un error en la sicronizacion y guardar la excepcion			
			Intent i = new Intent("SYNC_COMPLETA_ERROR");
			// The exception itself travels as a Serializable extra under "algo".
			i.putExtra("algo", ex);
			lbm.sendBroadcast(i);
		} finally {
			Threads.removeThread(this);
        	// The key is added as false when missing and set to true when it already exists.
        	if(DkCoreContext.getInstance().hasKey("MENUPRINCIPALACTUALIZAR")){
        		DkCoreContext.getInstance().updateValueInContext("MENUPRINCIPALACTUALIZAR", new Boolean(true));
        	} else {
        		DkCoreContext.getInstance().addToContext("MENUPRINCIPALACTUALIZAR", new Boolean(false));
        	}	
			//Emitir que termino la sincro completa
			Intent i = new Intent("SYNC_COMPLETA_FIN");
			lbm.sendBroadcast(i);
		}
	}
	
	
	/**
	 * Exceptions from the push are outside the try and reach run's catch, producing the error
	 * broadcast instead of an error entry.
	 */
	private Vector sincronizarListaDeTablas() {

		String fecha = null;

		Vector error = new Vector();

    	DKCrudRealManager dkc = new DKCrudRealManager();
		
		// envia al servidor los registros pendientes de las tablas
        SyncTablasToServer sttsManager = new SyncTablasToServer(clientcaller, userToken);
    	// The push runs before deleteTablasParaSyncCompleta, so pending records reach the server
    	// before their tables are cleared.
    	sttsManager.enviarRegistrosDeTablas();

		try {
			Calendar now = Calendar.getInstance();
			dkc.deleteTablasParaSyncCompleta(new DKStructureRealManager().getInfoEntidades());
			now = Calendar.getInstance();

			//Borrar a tabla de actualizacion
	    	dateSM.resetFecha();
	    	
	    	///////////
	    	//Actualizar la configuracion fija del sistema
	    	//////////
	    	ConfigDataManager config = new ConfigDataManager();
	    	config.inicializarDatosConfiguracion();
	    	
	    	/////////
	    	// Cargar valores por defectos
	    	////////
	    	EntitiesBaseManager ebm = new EntitiesBaseManager();
	    	ebm.crearTablasBase();
	    			
			// The date is read after resetFecha, so the request carries the reset value rather
			// than the previous sync date.
			fecha = BitConverter.convertDateToWSString(getLastSyncDateFromDB().getTime());

			Log.d("DKCORE", "fecha de syn enviada " + fecha);
			
			Parametros params = new Parametros();
			params.setUserToken(userToken);
			params.setFecha(fecha);
			params.setCaller(clientcaller);
			params.setError(error);
			params.setSinc_simple(false);
			
				// The returned vector replaces the local one; the local vector only gets a message
				// when actualizarTablas throws.
				error =new EstructuraDataManager().actualizarTablas(params);
		} catch (Exception e) {
			Log.e("DKCORE", "#### excepcion procesando el xml del llamdo al WS directGetSyncronizationTablesList ");
			Crashlytics.logException(e);
			error.addElement("Fallo la sincronizacion " + e.getMessage());
			// The date is reset again on failure, discarding any date stored during the
			// interrupted attempt, so the next sync starts from the reset state.
			dateSM.resetFecha();
		} 
		return error;
	}

	
	
	
	private Calendar getLastSyncDateFromDB() {
		return dateSM.getFechaDeSynFromDB();
	}

	
}
