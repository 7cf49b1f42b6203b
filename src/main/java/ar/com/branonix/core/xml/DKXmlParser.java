package ar.com.branonix.core.xml;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Wraps DOM parsing. Parse failures are logged and come back as null instead of being thrown.
 */
public class DKXmlParser {

	/**
	 * Devuelve los hijos en un vector
	 * 
	 * @param is stream con el XML
	 * @param nodonombre nombre del nodo
	 * @return vector con los elementos encontrados
	 */
	public Vector<Element> getChildrenByName(InputStream is, String nodonombre) {
		return getHijosPorNombreTag(is, nodonombre);
	}

	/**
	 * Devuelve el primer elemento con el nombre ingresado; el atributo no se
	 * tiene en cuenta
	 * 
	 * @param is stream con el XML
	 * @param nodonombre nombre del nodo
	 * @param attrnombre nombre del atributo
	 * @param attrvalue valor del atributo
	 * @return el primer elemento encontrado
	 */
	public Element getElementByNameAndProperty(InputStream is,
			String nodonombre, String attrnombre, String attrvalue) {
		Element elemento = null;
		Vector<Element> result = getElementosPorNombreTag(is, nodonombre);
		if (result != null && !result.isEmpty() && result.elementAt(0) != null) {
			elemento = result.elementAt(0);
		}
		return elemento;
	}

	/**
	 * Segun el stream XML ingresado devuelve un obj document
	 * 
	 * @param inputStream stream con el XML
	 * @return el documento, o null si no se pudo parsear
	 */
	public Document procesarDocumento(InputStream inputStream) {
		DocumentBuilderFactory dbf;

		dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringElementContentWhitespace(true);
		// no resolver entidades externas; si el parser no soporta las
		// features se sigue con su configuracion por defecto
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}

		Document result = null;
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The stream is read here but not closed; the caller keeps ownership of it.
			result = db.parse(inputStream);
		} catch (ParserConfigurationException pce) {
			Log.e("DKCORE", "WARN : Al tratar de parsear el XML. "
					+ pce.toString());
		} catch (SAXException se) {
			Log.e("DKCORE", "WARN : Al tratar de parsear el XML. "
					+ se.toString());
		} catch (IOException ioe) {
			Log.e("DKCORE", "WARN : Al tratar de parsear el XML. "
					+ ioe.toString());
		}
		return result;
	}

	/**
	 * Segun un XML en forma de stream y el nombre del nodo devuelve la lista de
	 * elementos con ese nombre
	 * 
	 * @param inputStream stream con el XML
	 * @param nombre nombre del nodo
	 * @return vector con los elementos, o null si no se pudo parsear
	 */
	public Vector<Element> getElementosPorNombreTag(InputStream inputStream,
			String nombre) {
		Document doc = procesarDocumento(inputStream);
		return getElementosPorNombreTag(doc, nombre);
	}

	/**
	 * Dado un documento ya "procesado" devuelve una lista con los elementos
	 * que tienen el nombre indicado
	 * 
	 * @param doc documento procesado
	 * @param nombre nombre del nodo
	 * @return vector con los elementos, o null si el documento es null
	 */
	public Vector<Element> getElementosPorNombreTag(Document doc,
			String nombre) {
		NodeList listaNodos;
		Vector<Element> result = null;
		if (doc != null) {
			// Matches are found at any depth in document order, including nested elements with the
			// same name. No match gives an empty vector, not null.
			listaNodos = doc.getElementsByTagName(nombre);
			if (listaNodos != null) {
				result = new Vector<Element>();
				for (int i = 0; i < listaNodos.getLength(); i++) {
					// getElementsByTagName returns only Element nodes, so the cast holds.
					Element elementTemp = (Element) listaNodos.item(i);
					result.addElement(elementTemp);
				}
			}
		}
		return result;
	}

	/**
	 * Devuelve, dentro de un InputStream, los elementos con el nombre indicado
	 * cuyo padre se llama igual que el padre del primero encontrado
	 * 
	 * @param inputStream stream con el XML
	 * @param nombre nombre del nodo
	 * @return vector con los elementos, o null si no se pudo parsear
	 */
	public Vector<Element> getHijosPorNombreTag(InputStream inputStream,
			String nombre) {
		NodeList listaNodos;
		Vector<Element> result = null;
		Document doc = procesarDocumento(inputStream);
		if (doc != null) {
			listaNodos = doc.getElementsByTagName(nombre);
			// This is replaced at i == 0 before any comparison happens.
			String nombre_parent = "";

			if (listaNodos != null) {
				result = new Vector<Element>();
				for (int i = 0; i < listaNodos.getLength(); i++) {
					Element elementTemp = (Element) listaNodos.item(i);
					// The first match fixes the parent name, and later matches are kept only when
					// their parent has the same name, ignoring case. With
					// <A><X/></A><B><X/></B><A><X/></A>, the first and third X are kept.
					if (i == 0) {
						nombre_parent = elementTemp.getParentNode()
								.getNodeName();
						result.addElement(elementTemp);
					} else {
						if (nombre_parent.equalsIgnoreCase(elementTemp
								.getParentNode().getNodeName())) {
							result.addElement(elementTemp);
						}
					}
				}
			}

		}
		return result;
	}
}
