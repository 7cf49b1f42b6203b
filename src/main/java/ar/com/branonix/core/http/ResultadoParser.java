/*
 * Turns an XML reply into a Resultado using DOM. The constructor parses the stream once and keeps
 * the Document, and getResultado then walks the root's direct child elements, copying the ones it
 * knows by name. A parse failure in the constructor is only logged, so the error shows up later,
 * when getResultado finds no document and throws.
 */
package ar.com.branonix.core.http;

import android.util.Log;

import ar.com.branonix.core.util.HttpUtils;
import ar.com.branonix.core.util.XMLHelper;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResultadoParser {

	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document document = null;

	public ResultadoParser(InputStream is) {

		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.parse(is);
		} catch (Throwable ex) {
			Log.i("DKCORE", ex.getMessage());
		}

	}

	public Resultado getResultado() throws Exception {

		Resultado result = new Resultado();

		if (document == null) {
			throw new Exception("No se pudo interpretar la respuesta XML");
		}
		Element rootNode = document.getDocumentElement();
		rootNode.normalize();
		NodeList hijos = rootNode.getChildNodes();
		// Only direct children of the root are read: unknown names are skipped, a repeated element
		// overwrites the earlier one, and an absent element leaves its field null.
		for (int m = 0; m < hijos.getLength(); m++) {

			Node nodo = hijos.item(m);
			if (nodo.getNodeType() == Element.ELEMENT_NODE) {
				if (nodo.getNodeName().equals("resultCode")) {
					result.setCode(nodo.getFirstChild().getNodeValue() != null ? nodo.getFirstChild().getNodeValue() : "");
				} else if (nodo.getNodeName().equals("value")) {
					// A missing or empty value, or one that URL-decodes to an empty string, is
					// stored as "*", so once the element exists valor is never null or empty.
					if ((nodo.getFirstChild() != null) && ((nodo.getFirstChild().getNodeValue() != null) && (!nodo.getFirstChild().getNodeValue().equals("")))) {
						result.setValor(HttpUtils.URLdecode(nodo.getFirstChild().getNodeValue()));
						if (result.getValor().equals("")) {
							result.setValor("*");
						}

					} else {
						result.setValor("*");
					}
				} else if (nodo.getNodeName().equals("isCompressed")) {
					result.setCompress_flag(nodo.getFirstChild().getNodeValue() != null ? nodo.getFirstChild().getNodeValue() : "");
				} else if (nodo.getNodeName().equals("resultSize")) {
					result.setResult_size(nodo.getFirstChild().getNodeValue() != null ? nodo.getFirstChild().getNodeValue() : "");
				} else if (nodo.getNodeName().equals("domain")) {
					// domain and lastUpdatedDateData are checked for a child first, so an empty
					// element leaves the field null instead of setting it.
					if (nodo.getFirstChild() != null) {
						result.setMasInfo(nodo.getFirstChild().getNodeValue() != null ? nodo.getFirstChild().getNodeValue() : "");
					}
				} else if (nodo.getNodeName().equals("lastUpdatedDateData")) {
					if (nodo.getFirstChild() != null) {
						result.setLastUpdatedDateDate(nodo.getFirstChild().getNodeValue() != null ? nodo.getFirstChild().getNodeValue() : "");
					}
				} 

			}
		}

		return result;

	}

	/**
	 * Serializes the document through XMLHelper only to log it; nothing is returned.
	 */
	public static void getStringFromNode(Document doc) throws IOException {
		XMLHelper xh = new XMLHelper();
		String xml = xh.serializeDocument(doc);

		Log.i("DKCORE", "RESPUESTA XML->" + xml);

	}

}
