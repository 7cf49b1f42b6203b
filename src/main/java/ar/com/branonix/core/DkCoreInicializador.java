/*
 * Fills the shared DkCoreContext with the location manager, the telephony manager and the default
 * Bluetooth adapter, then applies the ParcheVersionesViejas patches. Because addToContext keeps an
 * existing key, calling this again does not replace earlier entries.
 */
package ar.com.branonix.core;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import ar.com.branonix.core.db.storage.ParcheVersionesViejas;

public class DkCoreInicializador {

	private DkCoreInicializador(){	
	}
	
	public static void inicializar(Application app){
		//locationManager
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// No null check is needed here, because addToContext does not store a null value.
		DkCoreContext.getInstance().addToContext(DkCoreConstants.APP_CTX_LOCATIONMANAGER, locationManager);
		
		//telephony
		TelephonyManager tm = (TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm!=null)
			DkCoreContext.getInstance().addToContext(DkCoreConstants.APP_CTX_KEY_TELEPHONY_MANAGER, tm);
		
		//bluetooth
		DkCoreContext.getInstance().addToContext(DkCoreConstants.APP_CTX_KEY_BLUETOOTH_ADAPTER,BluetoothAdapter.getDefaultAdapter());
		
		//aplicamos parches para versiones viejas
		ParcheVersionesViejas parche = new ParcheVersionesViejas();
		// The patches run after the services are registered.
		parche.aplicarParches();
		
	}
	
}
