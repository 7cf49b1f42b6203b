package ar.com.zalnoro.lbs;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Valores compartidos por LBSManager, GPS y CellManager; los completa quien inicia el tracking.
 */
public class LBSConstantes {

	public static TelephonyManager telephonyManager;
	public static Context context;
	public static String LOG_TAG = "TELVORO";
}
