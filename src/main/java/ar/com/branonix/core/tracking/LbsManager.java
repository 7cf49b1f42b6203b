/*
 * Keeps one process-wide manager that polls positions from GPS on a background thread and hands
 * each reading to registered listeners. Active listeners control the thread's lifetime:
 * registering the first one starts a TomarPosiciones thread, and an empty active list tells it to
 * stop. Passive listeners get the same callbacks but never start or stop polling. Each reading
 * passes through procesarPosition, which keeps the last valid one for getUltimaPosition before
 * notifying actives and then passives. The private lbsListener is what GPS receives, so work-mode
 * codes coming from GPS are forwarded to every registered listener.
 */
package ar.com.branonix.core.tracking;

import android.location.LocationListener;
import android.util.Log;

import java.util.Vector;

public class LbsManager {
	
	private static final String logClase = LbsManager.class.getName()  ;
	/**
	 * Created lazily by getInstance and cleared by DestroyLbsManager, after which the next
	 * getInstance builds a fresh manager with empty lists.
	 */
	private static  LbsManager instance = null;

	private GPS gps; 
	/**
	 * Only readings whose isValid() is true land here, so it stays null until the first valid
	 * reading and is never overwritten by an invalid one.
	 */
	private PositionBO ultimaPosicionValida=null;

	/**
	 * Passed to GPS.getInstancia by the polling thread; only modoTrabajo does anything, relaying
	 * the code to all listeners, while positions arrive by polling getPositionBO.
	 */
	private  LBSListener lbsListener = new LBSListener() {
		
		@Override
		public void positionError(PositionBO position) {
		}
		
		@Override
		public void nuevaPosition(PositionBO position) {
		}
		
		@Override
		public void modoTrabajo(int codigo){
			callbackModoTrabajo(codigo);
		}
		
		@Override
		public String getNombre() {
			return "LbsManager : " +LbsManager.class.getName();
		}
	};
	
	private LocationListener locationListener;

	/**
	 * Current polling thread, null until the first active listener registers; it is replaced, not
	 * restarted, because a Java Thread can be started only once.
	 */
	private TomarPosiciones tomarPosiciones=null;
	/**
	 * Going from 0 to 1 element starts polling; going to 0 stops it.
	 */
	private Vector<LBSListener> listenersActivos = new Vector<LBSListener>();
	private Vector<LBSListener> listenersPasivos = new Vector<LBSListener>();
	
	public static LbsManager getInstance(){
		if (instance == null) {
			instance = new LbsManager();
		}
		return instance;
	}

	/**
	 * The singleton reference is cleared and a running TomarPosiciones thread is asked to stop.
	 */
	public synchronized void DestroyLbsManager() {
		// The flag only lets the run loop exit after its current getPositionBO call or sleep; the
		// thread is neither interrupted nor joined.
		if (tomarPosiciones != null) {
			tomarPosiciones.continuar = false;
		}
		instance = null;
	}

	private LbsManager() {
	}

	/**
	 * Returns true only for a non-null listener not already present (contains uses equals).
	 * Example: add A gives size 1 and starts the thread, add B gives size 2 with no new thread,
	 * and adding A again returns false.
	 */
	public synchronized boolean addListenerActivo(LBSListener l) {
		String logMetodo = "addListenerActivo" ;

		Log.i("DKCORE", logClase + " inicio. LBSListener : " + (l == null ? null : l.getNombre()) );

		boolean retorno = false;
		boolean isAgregado = false;
		if (l == null) {
			// NO se agrega
		} else {
			if (!listenersActivos.contains(l)) {
				listenersActivos.addElement(l);
				
				// A new thread is created on every 0-to-1 transition, even if an earlier thread
				// that was told to stop is still finishing.
				if (listenersActivos.size() == 1) {
					tomarPosiciones = new TomarPosiciones();
					tomarPosiciones.start();
					
					Log.i("DKCORE", logClase + logMetodo + " Iniciar toma de posiciones del GPS." );
				}
				
				Log.i("DKCORE", logClase + logMetodo + " Se registro un LBSListener-activo  para    : " + l.getNombre() );
				isAgregado = true;
			} else {
				Log.i("DKCORE", logClase + logMetodo + " YA estaba registrado (no se agrego) el LBSListener-activo para    : " + l.getNombre() );
			}
			Log.i("DKCORE", logClase + logMetodo + " Cantidad de Listener Registrados : " + listenersActivos.size() );
			
			retorno = isAgregado;
		}
		return retorno;
	}

	/**
	 * Same acceptance rules as addListenerActivo, but the thread is untouched, so passive
	 * listeners receive readings only while at least one active listener keeps polling on.
	 */
	public synchronized boolean addListenerPasivo(LBSListener l) {

		String logMetodo = "addListenerPasivo" ;
		boolean retorno = false;
		boolean isAgregado = false;
		
		Log.i("DKCORE", logClase + logMetodo + " inicio. LBSListener : " + (l == null ? null : l.getNombre()) );

		if (l == null) {
			// NO se agrega
		} else {
			if (!listenersPasivos.contains(l)) {
				listenersPasivos.addElement(l);
				
				Log.i("DKCORE", logClase + logMetodo + " Se registro un LBSListener-pasivo para    : " + l.getNombre() );
				isAgregado = true;
			} else {
				Log.i("DKCORE", logClase + logMetodo + " YA estaba registrado (no se agrego) el LBSListener-pasivo para    : " + l.getNombre() );
			}
			Log.i("DKCORE", logClase + logMetodo + " Cantidad de Listener-pasivo registrados : " + listenersPasivos.size() );
			
			retorno = isAgregado;
		}
		return retorno;
	}

	/**
	 * Returns true only if l was present; an unknown listener returns false.
	 */
	public synchronized boolean removeListenerActivo(LBSListener l) {
		boolean retorno = false;
		if (l == null) {
			// nada
		} else {
			boolean isRemovido = false;
			if (listenersActivos.contains(l)) {
				listenersActivos.removeElement(l);
				isRemovido = true;
			}
			
			// sin listeners activos se detiene la toma de posiciones
			if (listenersActivos.size() == 0 && (tomarPosiciones != null) ) {
				tomarPosiciones.continuar = false;
			};
			
			retorno = isRemovido;
		}
		return retorno;
	}

	public synchronized boolean removeListenerPasivo(LBSListener l) {
		String logMetodo = "removeListenerPasivo" ;

		boolean retorno = false;

		Log.i("DKCORE", logClase + logMetodo + " inicio. LBSListener : " + (l == null ? null : l.getNombre()) );
		if (l == null) {
			// nada
		} else {
			boolean isAgregado = false;
			if (listenersPasivos.contains(l)) {
				listenersPasivos.removeElement(l);
				Log.i("DKCORE", logClase + logMetodo + " Se des-registro un LBSListener-pasivo para    : " + l.getNombre() );

				isAgregado = true;
			}else {
				Log.i("DKCORE", logClase + logMetodo + " NO se des-registro (no estaba en la lista) el LBSListener-pasivo para    : " + l.getNombre() );
			}
			Log.i("DKCORE", logClase + logMetodo + " Cantidad de Listener-pasivo registrados : " + listenersPasivos.size() );
			
			retorno = isAgregado;
		}
		return retorno;
	}
	/**
	 * If the polling thread is alive and not already stopping, it is asked to stop and a fresh
	 * TomarPosiciones is started before returning. Polling therefore continues under a new thread.
	 */
	public synchronized PositionBO getPosicionPorCellSite () {
		PositionBO position = null;
		boolean isGpsIniciado = false;
		
		// apago el thread de posiciones si se esta ejecuando.
		if ((tomarPosiciones != null) && (tomarPosiciones.isAlive() ) && tomarPosiciones.continuar) {
			tomarPosiciones.continuar = false;
			isGpsIniciado = true;
		};

		// nota : me asguro de no guardar una invalida.
		if (position != null && position.isValid()) {
			ultimaPosicionValida = position;
		}

		// si previamente estaba corriendo la toma de posiciones, la reinicio
		if (isGpsIniciado) {
			// The old thread may still be inside getPositionBO, but it drops that reading because
			// continuar is now false.
			tomarPosiciones = new TomarPosiciones();
			tomarPosiciones.start();
		}

		return position;
	}

	/**
	 * Not synchronized; returns null until some valid reading has been processed.
	 */
	public PositionBO getUltimaPosition() {
		return ultimaPosicionValida;
	}

	/**
	 * Runs under the manager's lock, so add/remove calls from other threads wait until every
	 * listener has been notified. Invalid readings are still broadcast, and position must be
	 * non-null because isValid() is called on it.
	 */
	private synchronized void procesarPosition(PositionBO position) {
		if (position.isValid()) {
			// Solo guardo si es una posicion valida!!!!.
			ultimaPosicionValida = position;
		}

		callbackNuevaPosition(position);
	}

	/**
	 * Actives are notified first, then passives, indexing the live vectors; the lock held by
	 * procesarPosition keeps them from changing mid-loop.
	 */
	private void callbackNuevaPosition(PositionBO position) {
		LBSListener l;
		for (int i = 0; i < listenersActivos.size(); i++) {
			l = listenersActivos.elementAt(i);
			l.nuevaPosition(position);
		}
		for (int i = 0; i < listenersPasivos.size(); i++) {
			l = listenersPasivos.elementAt(i);
			l.nuevaPosition(position);
		}
	}

	private void callbackLbsPositionError(PositionBO position) {
		LBSListener l;
		for (int i = 0; i < listenersActivos.size(); i++) {
			l = listenersActivos.elementAt(i);
			l.positionError(position);
		}
		for (int i = 0; i < listenersPasivos.size(); i++) {
			l = listenersPasivos.elementAt(i);
			l.positionError(position);
		}
	}
	

	/**
	 * Not synchronized, so it iterates over copies; a listener added or removed during the loop
	 * only affects later notifications.
	 */
	private void callbackModoTrabajo(int codigo) {
		String logMetodo = "callbackModoTrabajo" ;

		LBSListener l;
		Vector<LBSListener> activos = new Vector<LBSListener>(listenersActivos);
		Vector<LBSListener> pasivos = new Vector<LBSListener>(listenersPasivos);
		for (int i = 0; i < activos.size(); i++) {
			l = activos.elementAt(i);

			Log.i("DKCORE", logClase +" "+ logMetodo + " LbsManager - aviso modoTrabajo - inicio - activo : " + l.getNombre());
			l.modoTrabajo(codigo);
			Log.i("DKCORE", logClase +" "+ logMetodo + " LbsManager - aviso modoTrabajo - fin - activo : " + l.getNombre());
		}
		for (int i = 0; i < pasivos.size(); i++) {
			l = pasivos.elementAt(i);

			Log.i("DKCORE", logClase +" "+ logMetodo + " LbsManager - aviso modoTrabajo - inicio - pasivo : " + l.getNombre());
			l.modoTrabajo(codigo);
			Log.i("DKCORE", logClase +" "+ logMetodo + " LbsManager - aviso modoTrabajo - fin - pasivo : " + l.getNombre());
		}
	}

	
	private class TomarPosiciones extends Thread {
		/**
		 * Written by the manager to request a stop and read before and after each reading.
		 */
		private boolean continuar = true;

		public TomarPosiciones() {
			super("LbsManager.TomarPosiciones");
		}

		@Override
		public void run() {
			GPS gps = GPS.getInstancia(lbsListener);

			while (continuar) {
				PositionBO position = gps.getPositionBO();
				// Rechecking after the blocking read keeps a reading that finishes after a stop
				// request from being delivered.
				if (continuar) {
					procesarPosition(position);
				} else {
					break;
				}
				// Si la posicion tomada es por Cellsite se coloca una espera.
				if (gps.soportaSoloCellSite()) {
					// si el GPS que estoy usando es por cellsite espero 30 segundos
					try {
						currentThread();
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						Log.i("DKCORE", logClase + " tomaPosiciones: Algo desperto al Thread. " + e.toString());
					}
					
				}
			}
		}
	}

}
