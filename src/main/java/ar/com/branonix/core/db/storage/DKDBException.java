/*
 * Checked exception that carries its own message and wrapped cause; printStackTrace logs the
 * message under "DKCORE" and then prints the cause's trace.
 */
package ar.com.branonix.core.db.storage;

import android.util.Log;

public class DKDBException extends Exception{
    Exception ex=null;
    String  msj;
    public DKDBException(String msj,Exception ex){
        this.msj=msj;
        this.ex=ex;
    }
    @Override
    public void printStackTrace() {
        Log.d("DKCORE",getMessage());
        ex.printStackTrace();
    }

    @Override
    public String getMessage() {
        return msj;
    }
}
