package ar.com.telvoro.main;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.entity.DatoUDP;
import ar.com.telvoro.sql.DatosSQL;

import java.util.Collection;

/**
 * Acceso a la base del tracking: la tabla DATOS (por DatosSQL) y la tabla DEVICE_CONFIG con la
 * unica fila de Configuracion (hosts, puertos, intervalos, firmware e imei).
 */
public class ManagerDB {

	public static final String TABLE_CONFIG = "DEVICE_CONFIG";

	private static ManagerDB instance;

	public static synchronized ManagerDB getInstance() {
		if (instance == null) {
			instance = new ManagerDB();
		}
		return instance;
	}

	private ManagerDB() {
	}

	private SQLiteDatabase getDB() {
		return DBAdapter.getInstance().getDataBase();
	}

	/** Crea la tabla DATOS si no existe. */
	public synchronized void inicializarTabletrack() {
		DatosSQL.getInstance().crearTablaDatos(getDB());
	}

	/** Crea la tabla DEVICE_CONFIG si no existe. */
	public synchronized void inicializarTableConfig() {
		getDB().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "udpHost TEXT, udpPort INTEGER, tcpHost TEXT, tcpPort INTEGER, intervalSend INTEGER, "
				+ "intervalSave INTEGER, lastUpdatedDate INTEGER, versionFirmware TEXT, imei TEXT)");
	}

	/** Devuelve una copia nueva de la configuracion guardada, o null si no hay ninguna. */
	public synchronized Configuracion getConfiguracion() {
		Configuracion config = null;
		Cursor c = getDB().query(TABLE_CONFIG, null, null, null, null, null, "id DESC", "1");
		try {
			if (c.moveToFirst()) {
				config = new Configuracion();
				config.setId(c.getLong(c.getColumnIndex("id")));
				config.setUdpHost(c.getString(c.getColumnIndex("udpHost")));
				config.setUdpPort(c.getInt(c.getColumnIndex("udpPort")));
				config.setTcpHost(c.getString(c.getColumnIndex("tcpHost")));
				config.setTcpPort(c.getInt(c.getColumnIndex("tcpPort")));
				config.setIntervalSend(c.getInt(c.getColumnIndex("intervalSend")));
				config.setIntervalSave(c.getInt(c.getColumnIndex("intervalSave")));
				config.setLastUpdatedDate(c.getLong(c.getColumnIndex("lastUpdatedDate")));
				config.setVersionFirmware(c.getString(c.getColumnIndex("versionFirmware")));
				config.setImei(c.getString(c.getColumnIndex("imei")));
			}
		} finally {
			c.close();
		}
		return config;
	}

	/** Inserta la configuracion si no tiene id, si no la actualiza. */
	public synchronized void saveConfiguration(Configuracion config) {
		ContentValues cv = new ContentValues();
		cv.put("udpHost", config.getUdpHost());
		cv.put("udpPort", config.getUdpPort());
		cv.put("tcpHost", config.getTcpHost());
		cv.put("tcpPort", config.getTcpPort());
		cv.put("intervalSend", config.getIntervalSend());
		cv.put("intervalSave", config.getIntervalSave());
		cv.put("lastUpdatedDate", config.getLastUpdatedDate());
		cv.put("versionFirmware", config.getVersionFirmware());
		cv.put("imei", config.getImei());
		if (config.getId() < 1) {
			config.setId(getDB().insert(TABLE_CONFIG, null, cv));
		} else {
			getDB().update(TABLE_CONFIG, cv, "id = ?", new String[] { Long.toString(config.getId()) });
		}
		Log.d("TELVORO", "Configuracion guardada : " + config.getId());
	}

	public synchronized void guardarTrack(DatoUDP dato) {
		DatosSQL.getInstance().saveDato(getDB(), dato);
	}

	/** Ultimo numero de paquete guardado, o -1 si no se pudo consultar. */
	public synchronized int getUltimoPaquete() {
		return DatosSQL.getInstance().getUltimoPaquete(getDB());
	}

	/** Los datos todavia no enviados, con la fecha en GMT 0; cantidad <= 0 trae todos. */
	public synchronized Collection<DatoUDP> getDatosNoEnviados(int cantidad) {
		return DatosSQL.getInstance().getDatoNoEnviados(getDB(), true, cantidad);
	}
}
