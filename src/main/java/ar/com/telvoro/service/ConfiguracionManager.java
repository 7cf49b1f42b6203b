package ar.com.telvoro.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.main.ManagerDB;
import ar.com.telvoro.utils.ConfigFileManager;

/**
 * Singleton that keeps the configuration in memory, stores it through ManagerDB and tells
 * listeners when it changes.
 */
public class ConfiguracionManager {

	/** Versión */
	@SuppressWarnings("unused")
	private static final String _VERSION = "$Id: ConfiguracionManager.java 2909 2015-08-05 17:38:35Z usuario $";
	
	public static final String INTENT_CONFIGURACION = "INTENT_CONFIGURACION";
	
	private static Context _context = null;
	
	private ConfiguracionManager(){
		
		ConfigFileManager.getInstance();
		// Broadcasts use this context, so ConfigFileManager has to be set up before the first
		// getInstance call.
		_context = ConfigFileManager.getContext();
	}
	
	private static ConfiguracionManager _instance = null;
	
	private static Configuracion configuracion;
	
	public static ConfiguracionManager getInstance(){
		if(_instance == null) {
			_instance = new ConfiguracionManager();
		}
		return _instance;
	}
	
	
	/**
	 * Looks in memory first, then in the database. If the database has nothing, the defaults are
	 * saved, so later loads find a stored row.
	 */
	public synchronized Configuracion getConfiguracion(){
		if ( configuracion == null ){
			configuracion = ManagerDB.getInstance().getConfiguracion();
			if ( configuracion == null ){
				configuracion = obtenerConfiguracionesPorDefecto();
				guardarConfiguracion (configuracion);
			}
		}
		return configuracion;
	}
	
	
	private Configuracion obtenerConfiguracionesPorDefecto() {
		Configuracion configuracionDefecto = new Configuracion();
		
		configuracionDefecto.setUdpHost("tracking-test.example");
		configuracionDefecto.setUdpPort(1760);
		configuracionDefecto.setTcpHost("tracking-test.example");
		configuracionDefecto.setTcpPort(9091);
		
		configuracionDefecto.setIntervalSave(-1);
		configuracionDefecto.setIntervalSend(-1);
		configuracionDefecto.setLastUpdatedDate(0L);
		configuracionDefecto.setVersionFirmware("dktrack@1.0"); // es un dato fijo
		configuracionDefecto.setImei("");
		return configuracionDefecto;
	}
	
	
	public synchronized void guardarConfiguracion(Configuracion configuracion){
		ManagerDB.getInstance().saveConfiguration(configuracion);
		// The cache is reloaded from the database instead of keeping the argument, so it always
		// holds what was actually stored.
		this.configuracion = ManagerDB.getInstance().getConfiguracion();
		this.avisarCambioConfiguracion();
	}
	
	public synchronized void setConfiguracionDefecto(){
		configuracion = new Configuracion();
		
		configuracion.setUdpHost("tracking-test.example");
		configuracion.setUdpPort(1760);
		configuracion.setTcpHost("tracking-test.example");
		configuracion.setTcpPort(9091);
		
		configuracion.setIntervalSave(-1);
		configuracion.setIntervalSend(-1);
		configuracion.setLastUpdatedDate(0L);
		configuracion.setVersionFirmware("dktrack@1.0"); // es un dato fijo
		configuracion.setImei("");
		ManagerDB.getInstance().saveConfiguration(configuracion);
		avisarCambioConfiguracion();
	}	

	
	/**
	 * Listeners such as ProcesadorDatos reload their cached copy when they receive this intent.
	 */
	private void avisarCambioConfiguracion(){
		LocalBroadcastManager localBroadcast = LocalBroadcastManager.getInstance(_context);
		Intent intent = new Intent(INTENT_CONFIGURACION);
		localBroadcast.sendBroadcast(intent);
	}
}
