/*
 * Reads the device's network state through Android's ConnectivityManager, taken on each call from
 * the Context that DkCoreContext holds under "APP_CONTEXT", which must be registered before any
 * method runs. getService gives the active network's subtype name, isServiceEDGE and isService3G
 * split an active mobile link at subtype 2, and hayConexionDatos looks for any network in the
 * connected state. Nothing is cached between calls.
 */
package ar.com.branonix.core.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ar.com.branonix.core.DkCoreContext;

public class NetworkUtil {

	public static String getService() {
		Context context= (Context)DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the result is an empty string, never null.
		if (netInfo == null) {
			return "";
		}
		
		@SuppressWarnings("unused")
		int tipo  = netInfo.getType();

		@SuppressWarnings("unused")
		int subtipo  = netInfo.getSubtype();
		
		return netInfo.getSubtypeName();
	}
	
	public static boolean isServiceEDGE() {
			boolean isEDGE = false;
			Context context= (Context)DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				return false;
			}
			
			int tipo  = netInfo.getType();
			int subtipo  = netInfo.getSubtype();
		
			// Type 0 is the mobile type, and subtypes 0 to 2 (unknown, GPRS, EDGE) count as EDGE,
			// so a Wi-Fi link returns false both here and in isService3G.
			if ((tipo == 0) && (subtipo <=2))
			{
				isEDGE = true;
			}
			return isEDGE;
	}

	
	public static boolean isService3G() {
		boolean is3G = false;
			Context context= (Context)DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo == null) {
				return false;
			}

			int tipo  = netInfo.getType();
			int subtipo  = netInfo.getSubtype();
			
			// Every mobile subtype above 2 counts, so UMTS (3) and also LTE (13) return true.
			if ((tipo == 0) && (subtipo > 2))
			{
				is3G = true;
			}
		
		return is3G;
	}


	public static boolean hayConexionDatos() {
		boolean hayConexionDatos = false;
        Context context= (Context)DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo[] redes = conMan.getAllNetworkInfo(); 
		// The loop does not stop early, and one connected network of any type, Wi-Fi included,
		// makes the result true.
		for (int i = 0; i < redes.length; i++)
		{
			if(redes[i].getState() == NetworkInfo.State.CONNECTED)
			{
				hayConexionDatos = true;
			}
		}
		return hayConexionDatos;
	}
}
