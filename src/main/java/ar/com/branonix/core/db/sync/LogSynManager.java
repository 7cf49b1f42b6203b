/*
 * Records one sync event per entity and type in DKLOGSYNC, replacing a matching earlier entry.
 * writeLog builds a filter from the entity, the type and the error and description when they are
 * given, and deletes the first row that matches. It then adds a timestamp and a new local id from
 * Uvalue and inserts the row. Database failures are only logged, so callers never see them.
 */
package ar.com.branonix.core.db.sync;

import android.util.Log;

import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.Uvalue;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.util.BitConverter;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class LogSynManager {
    /**
     * Guarda una entrada en DKLOGSYNC, reemplazando la entrada igual que ya exista.
     */
    public static void writeLog(String tabla, String type, String error, String descripcion) {
        DKCrudRealManager dkcrm = new DKCrudRealManager();
        Hashtable<String, String> t = new Hashtable<String, String>();
        t.put(DKDBConstantes.DKLOGSYNC_XENTIDAD, tabla);
        t.put(DKDBConstantes.DKLOGSYNC_TYPE, type);

        Vector<Hashtable<String, String>> v = null;
        if (error != null)
            t.put(DKDBConstantes.DKLOGSYNC_ERROR, error);
        if (descripcion != null)
            t.put(DKDBConstantes.DKLOGSYNC_DESCRIPCION, descripcion);
        try {
            // The filter ANDs together only the fields that are set. A null error or description
            // is left out and so matches any value.
            v = dkcrm.findAllByTableFilter(DKDBConstantes.DKLOGSYNC, t, DKDBConstantes.OPERADOR_AND, false);
            if ((v != null) && (v.size() > 0)) {
                // Only the first match is deleted, so older duplicates stay in the table.
                new CommonsDB().deleteRow(DKDBConstantes.DKLOGSYNC, DKDBConstantes.ID_ROW_LOCAL.toLowerCase(), v.elementAt(0).get(DKDBConstantes.ID_ROW_LOCAL));
            }
        } catch (DKDBException ex) {
            ex.printStackTrace();
            Log.e("DKCORE", "error creando sql insert en DKLOGSYNC");
        }

        // The timestamp is added after the lookup so that it does not take part in matching.
        t.put(DKDBConstantes.DKLOGSYNC_FECHA, BitConverter.convertDateToWSString(new Date(System.currentTimeMillis())));
        t.put(DKDBConstantes.ID_ROW_LOCAL, Uvalue.getInstance().getSequence());
        try {

            // The insert is attempted even if the lookup or the delete failed.
            dkcrm.insertRowTabla(DKDBConstantes.DKLOGSYNC, t, false);
        } catch (DKDBException ex) {
            ex.printStackTrace();
            Log.e("DKCORE", "error guardando sql insert en DKLOGSYNC");
        }
    }

}
