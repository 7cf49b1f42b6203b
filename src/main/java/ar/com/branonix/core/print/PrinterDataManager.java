/*
 * Reads the list of supported printers from a bundled XML resource. It also saves and reads the
 * default printer's code, port and name as three configuration records through ConfigDataManager.
 * Each value is kept under its own record name, so the three are written, deleted and read
 * separately.
 */
package ar.com.branonix.core.print;

import android.content.Context;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.data.DkConfiguracionBO;
import ar.com.branonix.core.db.sync.ConfigDataManager;
import ar.com.branonix.core.xml.DKXmlParser;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

class PrinterDataManager {
	private static final boolean DEBUG = true;
	private static final String TAG_PRINTER = "printer";
	private static final String TAG_PRINTER_ATT_CODE = "code";
	private static final String TAG_PRINTER_ATT_DESC = "desc";
	private static final String IMPRESORA_CODIGO = "IMPRESORA_CODIGO";
	private static final String IMPRESORA_PUERTO = "IMPRESORA_PUERTO";
	private static final String IMPRESORA_NOMBRE = "IMPRESORA_NOMBRE";
	
	private final String XML_FILE_NAME="supportedprinters.xml";
	/**
	 * Maps each printer element's code attribute to its desc attribute. Under DOM rules a missing
	 * attribute reads as an empty string, and a repeated code keeps the last description.
	 */
	protected Hashtable getSupportedPrinters() {
		Hashtable result = new Hashtable();
		Context c = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		InputStream ins = c.getResources().openRawResource(R.raw.supportedprinters);
		if(ins==null) {
			throw new IllegalStateException("El archivo "+XML_FILE_NAME + " no se encontro.");
		}
		DKXmlParser dkxml = new DKXmlParser();
		Vector printers = dkxml.getElementosPorNombreTag(ins, TAG_PRINTER);
		try {
			// Closed once parsing returns; a close error is only printed.
			ins.close();
		} catch (java.io.IOException e) {
			e.printStackTrace();
		}
		for (int i=0; i<printers.size();i++) {
			String code,desc;
			Element printer = (Element) printers.elementAt(i);
			code = printer.getAttribute(TAG_PRINTER_ATT_CODE);
			desc = printer.getAttribute(TAG_PRINTER_ATT_DESC);
			result.put(code, desc);
		}
		return result;
	}
	
	/**
	 * A non-blank code writes the code, then writes the port and the name only when each is
	 * non-blank, so a blank port or name leaves any earlier stored value in place. A null or blank
	 * code deletes all three records instead. Example: ("C1", "", "Front") stores code C1 and name
	 * Front and keeps the old port.
	 */
	protected void saveAsDefaultPrinter(String printerCode, String printerPort, String printerName) {
		//Utilizar el dkconfiguracionbo para grabar en bda la impresora por defecto.
		ConfigDataManager cdManager = new ConfigDataManager();
		if(printerCode!=null && printerCode.trim().length()>0) { 
			DkConfiguracionBO confBO = new DkConfiguracionBO();
			confBO.setName(IMPRESORA_CODIGO);
			confBO.setValor(printerCode);
			cdManager.guardarDatosEnDB(confBO);
			
			
			if (printerPort!=null && printerPort.trim().length()>0) {
				confBO = new DkConfiguracionBO();
				confBO.setName(IMPRESORA_PUERTO);
				confBO.setValor(printerPort);
				cdManager.guardarDatosEnDB(confBO);
			}
			
			if (printerName!=null && printerName.trim().length()>0) {
				confBO = new DkConfiguracionBO();
				confBO.setName(IMPRESORA_NOMBRE);
				confBO.setValor(printerName);
				cdManager.guardarDatosEnDB(confBO);
			}
			
		}else {
			cdManager.borrarData(IMPRESORA_CODIGO);
			cdManager.borrarData(IMPRESORA_PUERTO);
			cdManager.borrarData(IMPRESORA_NOMBRE);
		}
	}
	
	/**
	 * Returns an empty string when no record exists; the port and name getters below follow the
	 * same rule.
	 */
	protected String getDefaultPrinter() {
		String result = "";
		DkConfiguracionBO temp = new ConfigDataManager().getRegistroConfig(IMPRESORA_CODIGO);
		if(temp!=null) {
			result = temp.getValor();
		}		
		return result;
	}
	
	protected String getDefaultPrinterPort() {
		String result = "";
		DkConfiguracionBO temp = new ConfigDataManager().getRegistroConfig(IMPRESORA_PUERTO);
		if(temp!=null) {
			result = temp.getValor();
		}		
		return result;
	}
	
	protected String getDefaultPrinterName() {
		String result = "";
		DkConfiguracionBO temp = new ConfigDataManager().getRegistroConfig(IMPRESORA_NOMBRE);
		if(temp!=null) {
			result = temp.getValor();
		}		
		return result;
	}
}
