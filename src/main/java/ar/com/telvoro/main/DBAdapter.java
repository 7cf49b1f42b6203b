package ar.com.telvoro.main;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import ar.com.branonix.core.util.FileUtil;
import ar.com.telvoro.utils.ConfigFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Base de datos del tracking (tablas DATOS y DEVICE_CONFIG), separada de la base del core.
 * Usa el contexto de ConfigFileManager, que debe estar seteado antes del primer uso.
 */
public class DBAdapter {

	public static final String DATABASE_NAME = "dktrack.db";

	private static DBAdapter instance;

	private SQLiteDatabase db;

	public static synchronized DBAdapter getInstance() {
		if (instance == null) {
			instance = new DBAdapter();
		}
		return instance;
	}

	/** Abre la base de datos, creandola si no existe. */
	public synchronized SQLiteDatabase getDataBase() {
		if (db == null || !db.isOpen()) {
			db = ConfigFileManager.getContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
		}
		return db;
	}

	/**
	 * Copia la base de datos del tracking en el almacenamiento externo, como
	 * BackUpDataBase.copiarDB hace con la base del core.
	 *
	 * @return la ruta de la copia, o null si no se pudo copiar
	 */
	public String copiarDBTrack() {
		File currentDB = new File(getDataBase().getPath());
		File backupDB = new File(Environment.getExternalStorageDirectory(), DATABASE_NAME + ".txt");
		String result = null;
		try {
			FileInputStream in = new FileInputStream(currentDB);
			FileOutputStream out;
			try {
				out = new FileOutputStream(backupDB);
			} catch (Exception e) {
				in.close();
				throw e;
			}
			FileUtil.copyFile(in, out);
			result = backupDB.getAbsolutePath();
			Log.i("TELVORO", "La base de datos del tracking se copio en " + result);
		} catch (Exception e) {
			Log.w("TELVORO", "No se pudo copiar la base de datos del tracking", e);
		}
		return result;
	}
}
