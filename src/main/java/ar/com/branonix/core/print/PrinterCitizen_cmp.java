/*
 * Formatter for the printer code Citizen_cmp, which PrinterManager builds by reflection. It
 * renders only the head element of the entity's template into CRLF-separated lines and queues the
 * result on the Impresora print thread, so print() returns before anything is sent.
 */
package ar.com.branonix.core.print;

import android.util.Log;

import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class PrinterCitizen_cmp extends Printer {
	private static final boolean DEBUG = true;
	PrinterCitizen_cmp() {
		Log.d("DKCORE", "*** PrinterCitizen_cmp construida *****");
		// An empty map keeps getTextoParaImprimir working when print() receives null data.
		setRecordData(new Hashtable());
	}

	@Override
	protected void print(I_Printer client_obj, String printerCode, String printerPort, String entityName,
			Hashtable data) {
		Log.d("DKCORE", "Imprimir en : impresora="+printerCode+" puerto="+printerPort);
		StringBuffer toPrint = new StringBuffer();
		
		if(data!=null) {
			setRecordData(data);
		}
		
		Element eHead = getTemplateHead(entityName);
		if(eHead!=null) { 
			for (int i=0;i<eHead.getChildNodes().getLength();i++) {
				try {
					Node e = eHead.getChildNodes().item(i);
					// An exception while rendering one child, such as an align element without a
					// type attribute, skips only that child.
					toPrint.append(analizarElemento(e));
				}catch (Exception e) {
					if(DEBUG)
						Log.d("DKCORE", "*** excepcion devolviendo elemento #:"+i+" "+e.getMessage());
				}
			}
			// The uuid slot is left null; Impresora uses only the port and the text when printing.
			Impresora.TareaPendiente tareaPendiente = new Impresora.TareaPendiente(printerPort, null, toPrint.toString());
			Impresora.getInstance().addTareaImprimir(tareaPendiente);
		}else {
			client_obj.printerResponse("error.printer.missing_template");
		}
	}
	
	/**
	 * An align element yields nothing, a print element yields its filled-in text plus CRLF, and a
	 * newline element yields CRLF. Any other node, including whitespace text nodes, yields an
	 * empty string.
	 */
	private String analizarElemento(Node e) {
		String result = "";
		if(e.getNodeName().equalsIgnoreCase("align")) {
			String type = e.getAttributes().getNamedItem("type").getNodeValue();
			Log.d("DKCORE", "***  elemento align encontrado ->"+e.getNodeName()+" type:"+type);
			result = "";
		}else
			if(e.getNodeName().equalsIgnoreCase("print")) {
				String font = "";
				if(e.getAttributes().getNamedItem("font")!=null) {
					font = e.getAttributes().getNamedItem("font").getNodeValue();
				}
				Log.d("DKCORE", "***  elemento print encontrado -> FONT:"+font+" SIZE:"+(e.getAttributes().getNamedItem("size")!=null ?e.getAttributes().getNamedItem("size").getNodeValue():"")+" imprimira:"+getTextoParaImprimir(e));
				result = getTextoParaImprimir(e)+"\r\n";
			}else
				if(e.getNodeName().equalsIgnoreCase("newline")) {
					Log.d("DKCORE", "***  elemento newline encontrado");
					result = "\r\n";
				}
		return result;
	}
}
