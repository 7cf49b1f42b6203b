/*
 * Base for printer-specific formatters that turn XML print templates plus record data into
 * printable text. A template comes from the entity's print perspective in the structure store, or
 * from a bundled test resource when no entity is given. The head, detail or footer element is then
 * picked from it by tag name. Subclasses implement print() and set the record data before calling
 * getTextoParaImprimir(), which fills the placeholders in a node's text attribute from that data.
 */
package ar.com.branonix.core.print;

import android.content.Context;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.xml.DKXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class Printer {
	private static final boolean DEBUG = true;
	private Hashtable recordData;
	
	/**
	 * Returns null when the entity has no print perspective or the template has no element with
	 * that tag. Each call reads and parses the template again.
	 */
	private Element getTemplateElement(String entityName, String componente) {
		Element result = null;
		if(DEBUG)
			Log.d("DKCORE", "*** intentando abrrir el printer template de la entidad ->"+entityName);
		InputStream ins = null;
		if(entityName!=null) {
			Hashtable perspectiva = new DkStructureManager().getPerspectiva(entityName, DKDBConstantes.PERSPECTIVE_TYPE_PRINT);
			if(perspectiva!=null) {
				// The perspective definition string is the template XML; getBytes() encodes it
				// with the platform default charset.
				ins = new ByteArrayInputStream(((String)perspectiva.get(DKDBConstantes.PERSPECTIVE_DEFINITION)).getBytes());							
			}
		}else {
			Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
			ins = context.getResources().openRawResource(R.raw.printertemplate_test);
		}
		if(ins!=null) {
			result = getTemplateElement(ins, componente);
		}else
			if(DEBUG)
				Log.d("DKCORE", "*** NO SE PUDO ABRIR PRINTER TEMPLATE de la entidad ->"+entityName);
		return result;
	}
	
	private Element getTemplateElement(InputStream template, String componente) {
		Element result = null;
		DKXmlParser dkxml = new DKXmlParser();
		Vector<Element> vector = dkxml.getElementosPorNombreTag(template, componente);
		if(vector!=null && vector.size()>0) {
			// Only the first matching element is used; later elements with the same tag are
			// ignored.
			result = vector.elementAt(0);
		}
		return result;
	}
	
	protected Element getTemplateHead(String entityName) {
		return getTemplateElement(entityName, "head");
	}
	
	protected Element getTemplateDetail(String entityName) {
		return getTemplateElement(entityName, "detail");
	}
	
	protected Element getTemplateFooter(String entityName) {
		return getTemplateElement(entityName, "footer");
	}

	protected abstract void print(I_Printer client_obj, String printerCode, String printerPort, String entityName,Hashtable data);
	
	protected Hashtable getRecordData() {
		return recordData;
	}

	protected void setRecordData(Hashtable recordData) {
		this.recordData = recordData;
	}
	
	/**
	 * Reads the text attribute and numbers the node's field children {0}, {1} and so on in
	 * document order; a field without text is logged and skipped without using up a number. A
	 * field value of the form tabla:campo reads the nested Hashtable stored under tabla, otherwise
	 * the top-level key is used, and a missing key gives an empty string. Example: text "Total
	 * {0}" with field items:total and data {items={total=10}} yields "Total 10".
	 */
	protected String getTextoParaImprimir(Node e) {
		String result = e.getAttributes().getNamedItem("text").getNodeValue();
		int key = 0;
		if(e.getChildNodes().getLength()>0) {
			Hashtable valores = new Hashtable();
			for (int i=0;i<e.getChildNodes().getLength();i++) {
				try {
					Node field = e.getChildNodes().item(i);
					if(field.getNodeName().equalsIgnoreCase("field")) {
						valores.put("{"+key+"}", field.getFirstChild().getNodeValue());
						key++;
					}
				}catch (Exception ex) {
					if(DEBUG)
						Log.d("DKCORE", "WARN : "+ex.toString());
				}
			}
			
			Enumeration keys = valores.keys();
			while (keys.hasMoreElements()) {
				String key1 = (String)keys.nextElement();
				String campo = (String) valores.get(key1);
				String reemplazo = "";
				String recordDataKey ;
				// "tabla:campo" toma el valor de la tabla hija
				if(campo.indexOf(":")>0)
				{
					recordDataKey = campo.substring(0,campo.indexOf(":"));
				}
				else
				{
					recordDataKey = campo;
				}
				
				if(getRecordData().containsKey(recordDataKey.trim()))
				{
					if(campo.indexOf(":")>0)
					{
						String tablahija = recordDataKey.trim();
						// The part after the colon is not trimmed, unlike the table name.
						String keyHija = campo.substring(campo.indexOf(":")+1);
						Hashtable hija = (Hashtable) getRecordData().get(tablahija);
						try {
							if(hija!=null && hija.containsKey(keyHija))
							{
								reemplazo = (String)hija.get(keyHija);
							}
							else
							{
								reemplazo = "";
							}
						}catch(Exception e2)
						{
							reemplazo = "";
						}
					}
					else
					{
						reemplazo  = (String)getRecordData().get(recordDataKey.trim());
					}
				}
				// Only the first occurrence of each placeholder is replaced, and a placeholder
				// with no matching field stays in the text.
				if(result.indexOf(key1)>=0) {
					result = result.substring(0,result.indexOf(key1))+reemplazo+result.substring(result.indexOf(key1)+key1.length());
				}
			}
		}
		return result;
	}
}
