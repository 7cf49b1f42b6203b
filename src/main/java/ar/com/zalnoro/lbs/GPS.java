package ar.com.zalnoro.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ar.com.zalnoro.lbs.entity.CellBO;
import ar.com.zalnoro.lbs.entity.PositionBO;

import java.util.Date;

/**
 * Lector del GPS del dispositivo (LocationManager). Es un singleton: LBSManager le pide una lectura
 * por vuelta con getPositionBO, que espera la proxima posicion hasta el intervalo configurado.
 * Sin proveedor GPS las lecturas salen de la celda (CellManager) con modo MODO_CELLSITE.
 */
public class GPS implements LocationListener {

	/** Lectura tomada del GPS */
	public static final int MODO_GPS = 1;
	/** Lectura tomada de la celda */
	public static final int MODO_CELLSITE = -2;

	private static GPS instancia;

	private LBSListener listener;
	private LocationManager locationManager;
	private int intervalo = 0;
	private Location nuevaLocation = null;
	private int numeroLectura = 0;
	private int modoTrabajo = 0;

	/**
	 * La instancia se crea en la primera llamada; las siguientes solo cambian el listener que recibe
	 * el modo de trabajo.
	 */
	public static synchronized GPS getInstancia(LBSListener listener) {
		if (instancia == null) {
			instancia = new GPS(listener);
		} else {
			instancia.listener = listener;
		}
		return instancia;
	}

	private GPS(LBSListener listener) {
		this.listener = listener;
		this.locationManager = (LocationManager) LBSConstantes.context.getSystemService(Context.LOCATION_SERVICE);
		if (!soportaSoloCellSite()) {
			// Las actualizaciones se entregan en el hilo principal, que tiene Looper.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try {
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GPS.this, Looper.getMainLooper());
					} catch (SecurityException e) {
						Log.e(LBSConstantes.LOG_TAG, "GPS sin permiso de ubicacion", e);
					}
				}
			});
		}
	}

	public void setIntervalo(int intervalo) {
		this.intervalo = intervalo;
	}

	/** Sin proveedor GPS solo se puede ubicar por la celda. */
	public boolean soportaSoloCellSite() {
		return locationManager == null || !locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Espera la proxima posicion del GPS, como mucho el intervalo (ms). Devuelve null si no llego
	 * ninguna en ese tiempo. Sin GPS devuelve la posicion por celda, o null si no hay celda.
	 */
	public PositionBO getPositionBO() {
		if (soportaSoloCellSite()) {
			CellBO cell = CellManager.getInstance().getCell();
			if (cell == null)
				return null;
			PositionBO position = new PositionBO(cell);
			position.setModo(MODO_CELLSITE);
			position.setPosicionXCellID(true);
			position.setFecha(new Date());
			position.setValid(true);
			position.setNumeroLectura(++numeroLectura);
			cambiarModo(MODO_CELLSITE);
			return position;
		}
		Location location;
		synchronized (this) {
			if (nuevaLocation == null) {
				try {
					wait(intervalo);
				} catch (InterruptedException e) {
					Log.i(LBSConstantes.LOG_TAG, "GPS: se interrumpio la espera de posicion");
				}
			}
			location = nuevaLocation;
			nuevaLocation = null;
		}
		if (location == null)
			return null;
		PositionBO position = new PositionBO(location.getLatitude(), location.getLongitude(),
				location.hasAltitude() ? location.getAltitude() : Double.NaN);
		position.setHasAltitud(location.hasAltitude());
		position.setFecha(new Date(location.getTime()));
		position.setAntiguedad(System.currentTimeMillis() - location.getTime());
		position.setVelocidad(location.hasSpeed() ? location.getSpeed() : Float.NaN);
		position.setHasVelocidad(location.hasSpeed());
		position.setCurso(location.hasBearing() ? location.getBearing() : Float.NaN);
		if (location.hasAccuracy()) {
			position.setPrecition(location.getAccuracy());
			position.setHasPresition(true);
		}
		position.setModo(MODO_GPS);
		position.setValid(true);
		position.setNumeroLectura(++numeroLectura);
		cambiarModo(MODO_GPS);
		return position;
	}

	@Override
	public synchronized void onLocationChanged(Location location) {
		nuevaLocation = location;
		notifyAll();
	}

	/** Avisa al listener solo cuando el modo cambia. */
	private void cambiarModo(int modo) {
		if (modo != modoTrabajo) {
			modoTrabajo = modo;
			listener.modoTrabajo(modo);
		}
	}
}
