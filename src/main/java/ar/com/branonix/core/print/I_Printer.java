/*
 * Callback the printing classes use to report error message keys to their caller.
 */
package ar.com.branonix.core.print;

public interface I_Printer {
	public void printerResponse(String message);
}
