/*
 * Catches push broadcasts and starts the tracking service for RECEIVE actions. It then forwards
 * every intent, explicitly addressed to MyGCMIntentService, through startWakefulService so that a
 * wake lock is held until the service completes it.
 */
package ar.com.pelsarel.claroforms;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import ar.com.branonix.core.tracking.ManagerTrackService;

public class MyWakefulBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Any failure here, including a null action, is caught and logged, so forwarding still
        // happens.
        try {
            if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")){
                iniciaServicioTracking(context);
            }
        }catch (Exception e) {
            Log.d("Error", "error en C2DM" + e.toString());
        }

        Log.d("DKCORE", "INICIO MyWakefulBroadcastReceiver");
        // Explicitly specify that MyGCMIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                MyGCMIntentService.class.getName());

        // Same value as Intent.FLAG_INCLUDE_STOPPED_PACKAGES.
        final int FLAG_INCLUDE_STOPPED_PACKAGES = 0x00000020; // 32

        // setComponent makes the intent explicit, so only this package's service receives it.
        startWakefulService(context, (intent.setComponent(comp)).addFlags(FLAG_INCLUDE_STOPPED_PACKAGES));
        setResultCode(Activity.RESULT_OK);

        Log.d("DKCORE", "FIN MyWakefulBroadcastReceiver");
    }
    /**
     * Tracking start errors are logged, never propagated.
     */
    private void iniciaServicioTracking(Context context) {
        try {
            ManagerTrackService.getInstance(context).iniciarService(context);
        } catch (Exception e) {
            Log.d("DKCORE", " iniciar: WARN : Problemas al intentar iniciar el servicio de tracking : " + e.toString());
        }
    }

}
