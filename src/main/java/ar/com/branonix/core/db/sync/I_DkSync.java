/*
 * Callbacks through which a sync caller receives the result vector and progress text.
 */
package ar.com.branonix.core.db.sync;

import java.util.Vector;

public interface I_DkSync {

    public void respuestaSincronizarTablas(Vector vector);

    public void mostrarProgreso(String string);

}
