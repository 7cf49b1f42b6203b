/*
 * Handles a broadcast by starting TrackingService and then opening ActasMainScreen, so both the
 * tracking service and the main menu come up from the same event.
 */
package ar.com.branonix.actas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.telvoro.service.TrackingService;

public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.w("TELVORO", "BootReceiver iniciando");
		 Intent trackingIntent = new Intent(context, TrackingService.class);
		 context.startService(trackingIntent);
		Log.w("TELVORO", "BootReceiver finalizo");
		Log.d("DKCORE", "Sistema Operativo iniciado");
		Intent uiIntent = new Intent(context, ActasMainScreen.class);
		// A receiver has no activity task of its own, so Android requires FLAG_ACTIVITY_NEW_TASK
		// to start an activity from this context.
		uiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(uiIntent);
	}

}
