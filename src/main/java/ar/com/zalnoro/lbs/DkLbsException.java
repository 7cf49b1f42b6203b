/*
 * Checked exception that carries only a message, which is passed on to Exception.
 */
package ar.com.zalnoro.lbs;

public class DkLbsException extends Exception {
    public DkLbsException(String message) {
        super(message);
    }
}
