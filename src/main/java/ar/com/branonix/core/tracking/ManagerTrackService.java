/*
 * Connects tracking startup to the app-context flag TRACKING, which must equal TRACKINGSI ignoring
 * case; each public step repeats that check and does nothing otherwise. crearEntidadesDB prepares
 * the tables and seeds server hosts into a configuration never updated from the server, and
 * obtenerConfiguracionTracking sends a hand-built TCP request for that configuration. A local
 * INTENT_CONFIGURACION broadcast that carries a usable configuration triggers inicializarLBS,
 * which publishes telephony data to LBSConstantes, records a device identifier and starts
 * TrackingService.
 */
package ar.com.branonix.core.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import ar.com.zalnoro.lbs.LBSConstantes;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.util.Version;
import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.main.ManagerDB;
import ar.com.telvoro.service.ConfiguracionManager;
import ar.com.telvoro.service.TrackingService;
import ar.com.telvoro.tcp.TCPClient;
import ar.com.telvoro.utils.ConfigFileManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ManagerTrackService {
	
	/**
	 * Built by the first getInstance call; that call's context registers the receiver, and
	 * contexts passed later are ignored.
	 */
	private static ManagerTrackService _instance = null;
	
	/**
	 * Formats the timestamp of the UPD request as local time with a 24-hour clock and second
	 * resolution.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LocalBroadcastManager localBroadcast;
	
	private BroadcastReceiver broadcastConfiguracion = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("INTENT_CONFIGURACION")){
				Configuracion config=ConfiguracionManager.getInstance().getConfiguracion();

				Log.w("DKCORE", "Intervalo Send broadcastConfiguracion : "+(config != null ? config.getIntervalSend() : null));

				
				// lastUpdatedDate > 0 marks a configuration that has been updated, and
				// intervalSend > 0 a usable send interval. Every matching broadcast repeats
				// initialization and startService; Android passes a repeated start to the running
				// service rather than creating a second one.
				if(config!=null && config.getLastUpdatedDate()>0 && config.getIntervalSend()>0){
					inicializarLBS(ConfigFileManager.getInstance().getContext());
				}
			}
		}
	};
	
	/**
	 * The receiver is registered only when the tracking flag is set; otherwise this instance never
	 * reacts to configuration broadcasts.
	 */
	public ManagerTrackService(Context ctx) {
		if(DkCoreContext.getInstance().getValueFromAppContext("TRACKING")!=null && 
				DkCoreContext.getInstance().getValueFromAppContext("TRACKING").toString().equalsIgnoreCase("TRACKINGSI")) {
			IntentFilter iFilterConfiguracion = new IntentFilter("INTENT_CONFIGURACION");
			getLocalBroadcast(ctx).registerReceiver(broadcastConfiguracion, iFilterConfiguracion);
		}
		
	}
	
	public static ManagerTrackService getInstance(Context ctx) {
		if (_instance == null) {
			_instance = new ManagerTrackService(ctx);
		}
		return _instance;
	}
	
	/**
	 * Cached after the first call, so later contexts are not used.
	 */
	private LocalBroadcastManager getLocalBroadcast(Context ctx) {
		if (localBroadcast == null) {
			localBroadcast = LocalBroadcastManager.getInstance(ctx);
		}
		return localBroadcast;
	}
	
	/*
	 * Crea las entidades en la base de datos para el 
	 * manejo de engine y los datos sobre la tabla DEVICE_CONFIG
	 * 
	 * */
	public void crearEntidadesDB() {
		try {
			if(DkCoreContext.getInstance().getValueFromAppContext("TRACKING")!=null && DkCoreContext.getInstance().getValueFromAppContext("TRACKING").toString().equalsIgnoreCase("TRACKINGSI")) {
				ManagerDB mdb = ManagerDB.getInstance();
				mdb.inicializarTabletrack();
				mdb.inicializarTableConfig();
				
				Configuracion config = mdb.getConfiguracion();
				
				ConfiguracionManager confma =ConfiguracionManager.getInstance();
				
				// Falls back to ConfiguracionManager when the database holds no configuration.
				if(config == null)
					config = confma.getConfiguracion();
				
				if(config != null && config.getLastUpdatedDate() == 0){
					//Seteo las variables para los host
					config.setTcpHost(Uri.parse(Version.getUrl_weblocal()).getHost());
					config.setUdpHost(Uri.parse(Version.getUrl_weblocal()).getHost());
					
					confma.guardarConfiguracion(config);
				}
			}
		} catch (Exception e) {
			Log.e("TELVORO",e.getMessage());
		}
	}
	
	/*
	 * Actualiza el usuario.
	 * */
	public void updateUserCanfig(String usuario) {
		// The user name is stored in the IMEI field. A null configuration throws inside the try
		// and is only logged.
		try {
			if(DkCoreContext.getInstance().getValueFromAppContext("TRACKING")!=null && DkCoreContext.getInstance().getValueFromAppContext("TRACKING").toString().equalsIgnoreCase("TRACKINGSI")) {
				ConfiguracionManager confma = ConfiguracionManager.getInstance();
				Configuracion config = confma.getConfiguracion();
				config.setImei(usuario);
				confma.guardarConfiguracion(config);
			}
		} catch (Exception e) {
			Log.e("TELVORO",e.getMessage());
		}
	}
	
	/*
	 * Se hace la consulta para obtener la configuracion del tablet.
	 * */
	public void obtenerConfiguracionTracking() {
		// Not wrapped in try, so database or TCP failures reach the caller. Only ManagerDB is read
		// here, with no ConfiguracionManager fallback.
		if(DkCoreContext.getInstance().getValueFromAppContext("TRACKING")!=null && DkCoreContext.getInstance().getValueFromAppContext("TRACKING").toString().equalsIgnoreCase("TRACKINGSI")) {
			ManagerDB mdb =ManagerDB.getInstance();
			Configuracion config = mdb.getConfiguracion();
			
			if(config != null && config.getLastUpdatedDate() == 0){
				Calendar calendar = Calendar.getInstance();		
				calendar.setTimeInMillis(System.currentTimeMillis());
				
				String imei = config.getImei();
				String versionFirmware = config.getVersionFirmware();
				String fechaActual = sdf.format(calendar.getTime());
				// mensaje de pedido de configuracion armado a mano
				TCPClient.getInstance().sendMensaje("$B,"+imei+","+versionFirmware+",UPD,1000,1,"+fechaActual+",$E");
			}
		}
	}
	
	/**
	 * Publishes the TelephonyManager, context and log tag through static LBSConstantes fields for
	 * code that reads them from there.
	 */
	private void inicializarLBS(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			LBSConstantes.telephonyManager=tm;
		}
		LBSConstantes.context=ctx;
		LBSConstantes.LOG_TAG="TELVORO";
		String deviceId = null;
		// If tm is null the call throws, the exception is logged, and the serial-number branch
		// below runs.
		try { deviceId = tm.getDeviceId(); } catch (Exception e) { Log.w("TELVORO", "No se pudo leer el IMEI del dispositivo", e); }
		if (deviceId!=null)
		{
			ConfigFileManager.getInstance().addAppConfig(ctx, "IMEI", deviceId);
		}else{
			try {
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				// SystemProperties.get is static, so the receiver passed to invoke is ignored; the
				// result is stored under the same "IMEI" key as a real device id.
				String serial = (String) get.invoke(c, "ro.serialno");
				ConfigFileManager.getInstance().addAppConfig(ctx, "IMEI", serial);
			} catch (Exception ignored) {
				Log.e("TELVORO","No se pudo obtener el numero de serie del dispositivo", ignored);
			}
		}
		// Reached whether or not an identifier could be stored.
		iniciarService(ctx);
	}
	
	/**
	 * Returns false only when startService throws; true does not confirm that the service is
	 * running.
	 */
	public boolean iniciarService(Context ctx) {
		boolean init = true;
		try {
			ctx.startService(new Intent(ctx,TrackingService.class));
		} catch (Exception e) {
			init = false;
			Log.e("TELVORO",getClass().getName()+" No se pudo iniciar el tracking "+e.getMessage());
		}
		
		return init;
	}
	
}
