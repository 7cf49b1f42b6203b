/*
 * Singleton entry point that starts each kind of sync with the token and login date of the current
 * Session. The full and simple syncs, and the forced single-record send, can run on the calling
 * thread or on a new thread, depending on otroThread. The send-only sync runs on the caller's
 * thread, and the single-record send always uses a worker thread that it waits for. Every public
 * method except sincronizacionCompleta locks the instance, so synchronous calls to them take
 * turns.
 */
package ar.com.branonix.core.db.sync;

import android.util.Log;

import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.util.Session;

import com.crashlytics.android.Crashlytics;

public class SyncManager {

    public enum TIPO_SYNC {COMPLETA, SIMPLE, SOLO_ENVIAR, REGISTRO, LIBRE}

    /**
     * Instancia singleton de SyncManager
     */
    private static SyncManager instance;

    private Thread syncSimple = null;

    private SyncManager() {

    }

    /**
     * The static lock means concurrent first calls create only one instance.
     */
    public static synchronized SyncManager getInstance() {
        if (instance == null)
            instance = new SyncManager();

        return instance;
    }

    public void sincronizacionCompleta(I_DkSync clientcaller, boolean otroThread) {
        CredencialesBO credbo = Session.getInstance().getCredencialesBO();
        Log.i("DKCORE", "***** syncTablesCompleta... intentando sincronizar tablas con el userToken ->");
        SyncTablesCompleta sh = new SyncTablesCompleta(credbo.getUsertoken(), clientcaller, credbo.getLogindate());

        // Before a full sync, a simple sync thread recorded here is stopped if it is still alive.
        // A failure to stop it is logged to Crashlytics, and the full sync goes ahead anyway.
        if (syncSimple != null && syncSimple.isAlive()) {
            try {
                syncSimple.stop();

            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.d("DKCORE", "No se pudo detener el thread de sincronizacion simple.", e);
            }
        }
        // With false, run() executes on the caller's thread and the sync finishes before this
        // method returns.
        if (otroThread)
            sh.start();
        else
            sh.run();
    }


    /**
     * The lock is held for the whole sync only when otroThread is false. With true, it is held
     * just long enough to start the thread.
     */
    public synchronized void sincronizacionSimple(I_DkSync clientcaller, boolean otroThread) {
        CredencialesBO credbo = Session.getInstance().getCredencialesBO();
        Log.i("DKCORE", "***** syncTablesCompleta... intentando sincronizar tablas con el userToken ->");

        SyncTables sh = new SyncTables(credbo.getUsertoken(), clientcaller, credbo.getLogindate());
        if (otroThread)
            sh.start();
        else
            sh.run();
    }


    public synchronized void sincronizacionSoloEnviar(I_DkSync clientcaller) {
        CredencialesBO credbo = Session.getInstance().getCredencialesBO();
        SyncTablasToServer sync = new SyncTablasToServer(clientcaller, credbo.getUsertoken());
        sync.enviarRegistrosDeTablas();
    }


    /**
     * Sends one record and returns the result string from SyncTablasToServer. The caller (DekaForm)
     * is on the UI thread, where Android refuses network calls, so the send runs on a worker thread
     * and this method waits for it.
     */
    public synchronized String sincronizacionRegistro(I_DkSync clientcaller, final String entidad, final String idRegistro) {
        CredencialesBO credbo = Session.getInstance().getCredencialesBO();
        final SyncTablasToServer sincro = new SyncTablasToServer(clientcaller, credbo.getUsertoken());

        // The one-element array carries the worker's result out of the anonymous class, and join
        // makes the written value visible here.
        final String[] resultadoSync = new String[1];
        Thread envio = new Thread() {
            @Override
            public void run() {
                resultadoSync[0] = sincro.enviarRegistrosDeTablas(entidad, idRegistro);
            }
        };
        envio.start();
        try {
            envio.join();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method returns at once, possibly with null
            // because the worker has not finished.
            Thread.currentThread().interrupt();
            Crashlytics.logException(e);
        }

        return resultadoSync[0];
    }

    /**
     * Credentials are read inside the task, so they are looked up when it runs. With otroThread
     * false, the send runs on the caller's thread.
     */
    public synchronized void forzarSincronizacionRegistro(final I_DkSync clientcaller, final String entidad, final String idRegistro, boolean otroThread) {
        Thread temp = new Thread() {
            @Override
            public void run() {
                CredencialesBO credbo = Session.getInstance().getCredencialesBO();
                SyncTablasToServer sincro = new SyncTablasToServer(clientcaller, credbo.getUsertoken());

                sincro.forzarEnviarRegistrosDeTablas(entidad, idRegistro);
            }
        };

        if (otroThread)
            temp.start();
        else
            temp.run();

    }
}
