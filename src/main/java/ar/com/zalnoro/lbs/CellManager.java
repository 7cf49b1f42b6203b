package ar.com.zalnoro.lbs;

import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import ar.com.zalnoro.lbs.entity.CellBO;

import com.crashlytics.android.Crashlytics;

public class CellManager {
    private static CellManager instance;

    /**
     * Devuelve una instancia del servicio
     *
     * @return servicio de CELL
     */
    public static CellManager getInstance() {
        // Lazily created on first call; later calls return the same instance.
        if (instance == null) {
            instance = new CellManager();
        }
        return instance;
    }

    /**
     * Constructor privado ya que es un singleton.
     */
    private CellManager() {
    }

    /**
     * Devuelve el objeto de Celular representando con la info relacionado a la ubicación física de la antena actual.
     *
     * @return CellBO
     */
    public CellBO getCell() {
        // Returns null when TelephonyManager is missing or any step throws.
        CellBO result = null;
        if (LBSConstantes.telephonyManager != null) {
            try {
                TelephonyManager tm = LBSConstantes.telephonyManager;

                // On a network whose location is not GSM, this cast throws and the outer catch
                // returns null.
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();

                result = new CellBO();

                // ahora cargamos los datos de la celda
                //TODO poner los valores reales

                result.setARFCN(null);
                result.setBSIC(null);
                // Cell id and LAC are stored as decimal text of the raw int values.
                result.setCellId(String.valueOf(location.getCid()));
                result.setLAC(String.valueOf(location.getLac()));
                result.setRAS(null);
                result.setRSSI(null);

                String networkOperator = tm.getNetworkOperator();
                // Example: "31026" gives MCC "310" and MNC "26". A value shorter than 3 characters
                // throws from substring and the whole result becomes null.
                if (networkOperator != null && networkOperator.length() > 0) {
                    // si pueden ser numéricos - si no cae al excepción de abajo y se ignora el error
                    // a modo de prueba informamos los valores aunque éstos son convertidos nuevamente a string ya que saldrán de la app
                    try {
                        // Both parses only validate the text; MCC and MNC stay unset if either
                        // part is non-numeric.
                        Integer.parseInt(networkOperator.substring(0, 3)); // los primeros 3 digitos son el MCC (Mobile Country Code)
                        Integer.parseInt(networkOperator.substring(3)); // el resto son el MNC  (Mobile Network Code)
                        result.setMCC(networkOperator.substring(0, 3));
                        result.setMNC(networkOperator.substring(3));
                    } catch (NumberFormatException e) {
                        // ignorar error
                    }

                    tm.getNetworkType();
                }
            } catch (Exception e) {
                Log.e(LBSConstantes.LOG_TAG, e.getMessage(), e);
                Crashlytics.logException(e);
                result = null;
            }
        } else {
            Log.e(LBSConstantes.LOG_TAG, "****** no se puede tener acceso a TelephonyManager !!!!! ******");
        }

        return result;
    }

}
