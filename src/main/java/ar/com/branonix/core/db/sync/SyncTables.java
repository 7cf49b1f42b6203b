/*
 * Runs an incremental table sync on its own thread. It broadcasts a start intent, registers itself
 * in Threads, pushes pending local records to the server, requests table updates since the last
 * stored sync date, and hands the resulting error vector to the caller. The finally block
 * unregisters the thread and broadcasts an end intent carrying the error messages. Every broadcast
 * is guarded by the "APP_CONTEXT" value being present, because the LocalBroadcastManager is built
 * lazily from that context.
 */
package ar.com.branonix.core.db.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.Threads;
import ar.com.branonix.core.db.sync.data.Parametros;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.util.BitConverter;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;
import java.util.Vector;

public class SyncTables extends Thread {

	private static boolean DEBUG = false;
	
	String userToken = "";
	I_DkSync clientcaller= null;
	Calendar loginDate = null;

	private LocalBroadcastManager localBroadcast;
	
	
	public SyncTables(String uToken, I_DkSync clientcaller, Calendar loginCalendar) {
		this.userToken = uToken;
		this.clientcaller = clientcaller;
		this.loginDate = loginCalendar;
	}
	
	@Override
	public void run() {
		Vector errores = null;
		
        try{
            if(DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT") != null){
            	// avisa que comienza la sincronizacion
	        	Intent inicio = new Intent("ACTION_SINCRONIZ");
	        	inicio.putExtra("ACTION_SINCRONIZ", "Inicio");
    			getLocalBroadcast().sendBroadcast(inicio);
            }
		
			Threads.InfoThread thread = new Threads.InfoThread(1, this);
			Threads.addThread(thread);
            errores = sincronizarListaDeTablas();
            
            if(clientcaller!=null){
            	clientcaller.respuestaSincronizarTablas(errores);
            }
            
            // Notification sync runs whether or not errores is empty, but only when an app context
            // exists and its package name does not contain "forms".
            if(DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT") != null && !((Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT")).getApplicationContext().getPackageName().contains("forms") ){
            	//Ejecuta el manager de sincronizaciones
            	NotificacionesManager.getInstancia().dispararSincronizacionNotificaciones();
            }

            
		} catch (Exception e) {
			
			Log.e("DKCORE", String.valueOf(e.getMessage()), e);
			Crashlytics.logException(e);
			
			// Any exception replaces the errors gathered so far with a single message; a null
			// message becomes the text "null" through String.valueOf.
			errores = new Vector<Object>();
			errores.add(String.valueOf(e.getMessage()));
		} finally {
			
			// quita el thread del registro de Threads
			Threads.removeThread(this);
			
			if(DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT") != null){

	        	Intent intent = new Intent("ACTION_SINCRONIZ");
	        	intent.putExtra("ACTION_SINCRONIZ", "Fin");

	    		// Each error is prefixed with a space, so errors ["a","b"] produce " a b" and an
	    		// empty vector produces "".
	    		String vecStr = "";
	    		if( errores != null ){
					for (int i = 0; i < errores.size(); i++) {
						vecStr = vecStr + " " + errores.elementAt(i).toString();
					}
					if(vecStr != null){
						intent.putExtra("ACTION_SINCRONIZ_MSJ", vecStr);
					}            			
	    		}
	    		
    			getLocalBroadcast().sendBroadcast(intent);
            }
			
		}
	}
	
	/**
	 * Pushes pending records first, then asks for table updates since the stored date with
	 * sinc_simple true. Exceptions from the push or the date conversion are outside the inner try
	 * and reach run's catch. The vector returned by actualizarTablas replaces the local one, so
	 * the local vector only receives the failure message when that call throws.
	 */
	private Vector sincronizarListaDeTablas() {

		Vector error = new Vector();

		// envia al servidor los registros pendientes de las tablas
    	SyncTablasToServer sttsManager = new SyncTablasToServer(clientcaller, userToken);
        sttsManager.enviarRegistrosDeTablas();
		
		///////////////////
		/// fecha de la ultima sincronizacion para enviar al WS
		///////////////////
		String fecha = BitConverter.convertDateToWSString(getLastSyncDateFromDB().getTime());

		try {
			Log.d("DKCORE", "fecha de syn enviada " + fecha);

			Parametros params = new Parametros();
			params.setUserToken(userToken);
			params.setFecha(fecha);
			params.setCaller(clientcaller);
			params.setError(error);
			params.setSinc_simple(true);

			error = new EstructuraDataManager().actualizarTablas(params);
			if( error != null && error.size()>0){
				for (int i = 0; i < error.size(); i++) {
					Log.e("DKCORE", "#### excepcion procesando el xml del llamdo al WS directGetSyncronizationTablesList : " + error.elementAt(i).toString());
				}
			}
		} catch (Exception e) {
			Log.e("DKCORE", "#### excepcion procesando el xml del llamdo al WS directGetSyncronizationTablesList ");
			Crashlytics.logException(e);
			error.addElement("sincronizarListaDeTablas - Fallo la sincronizacion");
		} finally {
			// The key is created as false when it is missing and set to true once it exists, so
			// the first sync stores false and later syncs store true; this runs even when the
			// update fails.
			if(DkCoreContext.getInstance().hasKey("MENUPRINCIPALACTUALIZAR")){
				DkCoreContext.getInstance().updateValueInContext("MENUPRINCIPALACTUALIZAR", new Boolean(true));
			} else {
				DkCoreContext.getInstance().addToContext("MENUPRINCIPALACTUALIZAR", new Boolean(false));
			}
		}
		return error;
	}

	
	private Calendar getLastSyncDateFromDB() {
		DateSynManager manager = new DateSynManager();
		return manager.getFechaDeSynFromDB();
	}

	/**
	 * Creates the manager on first use and caches it in the field, so it needs "APP_CONTEXT" to be
	 * set at that moment.
	 */
	private LocalBroadcastManager getLocalBroadcast() {

		if (localBroadcast == null) {
			localBroadcast = LocalBroadcastManager
					.getInstance((Context) DkCoreContext.getInstance()
							.getValueFromAppContext("APP_CONTEXT"));
		}
		return localBroadcast;
	}

	
}
