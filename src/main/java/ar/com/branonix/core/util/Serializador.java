/*
 * Writes one Serializable object to a file with Java object serialization and reads one back as a
 * generic type. Both directions log the path before and after, and any exception is logged and
 * swallowed rather than thrown.
 */
package ar.com.branonix.core.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Serializador {

    /**
     * Creates or truncates filePath. On any failure, such as a path that can't be written or a
     * field that isn't serializable, the method still returns normally after logging.
     */
    public static void serializacion(Serializable objeto, File filePath) {
        Log.d("DKCORE", "Serializacion : " + filePath.getAbsolutePath());
        try (FileOutputStream fileOut = new FileOutputStream(filePath);
             ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
            out.writeObject(objeto);
            out.close();
            fileOut.close();
            Log.d("DKCORE", "Searilizacion completa : " + filePath.getAbsolutePath());
        } catch (Exception ex) {
            Log.e("DKCORE", ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when reading fails. The cast to T is unchecked, so a wrong stored type shows up
     * as a ClassCastException only where the caller assigns or uses the result.
     */
    private <T> T Deserializacion(File filePath) {
        Log.d("DKCORE", "DESSerializacion : " + filePath.getAbsolutePath());
        T objeto = null;
        try (FileInputStream fileIn = new FileInputStream(filePath);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            objeto = (T) in.readObject();
            in.close();
            fileIn.close();
            Log.d("DKCORE", "Desearilizacion completa : " + filePath.getAbsolutePath());
        } catch (Exception ex) {
            Log.e("DKCORE", ex.getMessage(), ex);
        }
        return objeto;
    }

}
