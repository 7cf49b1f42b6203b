/*
 * Holds one Timer that runs automatic syncs periodically. start reads the SYNC_EACH_MINUTES
 * semiconstant, cancels any earlier Timer, and schedules a SyncAutomaticTask to run now and then
 * every N minutes. Calling start again replaces the schedule instead of adding to it.
 */
package ar.com.branonix.core.db.sync;

import android.util.Log;

import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;

import com.crashlytics.android.Crashlytics;

import java.util.Date;
import java.util.Timer;

public class SyncModoAutomatico {

    private static SyncModoAutomatico instance = null;

    private Timer engineRefresh;

    private boolean iniciado = false;
    private String tiempoSincronizacion = null;


    private SyncModoAutomatico() {
    }

    public static SyncModoAutomatico getImstance() {
        if (instance == null) {
            instance = new SyncModoAutomatico();
        }
        return instance;
    }


    public void start(String midletName, CredencialesBO cBO) {

        // Without credentials nothing is scheduled. Any exception from scheduling is logged and
        // reported, not thrown.
        if (cBO != null) {
            try {
                programarTareaSincAlServidor(cBO.getUsertoken());
            } catch (Exception e) {
                Log.e("DKCORE", e.getMessage());
                Crashlytics.logException(e);
            }
        }
    }

    private void programarTareaSincAlServidor(String userToken) {

        SemiConsBO se = new DkSemiconstManager().getSemiContsBO("SYNC_EACH_MINUTES");
        // When the setting is missing, the existing timer is left running unchanged.
        if ((se != null) && (se.getValor() != null)) {
            // A non-numeric value throws NumberFormatException, which start catches.
            int minutes = Integer.parseInt(se.getValor());
            if (engineRefresh != null) {
                engineRefresh.cancel();
            }
            engineRefresh = new Timer();
            SyncAutomaticTask te = new SyncAutomaticTask(userToken);
            // The period is in milliseconds: "15" gives 1000 * 60 * 15 = 900000.
            engineRefresh.schedule(te, new Date(), 1000 * 60 * minutes);
            tiempoSincronizacion = se.getValor();
        }


    }
}
