/*
 * Starts TrackingService whenever this receiver gets a broadcast, whatever its action, logging
 * before and after the start request.
 */
package ar.com.branonix.actas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ar.com.telvoro.service.TrackingService;

public class BootTrackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.w("TELVORO", "BootReceiver iniciando");
		 Intent serviceIntent = new Intent(context, TrackingService.class);
		 context.startService(serviceIntent);
		Log.w("TELVORO", "BootReceiver finalizo");
	}

}
