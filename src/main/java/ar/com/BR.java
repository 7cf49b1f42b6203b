/*
 * Declares three integer constants, valued 0, 1 and 2.
 */
package ar.com;

public class BR {
    public static final int _all = 0;
    public static final int eventHandler = 1;
    public static final int notificacion = 2;
}
