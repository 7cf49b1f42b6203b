/*
 * Collects, in one shared instance, the exceptions raised per table and field, so callers can read
 * the accumulated list later.
 */
package ar.com.branonix.core.db.storage;

import ar.com.branonix.core.db.sync.DKDBConstantes;

import java.util.Hashtable;
import java.util.Vector;

public class LogDataBIT {

    static LogDataBIT instance=null;
    private Vector errores = new Vector();
    private LogDataBIT(){
    }

    public static LogDataBIT getInstance()
    {

        // Created lazily on the first call; nothing in this class ever clears the list.
        if (instance== null){
            instance = new LogDataBIT();
        }

        return instance;
    }



    public void setError(String tabla,String campo,Exception e)
    {
        // Each entry maps constant keys to the table name, the field name and the exception
        // itself.
        Hashtable ht= new Hashtable();
        ht.put(DKDBConstantes.XENTI_NOMBRE,tabla);
        ht.put( DKDBConstantes.ESTRUCTURA_NOMINT,campo);
        ht.put( DKDBConstantes.DKLOGSYNC,e);
        errores.addElement(ht);
    }

    /**
     * Returns the live list, not a copy, so the caller sees entries added later by setError.
     */
    public Vector getErrores()
    {
        return errores;
    }

}
