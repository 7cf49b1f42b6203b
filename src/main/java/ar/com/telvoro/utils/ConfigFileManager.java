package ar.com.telvoro.utils;

import android.content.Context;

/**
 * Guarda el contexto de la aplicacion para el tracking y los valores de configuracion propios
 * (clave/valor, p. ej. "IMEI") en el archivo de preferencias CONFIG_FILE. Los miembros son
 * estaticos; tambien se usan a traves de getInstance().
 */
public class ConfigFileManager {

	public static final String CONFIG_FILE = "TELVORO_CONFIG";

	private static ConfigFileManager instance;
	private static Context context;

	public static ConfigFileManager getInstance() {
		if (instance == null) {
			instance = new ConfigFileManager();
		}
		return instance;
	}

	public static void setContext(Context ctx) {
		context = ctx;
	}

	public static Context getContext() {
		return context;
	}

	public static void addAppConfig(Context ctx, String clave, String valor) {
		ctx.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit().putString(clave, valor).commit();
	}
}
