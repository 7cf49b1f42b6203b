package ar.com.branonix.core.tracking;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.util.Date;
import java.util.List;

import ar.com.branonix.core.DkCoreContext;

/**
 * Lector de posiciones sobre el LocationManager del equipo. Las lecturas (fixes) llegan por
 * onLocationChanged en el hilo principal; getPositionBO, llamado desde el hilo del LbsManager,
 * espera la siguiente. Sin proveedor GPS ni de red la posicion se arma con la celda actual.
 */
public class GPS implements LocationListener {

	private static final String logClase = GPS.class.getName();

	/** Modo de trabajo: lecturas de un proveedor de ubicacion (GPS o red). */
	public static final int MODO_GPS = 1;
	/** Modo de trabajo: solo por cellsite (mismo codigo que PositionBO.getModo de una celda). */
	public static final int MODO_CELLSITE = -2;

	private static GPS instancia = null;

	private final Context context;
	private final LocationManager locationManager;
	private final LBSListener listener;

	private Location nuevaLocation = null;
	private int numeroLectura = 0;
	private boolean registrado = false;

	/**
	 * Un unico GPS por contexto de aplicacion ("APP_CONTEXT" de DkCoreContext); si el contexto
	 * cambio se arma uno nuevo.
	 */
	public static synchronized GPS getInstancia(LBSListener l) {
		Context ctx = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		if (instancia == null || instancia.context != ctx) {
			if (instancia != null) {
				instancia.locationManager.removeUpdates(instancia);
			}
			instancia = new GPS(ctx, l);
		}
		return instancia;
	}

	private GPS(Context ctx, LBSListener l) {
		this.context = ctx;
		this.listener = l;
		this.locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

		List<String> proveedores = locationManager.getAllProviders();
		for (String proveedor : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (proveedores.contains(proveedor)) {
				try {
					locationManager.requestLocationUpdates(proveedor, 0, 0, this, Looper.getMainLooper());
					registrado = true;
				} catch (SecurityException e) {
					// sin permiso de ubicacion no llegan lecturas de este proveedor
					Log.e("DKCORE", logClase + " sin permiso para " + proveedor + ": " + e.getMessage());
				}
			}
		}
		listener.modoTrabajo(soportaSoloCellSite() ? MODO_CELLSITE : MODO_GPS);
	}

	/**
	 * Verdadero si el equipo no tiene proveedor GPS ni de red, o si no se pudo registrar en
	 * ninguno (sin permiso): las posiciones son de la celda.
	 */
	public boolean soportaSoloCellSite() {
		List<String> proveedores = locationManager.getAllProviders();
		return !registrado || !proveedores.contains(LocationManager.GPS_PROVIDER)
				&& !proveedores.contains(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Bloquea hasta la proxima lectura del LocationManager y la devuelve valida. En modo cellsite
	 * devuelve al momento la posicion de la celda actual (modo -2).
	 */
	public PositionBO getPositionBO() {
		if (soportaSoloCellSite()) {
			return getPositionCellSite();
		}
		Location location;
		synchronized (this) {
			while (nuevaLocation == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					Log.i("DKCORE", logClase + " getPositionBO: espera interrumpida.");
					Thread.currentThread().interrupt();
					return getPositionCellSite();
				}
			}
			location = nuevaLocation;
			nuevaLocation = null;
		}

		PositionBO position = new PositionBO(location.getLatitude(), location.getLongitude(), location.getAltitude());
		position.setHasAltitud(location.hasAltitude());
		if (location.getTime() > 0) {
			position.setFecha(new Date(location.getTime()));
		}
		position.setVelocidad(location.getSpeed());
		position.setHasVelocidad(location.hasSpeed());
		position.setCurso(location.getBearing());
		position.setPrecition(location.getAccuracy());
		position.setHasPresition(location.hasAccuracy());
		position.setModo(MODO_GPS);
		position.setNumeroLectura(++numeroLectura);
		position.setValid(true);
		return position;
	}

	private PositionBO getPositionCellSite() {
		CellBO cell = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
			cell = new CellBO();
			cell.setCellId(String.valueOf(location.getCid()));
			cell.setLAC(String.valueOf(location.getLac()));
			// "31026": MCC "310" y MNC "26"
			String networkOperator = tm.getNetworkOperator();
			if (networkOperator != null && networkOperator.length() > 3) {
				cell.setMCC(networkOperator.substring(0, 3));
				cell.setMNC(networkOperator.substring(3));
			}
		} catch (Exception e) {
			Log.e("DKCORE", logClase + " getPositionCellSite: " + e);
			cell = null;
		}
		PositionBO position = new PositionBO(cell);
		position.setFecha(new Date());
		position.setModo(MODO_CELLSITE);
		position.setPosicionXCellID(true);
		position.setNumeroLectura(++numeroLectura);
		position.setValid(cell != null);
		return position;
	}

	@Override
	public void onLocationChanged(Location location) {
		synchronized (this) {
			nuevaLocation = location;
			notifyAll();
		}
	}
}
