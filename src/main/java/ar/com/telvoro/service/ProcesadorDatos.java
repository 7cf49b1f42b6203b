package ar.com.telvoro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.zalnoro.lbs.entity.CellBO;
import ar.com.zalnoro.lbs.entity.PositionBO;
import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.entity.DatoUDP;
import ar.com.telvoro.main.ManagerDB;
import ar.com.telvoro.main.ManagerSenderDatos;

import com.crashlytics.android.Crashlytics;

import java.util.Calendar;

/**
 * se encarga de conseguir los datos y guardarlos en la base de datos para su posterior envio
 *
 */
public class ProcesadorDatos {

	/** Tipo de evento normal */
	public static final int EVENTO_NORMAL = 1;
	/** Tipo de evento error */
	public static final int EVENTO_ERROR = 3;
	/** Tipo de evento alerta */
	public static final int EVENTO_ALARMA = 4;

	/** Tipo de evento para cuando se envie un trackignal */
	public static final int EVENTO_TRACKSIGNAL = 999;
			
	
	/** Versión */
	@SuppressWarnings("unused")
	private static final String _VERSION = "$Id: ProcesadorDatos.java 2897 2015-07-27 18:08:30Z usuario $";
	
	/** Intervalo de tiempo configurado por defecto */
	private static final long INTERVALOCONFIGURADO_DEFECTO = 10L;
	
	private static  ProcesadorDatos instance;	
	private int numeroPaquete = -1;
	private LocalBroadcastManager localBroadcast;
	private Context context;
	private long intervaloConfigurado = -1;
	private long tiempoUltimoDatoGuardado = 0;
	private Configuracion configuracion;
	
	
	/** Obtiene una instancia del Procesador de Datos */
	public static ProcesadorDatos getInstance(){
		if ( instance == null ){
			instance = new ProcesadorDatos();
		}
		return instance;
	}
	
	
	/**
	 * Registers for configuration changes and for track and exit requests, then works out the save
	 * interval from the current configuration.
	 */
	private ProcesadorDatos(){
		/** Se registra el broadcast para realizar un pedido de configuracion */
		IntentFilter filtro = new IntentFilter(ConfiguracionManager.INTENT_CONFIGURACION);
		getLocalBroadcast().registerReceiver(this.broadcastConfiguracion, filtro);
		
		/** Se registra el broadcast para obtener el track */
		IntentFilter filtroDatos = new IntentFilter("ACTION_SENDERTRACK");
		filtroDatos.addAction("ACTION_SALIR");
		getLocalBroadcast().registerReceiver(this.broadcastDatos, filtroDatos);
		this.setIntervaloGuardado();
	}
	
	/** Desregistra los receivers */
	private void desregistrarReceiver(){
		getLocalBroadcast().unregisterReceiver(this.broadcastConfiguracion);
		getLocalBroadcast().unregisterReceiver(this.broadcastDatos);
	}
	
	/** Obtiene la frecuencia de guardado cada cuanto tiempo se estuvo grabando datos a la DB */
	private void setIntervaloGuardado(){
		long configuracionIntervalo = 1000*INTERVALOCONFIGURADO_DEFECTO;
		if ( ConfiguracionManager.getInstance().getConfiguracion() != null ){
			configuracionIntervalo = getConfiguracion().getIntervalSave();
		}
		if ( configuracionIntervalo != intervaloConfigurado ){
			intervaloConfigurado = configuracionIntervalo;
		}
	}


	
	/** Guarda el dato obtenido en la base para luego enviarlo al server */
	public void guardarDatos(int tipoEvento, long tiempo){
		
		PositionBO posicion = null;
		
		// If getting the position fails, the error is logged and reported. No record is saved for
		// that call.
		try	{ posicion = TrackingService.getPosition(); }
		catch ( Exception e ) {
			Log.i("TELVORO", " guardarDatos:  " + e.toString());
			Crashlytics.logException(e);
		}
		
		if ( posicion != null ){
			DatoUDP dato = new DatoUDP();
			dato.setPaquete(getNumeroPaquete());
			if  (configuracion == null )
				configuracion = this.getConfiguracion();
			dato.setImei( configuracion.getImei() );
			dato.setEvento(tipoEvento);
			// modo -2: posicion obtenida por celda
			if ( posicion.getModo() == -2 && posicion.getCellBO() != null){
				String trackSignal = armarTrackSignal("", posicion.getCellBO());
				dato.setDatovariable(trackSignal);
				dato.setEvento(EVENTO_TRACKSIGNAL);
			}
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(tiempo);
			dato.setFecha(cal);
			dato.setFirmware(configuracion.getVersionFirmware());
			if ( posicion != null ){
				dato.setLatitud(Double.toString(posicion.getLatitud()));
				dato.setLongitud(Double.toString(posicion.getLongitud()));
				// A NaN or -9999 altitude becomes "A0". Any other altitude is rounded with no
				// decimals, so 123.6 becomes "A124".
				if ( Double.isNaN(posicion.getAltitud()) || posicion.getAltitud() == -9999f)
					dato.setAltitud("A0");
				else 
					dato.setAltitud("A"+String.format("%.0f", posicion.getAltitud()));
				// A course or speed that is NaN, zero or negative is sent as "H0" or "S0".
				if ( Float.isNaN(posicion.getCurso()) || posicion.getCurso() <= 0 )
					dato.setRumbo("H0");
				else 
					dato.setRumbo("H"+String.format("%.0f", posicion.getCurso()));
				if ( Float.isNaN(posicion.getVelocidad())  || posicion.getVelocidad() <= 0)
					dato.setVelocidad("S0");
				else 
					dato.setVelocidad("S"+String.format("%.0f", posicion.getVelocidad()));
			}
			else {
				dato.setLatitud("0");
				dato.setLongitud("0");
				dato.setAltitud("A0");
				dato.setRumbo("H0");
				dato.setVelocidad("S0");
			}
			// The record is stored first and then the sender is told, so the sender finds it in
			// the database.
			ManagerDB.getInstance().guardarTrack(dato);
			ManagerSenderDatos.getInstance().nuevosDatosGuardados();
		}
		
	}

	/**
	 * Metodo utilizado para armar el trackSignal
	 * 
	 * @return String. Data para enviar en datoVariable
	 */
	private String armarTrackSignal(String trackid, CellBO cellbo){
		
		// Field order is cellId, trackid, valid, report_cell_data, cellid, lac, mcc, mnc. For
		// example, cell "1234", LAC "56", MCC "722", MNC "7" with an empty trackid gives
		// "1234,,true,true,1234,56,722,7". Integer.parseInt throws NumberFormatException on
		// non-numeric ids, and nothing in this class catches it.
		StringBuffer sb = new StringBuffer();

		sb.append((cellbo.getCellId() != null? cellbo.getCellId()  : "0")+",");//event_code
		sb.append(trackid + ",");//trackid
		sb.append("true,");//valid
		sb.append("true,");//report_cell_data
		sb.append((cellbo.getCellId() != null? Integer.parseInt(cellbo.getCellId()) : 0)+",");//cellid
		sb.append((cellbo.getLAC() != null? Integer.parseInt(cellbo.getLAC()) : 0 )+",");//lac
		sb.append((cellbo.getMCC() != null? Integer.parseInt(cellbo.getMCC()) : 0 )+",");//mcc
		sb.append((cellbo.getMNC() != null? Integer.parseInt(cellbo.getMNC()) : 0 ) + "");//mnc
		sb.append("");//digitalInput

		
		return sb.toString();
	}

	private LocalBroadcastManager getLocalBroadcast(){
		if ( localBroadcast == null ) {
			localBroadcast = LocalBroadcastManager.getInstance(this.context);
		}
		return localBroadcast;
	}

	/** Obtiene el numero de paquete siguiente al usado ultimamente */
	private int getNumeroPaquete() {
		
		// -1 means not yet loaded. The first call continues from the last number in the database,
		// or starts at 1 when it returns -1. The counter lives only in memory after that.
		if ( numeroPaquete == -1 ){
			numeroPaquete = ManagerDB.getInstance().getUltimoPaquete();
			if ( numeroPaquete == -1 ){
				numeroPaquete = 0;
			}
		}
		
		numeroPaquete++;
		
		return numeroPaquete;
	}
		
	
	private Configuracion getConfiguracion(){
		return getConfiguracion(false);
	}
	
	/**
	 * Passing nuevo = true forces a reload from ConfiguracionManager, even when a copy is already
	 * cached.
	 */
	private Configuracion getConfiguracion(boolean nuevo){
		if ( configuracion == null || nuevo ){
			configuracion = ConfiguracionManager.getInstance().getConfiguracion();
		}
		return configuracion;
	}

	
	/** Obtiene el broadcaster para obtenrer las actalizaciones de configuración */
	private BroadcastReceiver broadcastConfiguracion = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent.getAction().equals(ConfiguracionManager.INTENT_CONFIGURACION) ){
				// The reload has to come before setIntervaloGuardado, which reads the cached
				// configuration.
				getConfiguracion(true);
				setIntervaloGuardado();
			}
		}
	};
	
	/** Recibe los datos para guarardar o para salir */
	private BroadcastReceiver broadcastDatos = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_SALIR unregisters both receivers. The singleton instance itself stays in
			// place.
			if ( intent.getAction().equals("ACTION_SALIR") ){
				desregistrarReceiver();
			}
			else if ( intent.getAction().equals("ACTION_SENDERTRACK") ) {
				// The sample time comes from the TIEMPO extra and defaults to the time of receipt.
				long tiempo = intent.getLongExtra("TIEMPO", System.currentTimeMillis());
				// Saves only when at least intervaloConfigurado ms have passed since the last
				// save. With 10000 ms, a broadcast 9000 ms after a save is skipped. The last-save
				// time is the time of receipt, not TIEMPO.
				if (intervaloConfigurado != -1 &&
					(System.currentTimeMillis()-intervaloConfigurado >= tiempoUltimoDatoGuardado) ){
					tiempoUltimoDatoGuardado = System.currentTimeMillis();
					guardarDatos(ProcesadorDatos.EVENTO_NORMAL, tiempo);
				}
			}
		};
	};
	
	
}
