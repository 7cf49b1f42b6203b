package ar.com.telvoro.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.utils.ConfigFileManager;
import ar.com.zalnoro.lbs.CellManager;
import ar.com.zalnoro.lbs.LBSConstantes;
import ar.com.zalnoro.lbs.LBSListener;
import ar.com.zalnoro.lbs.LBSManager;
import ar.com.zalnoro.lbs.entity.CellBO;
import ar.com.zalnoro.lbs.entity.PositionBO;

/**
 * Servicio del tracking: toma las posiciones del LBSManager cada intervalo de envio de la
 * configuracion y por cada una pide a ProcesadorDatos que la guarde (ACTION_SENDERTRACK). Sin
 * posicion del GPS usa la de la celda (modo -2).
 */
public class TrackingService extends Service implements LBSListener {

	/** Intervalo de lectura (ms) mientras no hay configuracion del servidor */
	private static final int INTERVALO_DEFECTO = 60000;

	private static PositionBO posicionActual;

	private LBSManager lbsManager;

	/** Devuelve la ultima posicion tomada (GPS o celda), o null si todavia no hay ninguna. */
	public static PositionBO getPosition() {
		return posicionActual;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (ConfigFileManager.getContext() == null)
			ConfigFileManager.setContext(getApplicationContext());
		if (LBSConstantes.telephonyManager == null)
			LBSConstantes.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		ConfiguracionManager.getInstance().getConfiguracion();
		// Registra los receivers que guardan los datos
		ProcesadorDatos.getInstance();
		lbsManager = LBSManager.getInstance(getApplication());
	}

	/** Cada inicio toma el intervalo de la configuracion vigente. */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Configuracion config = ConfiguracionManager.getInstance().getConfiguracion();
		int intervalo = config.getIntervalSend() > 0 ? config.getIntervalSend() : INTERVALO_DEFECTO;
		Log.i("TELVORO", "TrackingService iniciado, intervalo : " + intervalo);
		lbsManager.setIntervalo(intervalo);
		lbsManager.addListenerActivo(this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		lbsManager.removeListenerActivo(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void nuevaPosition(PositionBO position) {
		if (position == null || !position.isValid()) {
			position = null;
			CellBO cell = CellManager.getInstance().getCell();
			if (cell != null) {
				position = new PositionBO(cell);
				position.setModo(-2);
				position.setValid(true);
			}
		}
		if (position != null) {
			posicionActual = position;
			Intent intent = new Intent("ACTION_SENDERTRACK");
			intent.putExtra("TIEMPO", System.currentTimeMillis());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	public void positionError(PositionBO position) {
		Log.w("TELVORO", "TrackingService: error de posicion");
	}

	@Override
	public void modoTrabajo(int modo) {
		Log.i("TELVORO", "TrackingService: modo de trabajo " + modo);
	}

	@Override
	public String getNombre() {
		return "TrackingService";
	}
}
