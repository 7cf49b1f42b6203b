/*
 * Timer task that starts a simple sync on each tick unless DEMO mode is on. Both callbacks do
 * nothing, since no caller is passed to the sync.
 */
package ar.com.branonix.core.db.sync;

import ar.com.branonix.core.DkCoreConstants;

import java.util.TimerTask;
import java.util.Vector;

public class SyncAutomaticTask extends TimerTask implements I_DkSync {


    String userToken = "";

    public SyncAutomaticTask(String userToken) {
        this.userToken = userToken;
    }

    @Override
    public void run() {
        if (!DkCoreConstants.DEMO) {
            // The false argument runs the sync on the Timer thread, and with fixed-delay
            // scheduling the next run waits until this one returns.
            SyncManager.getInstance().sincronizacionSimple(null, false);
        }
    }

    @Override
    public void respuestaSincronizarTablas(Vector vector) {

    }

    @Override
    public void mostrarProgreso(String string) {

    }

}
