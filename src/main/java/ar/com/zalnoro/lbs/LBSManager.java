/*
 * Keeps one shared manager that runs a background thread polling a GPS source and passes each
 * result to two registered listener lists, active and passive. Registering the first active
 * listener starts the polling thread. Removing the last active one, or calling DestroyLbsManager,
 * clears its continuar flag so the loop ends at its next check. Each polled result goes through
 * procesarPosition, which records it when valid and then calls nuevaPosition on every active
 * listener and then every passive one, null included. Work-mode values given to the internal
 * listener handed to GPS are relayed to both lists the same way, and dialogs and local broadcasts
 * use LBSConstantes.context, which getInstance must set first.
 */
package ar.com.zalnoro.lbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.zalnoro.lbs.entity.AlarmaBO;
import ar.com.zalnoro.lbs.entity.PositionBO;

import java.util.Vector;

/**
 * Singleton that collects positions from the GPS and notifies them
 * to the registered listeners (active and passive).
 * 
 * 
 *	@see LBSListener 
 */

public class LBSManager {

	private static final String logClase   = LBSManager.class.getName();
	/**
	 * Null until the first getInstance call, and null again after DestroyLbsManager, so the next
	 * call builds a fresh manager.
	 */
	private static  LBSManager instance;
	private static Application application;
	private GPS       gps;
	private LocationListener locationListener;

	/**
	 * Last position whose isValid returned true, or null until one arrives; written under the
	 * manager lock by procesarPosition and read without it by getUltimaPosition.
	 */
	private PositionBO ultimaPosicionValida = null;

	/**
	 * Re-read by the polling thread on every pass; with 0 or less no position is requested and
	 * null is published.
	 */
	private int intervalo = 0;
	private AlertDialog alertGPS = null;
	/**
	 * Once set by the Cancel button it stays true for this instance, so showGPSDisabledAlertToUser
	 * shows nothing more until a new manager is built.
	 */
	private boolean usuarioCancelo = false;
	private boolean mostrarMensaje = true;


	/**
	 * Handed to GPS by the polling thread; its position callbacks do nothing, and only modoTrabajo
	 * is forwarded to the registered listeners.
	 */
	private LBSListener lbsListener = new LBSListener() {

		@Override
		public void positionError(PositionBO pos){
		}

		@Override
		public void nuevaPosition(PositionBO position) {
		}

		@Override
		public String getNombre() {
			return "LBSManager : " + LBSManager.class.getName();
		}

		@Override
		public void modoTrabajo(int modo) {
			callbackModoTrabajo(modo);
		}
	};

	/**
	 * Current polling thread, replaced by a new object whenever polling restarts, because a
	 * finished Thread cannot be started again.
	 */
	private TomarPosiciones tomarPosiciones = null;

	private AlarmaBO _plugin_alarmBO = null;
	/**
	 * The objects that wants to receive the position
	 * implements the interface LBSListener.
	 */
	private Vector<LBSListener> listenersActivos;
	/**
	 * Passive listeners get the same callbacks as active ones but never start or stop polling.
	 */
	private Vector<LBSListener> listenersPasivos;

	private LBSManager() {
		listenersActivos = new Vector<LBSListener>();
		listenersPasivos = new Vector<LBSListener>();
	}

	/**
	 * Returns the single instance, creating it on first call and
	 * storing the application context in LBSConstantes.
	 */
	public static LBSManager getInstance(Application application) {
		if (instance == null) {
			// Only the first call's application is kept; the argument is ignored on later calls.
			instance = new LBSManager();
			LBSManager.application = application;
			// tirarIntent and showGPSDisabledAlertToUser read this context, so getInstance must
			// run before either.
			LBSConstantes.context = application.getApplicationContext();
		}

		return instance;
	}

	/**
	 * LBSManager cleaner
	 */
	public void DestroyLbsManager() {
		// The polling thread is told to stop and the static reference is cleared. The next getInstance
		// builds a new manager with empty listener lists and a default interval of 0.
		if (tomarPosiciones != null) {
			// The flag is not an interrupt: the thread ends only after its current request or
			// 30-second sleep returns and the loop checks the flag again.
			tomarPosiciones.continuar = false;
		}
		instance = null;
	}
	
	public void setIntervalo(int intervalo) {
		// Takes effect on the next pass of the polling loop, which pushes the value to GPS before
		// each request.
		this.intervalo = intervalo;
	}

	/**
	 * Registers the LBSListener, so it will be notified when a new position 
	 * is available.
	 * 
	 * @param listener
	 * */
	public synchronized boolean addListenerActivo(LBSListener listener) {
		final String logMetodo = "addListenerActivo";

		boolean result = false;
		// Sent before the null and duplicate checks, so every call broadcasts, even one that
		// registers nothing.
		tirarIntent("ACTION_GPS_DESHABILITADO");

		Log.i(LBSConstantes.LOG_TAG, logClase + " inicio. LBSListener : " + (listener == null ? null : listener.getNombre()));

		if (listener == null)
			return result;

		// contains compares with equals, so re-adding an equal listener returns false and changes
		// nothing.
		if (!listenersActivos.contains(listener)) {
			listenersActivos.addElement(listener);
			result = true;			
			// A size of 1 means the list was empty before this add; e.g. adding A starts a thread,
			// adding B does not, removing both stops it, and adding A again starts a fresh one.
			if (listenersActivos.size() == 1) {
				tomarPosiciones = new TomarPosiciones();
				tomarPosiciones.start();
				Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Iniciar toma de posiciones del GPS.");
			}
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Se registro un LBSListener-activo  para    : " + listener.getNombre());			
		} else {
			result = false;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " YA estaba registrado (no se agrego) el LBSListener-activo para    : " + listener.getNombre());
		}

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Cantidad de Listener Registrados : " + listenersActivos.size());

		return result;
	}

	// Se registran los listener-pasivo
	public synchronized boolean addListenerPasivo(LBSListener listener) {
		final String logMetodo = "addListenerPasivo";

		boolean result = false;

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " inicio. LBSListener : " + (listener == null ? null : listener.getNombre()));

		if (listener == null)
			return result;

		// Polled positions reach passive listeners only while some active listener keeps the
		// thread running.
		if (!listenersPasivos.contains(listener)) {
			listenersPasivos.addElement(listener);
			result = true;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Se registro un LBSListener-pasivo para    : " + listener.getNombre());			
		} else {
			result = false;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " YA estaba registrado (no se agrego) el LBSListener-pasivo para    : " + listener.getNombre());
		}

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Cantidad de Listener-pasivo registrados : " + listenersPasivos.size());

		return result;
	}

	// Se des-registra el LBSListener activo.
	public synchronized boolean removeListenerActivo(LBSListener listener) {
		final String logMetodo = "removeListenerActivo";
		boolean result = false;

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " inicio. LBSListener : " + (listener == null ? null : listener.getNombre()));

		if (listener == null)
			return result;

		if (listenersActivos.contains(listener)) {
			listenersActivos.removeElement(listener);
			result = true;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Se des-registro un LBSListener-activo para    : " + listener.getNombre());
		} else {
			result = false;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " NO se des-registro (no estaba en la lista) el LBSListener-activo para    : " + listener.getNombre());
		}

		// Si ya no hay nadie registrado le indico al thread de tomarPosiciones
		// que pare.
		if (listenersActivos.size() == 0){
			// Runs even when the listener was not found, so removing from an empty list just sets
			// the flag again.
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Detener GPS");
			if (tomarPosiciones != null) {
				tomarPosiciones.continuar = false;
				// no destruyo el thread, este se va a morir por continuar = false
			}
		}	

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Cantidad de Listener-activo registrados : " + listenersActivos.size());

		return result;
	}

	// Se des-registra el LBSListener pasivo.
	public synchronized boolean removeListenerPasivo(LBSListener listener) {
		final String logMetodo = "removeListenerPasivo";
		boolean result = false;

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " inicio. LBSListener : " + (listener == null ? null : listener.getNombre()));

		if (listener == null)
			return result;

		if (listenersPasivos.contains(listener)) {
			listenersPasivos.removeElement(listener);
			result = true;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Se des-registro un LBSListener-pasivo para    : " + listener.getNombre());
		} else {
			result = false;
			Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " NO se des-registro (no estaba en la lista) el LBSListener-pasivo para    : " + listener.getNombre());
		}	

		Log.i(LBSConstantes.LOG_TAG, logClase + logMetodo + " Cantidad de Listener-pasivo registrados : " + listenersPasivos.size());

		return result;
	}


	public synchronized PositionBO getPosicionPorCellSite() {
		boolean reiniciarThread;

		reiniciarThread = false;
		PositionBO result = null;

		// A running poller is flagged to stop here and a new one is started below; the old thread
		// is not joined.
		if (tomarPosiciones != null && tomarPosiciones.isAlive()) {
			reiniciarThread = true;
			tomarPosiciones.continuar = false;
		}

		if (result != null && result.isValid()) {
			ultimaPosicionValida = result;
		}

		// Restarts only if a thread was alive on entry, so calling this while idle does not start
		// polling.
		if (reiniciarThread) {
			tomarPosiciones = new TomarPosiciones();
			tomarPosiciones.start();
		}

		return result;
	}


	/**
	 *  Clase que se encarga de obtener posiciones por GPS.
	 * */
	private class TomarPosiciones extends Thread {

		/**
		 * Read by the loop and set to false from other threads; it is the only way the loop ends.
		 */
		private boolean continuar = true;

		public TomarPosiciones() {
			super("LBSManager.TomarPosiciones");
		}


		@Override
		public void run () {
			GPS gps = null;
			PositionBO ultimaPosicionLBS;

			// Fetched once per thread with the internal listener, so work-mode changes reach
			// callbackModoTrabajo.
			gps = GPS.getInstancia(lbsListener);

			while (continuar) {
				gps.setIntervalo(intervalo);

				ultimaPosicionLBS = null;
				if (intervalo > 0) {
					ultimaPosicionLBS = gps.getPositionBO();					
				}

				// Checked again after the possibly blocking request, so a stop asked for meanwhile
				// does not publish that result.
				if (continuar == false)
					break;

				// Null is published both when intervalo is 0 or less and when GPS returns no
				// position.
				procesarPosition(ultimaPosicionLBS);

				// Si obtengo la posición por cellsite, espero 30 segundos
				if (gps.soportaSoloCellSite()) {
					try {
						Thread.sleep(30000L); // 30 segundos.					
					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop goes on unless continuar is false.
						Log.i(LBSConstantes.LOG_TAG, logClase + " tomaPosiciones: Algo desperto al Thread. " + e.toString());
					}
				}
			}
		}
	}

	public PositionBO getUltimaPosition() {
		return ultimaPosicionValida;
	}

	/**
	 * Holds the same lock as the add and remove methods, so the lists cannot change through them
	 * while listeners are being called.
	 */
	private synchronized void procesarPosition(PositionBO position) {

		if (position != null && position.isValid()) {				
			ultimaPosicionValida = position;			
		}

		callbackNuevaPosition(position);		
	}

	private void callbackNuevaPosition(PositionBO position) {
		final String logMetodo = "callbackNuevaPosition";
		int i;

		// se publican las buenas a los listener activos
		for ( i = 0; i < listenersActivos.size(); i++) {
			LBSListener listener = listenersActivos.elementAt(i);

			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionBuena - inicio - activo : " + listener.getNombre());
			listener.nuevaPosition(position);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionBuena - fin - activo : " + listener.getNombre());
		}	

		// se publican las buenas a los listener pasivos
		for ( i = 0; i < listenersPasivos.size(); i++) {
			LBSListener listener = listenersPasivos.elementAt(i);

			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionBuena - inicio - pasivo : " + listener.getNombre());
			listener.nuevaPosition(position);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionBuena - fin - pasivo : " + listener.getNombre());
		}		
	}

	private void callbackLbsPositionError(PositionBO position) {
		final String logMetodo = "callbackLbsPositionError";
		int i;

		// se publican las malas a los listener activos
		for ( i = 0; i < listenersActivos.size(); i++) {
			LBSListener listener = listenersActivos.elementAt(i);

			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionMala - inicio - activo : " + listener.getNombre());
			listener.positionError(position);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionMala - fin - activo : " + listener.getNombre());
		}	

		// se publican las malas a los listener pasivos
		for ( i = 0; i < listenersPasivos.size(); i++) {
			LBSListener listener = listenersPasivos.elementAt(i);

			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionMala - inicio - pasivo : " + listener.getNombre());
			listener.positionError(position);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso posicionMala - fin - pasivo : " + listener.getNombre());
		}
	}

	/**
	 * Reached from the internal listener on whatever thread GPS uses, without taking the manager
	 * lock.
	 */
	private void callbackModoTrabajo(int modo) {
		final String logMetodo = "callbackModoTrabajo";
		int i;

		// se publica el modo de trabajo a los listener activos
		for ( i = 0; i < listenersActivos.size(); i++) {
			LBSListener listener = listenersActivos.elementAt(i);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso modoTrabajo - inicio - activo : " + listener.getNombre());
			listener.modoTrabajo(modo);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso modoTrabajo - fin - activo : " + listener.getNombre());
		}	

		// se publica el modo de trabajo a los listener pasivos
		for ( i = 0; i < listenersPasivos.size(); i++) {
			LBSListener listener = listenersPasivos.elementAt(i);

			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso modoTrabajo - inicio - pasivo : " + listener.getNombre());
			listener.modoTrabajo(modo);
			Log.i(LBSConstantes.LOG_TAG, logClase + " " + logMetodo + " LBSManager - aviso modoTrabajo - fin - pasivo : " + listener.getNombre());
		}
	}

	public void pluginAlarmTrigger(AlarmaBO alarma) {
		Log.d(LBSConstantes.LOG_TAG, "***** LbsManagerpluginAlarmTrigger  alarma ID:" + ((alarma != null) ? alarma.getId() : "nulo") );
		if(alarma != null){
			// Stores the alarm, then republishes the last valid position, which may be null, to
			// every listener.
			_plugin_alarmBO = alarma;
			procesarPosition(getUltimaPosition());
		}
	}

	public void mostrarPedidoActivacion(boolean mostrar) {
		mostrarMensaje = mostrar;
	}

	/**
	 * Shows at most one dialog, and only if messages are enabled, the user has not cancelled, no
	 * dialog is pending and the GPS provider is off.
	 */
	public void showGPSDisabledAlertToUser(Activity activity){
		Context mContext = LBSConstantes.context;  
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if(mostrarMensaje && !usuarioCancelo){
			if(alertGPS == null) {
				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					alertDialogBuilder.setMessage("Habilitar GPS")
					.setCancelable(false)
					.setPositiveButton("Configurar GPS",
							new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							// Clearing the pending dialog lets a later call show it again if GPS
							// is still disabled.
							alertGPS = null;
							Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							// Needed because the settings screen is started from the application
							// context rather than an activity.
							callGPSSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							LBSConstantes.context.startActivity(callGPSSettingIntent);
						}
					});
					alertDialogBuilder.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int id){
							// Makes the refusal stick for this manager, not just for this dialog.
							usuarioCancelo = true;
							alertGPS = null;
							dialog.cancel();
						}
					});
					alertGPS = alertDialogBuilder.create();
					alertGPS.show();
				}
			}
		}
	}

	/**
	 * Goes only to receivers registered with LocalBroadcastManager in the same process; the intent
	 * carries no extras.
	 */
	private synchronized void tirarIntent(String action){
		// Envia un broadcast local con la accion indicada
		Intent i = new Intent(action);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(LBSConstantes.context);
		manager.sendBroadcast(i);
	}


}
