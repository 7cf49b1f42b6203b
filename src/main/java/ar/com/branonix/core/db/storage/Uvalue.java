/*
 * Hands out increasing numeric strings from one shared counter seeded with the current time in
 * milliseconds.
 */
package ar.com.branonix.core.db.storage;

import java.util.Date;

public class Uvalue {

    static Uvalue instance=null;
    long sequence = 0;
    private Uvalue()
    {
        sequence  = new Date().getTime();
    }

    public static  Uvalue getInstance() {

        if (instance == null) {
            instance = new Uvalue();
        }

        return instance;
    }

    public String getSequence()
    {
        // Post-increment returns the current value, then advances: seeded at 1000, calls return
        // "1000", then "1001".
        return "" + (sequence++);
    }
}
