/*
 * Public entry point for printing. It passes default-printer settings through to
 * PrinterDataManager and sends print requests to a Printer subclass chosen at run time from the
 * printer code. Reflection failures are reported to the caller through the I_Printer callback as a
 * message key.
 */
package ar.com.branonix.core.print;

import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;

import java.util.Hashtable;

public class PrinterManager {
	private BluetoothAdapter bluetoothAdapter;
	
	/**
	 * Stores the shared Bluetooth adapter in a field and returns code-to-description pairs read
	 * from the resource.
	 */
	public Hashtable getSupportedPrinters() {
		PrinterDataManager pdm = new PrinterDataManager();
		bluetoothAdapter = (BluetoothAdapter) DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER");
		return pdm.getSupportedPrinters();
	}
	
	public void saveAsDefaultPrinter(String printerCode, String printerPort, String printerName) {
		PrinterDataManager pdm = new PrinterDataManager();
		pdm.saveAsDefaultPrinter(printerCode,printerPort, printerName);
	}
	
	public String getDefaultPrinter() {
		PrinterDataManager pdm = new PrinterDataManager();
		return pdm.getDefaultPrinter();
	}
	
	public String getDefaultPrinterPort() {
		PrinterDataManager pdm = new PrinterDataManager();
		return pdm.getDefaultPrinterPort();
	}
	
	public String getDefaultPrinterName() {
		PrinterDataManager pdm = new PrinterDataManager();
		return pdm.getDefaultPrinterName();
	}
	
	/**
	 * The class name is built from the code, e.g. "Citizen_cmp" gives
	 * ar.com.branonix.core.print.PrinterCitizen_cmp. That class needs a no-argument constructor.
	 */
	public void print(I_Printer client_obj, String printerCode, String printerPort, String entityName, Hashtable data) {
		try {
			// A null code makes concat throw before any callback is made.
			String clasename = "ar.com.branonix.core.print.Printer".concat(printerCode);
			Log.d("DKCORE","** instanciando clase->"+clasename);
			// newInstance checks access from this class, so a package-private subclass and
			// constructor, as in PrinterCitizen_cmp, can be reached from here.
			Printer p = (Printer) Class.forName(clasename).newInstance();
			p.print(client_obj, printerCode, printerPort, entityName, data);
		} catch (InstantiationException ex) {
			// All three reflection failures report the same key, error.printer.not_supported.
			client_obj.printerResponse("error.printer.not_supported");
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			client_obj.printerResponse("error.printer.not_supported");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			client_obj.printerResponse("error.printer.not_supported");
			ex.printStackTrace();
		}
	}
}
