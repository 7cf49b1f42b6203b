/*
 * Turns perspective XML text into lookup tables for the form UI. The XML string is first cut into
 * element lists through DKXmlParser, in getXMLSimple and getXMLCompleto. Those lists are then read
 * into Hashtables keyed by position "1", "2", ..., whose values are either flat property tables or
 * DatosFormPanel objects. getCampoAMostrarPanel and getTiposNodos call each other to walk nested
 * Items, Field and Panel nodes, and each reader gets its flat properties from
 * getPropiedadesElement. The class keeps no instance fields, so its methods can be called in any
 * order.
 */
package ar.com.branonix.core.util;

import android.util.Log;

import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.data.DatosFormPanel;
import ar.com.branonix.core.xml.DKXmlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

public class DeKaUtilPerspectivas {
	private static boolean DEBUG = false;
	/**
	 * Node names are compared case-insensitively against XML element names. NODO_FIELD and
	 * NODO_PANEL are also the keys of the map built by getTiposNodos.
	 */
	public static String NODO_PANEL="Panel";
	public static String NODO_FIELD="Field";
	public static String NODO_ITEMS="Items";


	/**
	 * @return el nodo de perspectiva va a contener todo el xml con el nombre
	 *         pasado como parametro
	 */
	public Vector getXMLSimple(String valor, String nombreNodo) {

		// A plain substring test skips parsing when the tag name appears nowhere in the text,
		// although a match inside an attribute or text still triggers a parse. Returns null when
		// the name is absent or the encoding fails.
		if (valor.indexOf(nombreNodo) != -1) {
			InputStream isx;
			try {
				isx = new ByteArrayInputStream(valor.getBytes("UTF-8"));
				DKXmlParser parse = new DKXmlParser();
				return parse.getElementosPorNombreTag(isx, nombreNodo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(); 

			}

		}
		return null;
	}
	
	/**
	 * @return el nodo de perspectiva va a contener todo el xml con el nombre
	 *         pasado como parametro
	 */
	public Vector<Element> getXMLCompleto(String valor, String nombreNodo) {

		// Uses the same pre-check as getXMLSimple but returns the parser's getChildrenByName
		// result. Returns null when the name is absent or the encoding fails.
		if (valor.indexOf(nombreNodo) != -1) {
			InputStream isx;
			try {
				isx = new ByteArrayInputStream(valor.getBytes("UTF-8"));
				DKXmlParser parse = new DKXmlParser();
				
				
				return parse.getChildrenByName(isx, nombreNodo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace(); 
 				Log.e(DeKaUtilPerspectivas.class.getName()+".getXMLCompleto", e.getMessage());
				
			}

		}
		return null;
	}

	/**
	 * Junta los subnodos de los nodos Items (fields y panels) para insertar
	 * en la hastable que contiene datos de perspectiva
	 */
	public Hashtable<String, Vector<Element>> getTiposNodos(Vector<Element> elementtree) {
 		// Returns null rather than an empty map when no Items node has element children, so
 		// callers must check for null.
 		Hashtable<String, Vector<Element>> map = new Hashtable<String, Vector<Element>>();

		Vector<Element> vfield = new Vector<Element>();
		Vector<Element> vpanel = new Vector<Element>();

		/*
		 * recorre los elementos de perspectiva
		 */
		for (int j = 0; j < elementtree.size(); j++) {
			Element element = elementtree.elementAt(j);

			/*
			 * solo se tienen en cuenta los nodos Items
			 */
			if (element.getNodeName() != null && element.getNodeName().equalsIgnoreCase(NODO_ITEMS)) {
				/*
				 * recorre los nodos hijos para buscar los subnodos(panels y
				 * field) que estan dentro de items
				 */
				for (int i = 0; i < element.getChildNodes().getLength(); i++) {
					// Only Element children are kept, so text and whitespace nodes between tags
					// are skipped. Every element child, whatever its name, goes into vfield.
					// vpanel therefore stays empty and the result only ever holds the NODO_FIELD
					// key, so callers tell fields from panels by node name.
					if (element.getChildNodes().item(i) instanceof Element) {
						Element elem = (Element) element.getChildNodes().item(i);

						vfield.addElement(elem);
					}

				}

			}
		}
		if (vfield.size() == 0 && vpanel.size() == 0)
			map = null;
		else {
			if (vfield.size() != 0) {
				map.put(NODO_FIELD, vfield);
			}
			if (vpanel.size() != 0) {
				map.put(NODO_PANEL, vpanel);
			}
		}

		return map;
	}

	public Hashtable<String, Hashtable<String, String>> getCamposAMostrar(Vector<Element> elementtree) {
		// Keys are 1-based positions as strings: a list of three elements gives keys "1", "2" and
		// "3".
		Hashtable<String, Hashtable<String, String>> map = new Hashtable<String, Hashtable<String, String>>();

		int j = 0;
		for (j = 0; j < elementtree.size(); j++) {
			Element elementTemp = elementtree.elementAt(j);
			Hashtable<String, String> propiedades = getCamposAMostrar(elementTemp);
			map.put(String.valueOf(j + 1), propiedades);
		}

		return map;

	}

	public Hashtable<String, String> getCamposAMostrar(Element elementtree) {
		return getPropiedadesElement(elementtree);
	}

	/**
	 * Builds a flat name-to-value table from an element: first the text of children named
	 * DKDBConstantes.PERSPECTIVE_OPTIONTEXT, then every attribute. Attributes are written second,
	 * so an attribute with the same name replaces the child text.
	 */
	private Hashtable<String, String> getPropiedadesElement(Element element) {
		Hashtable<String, String> propiedades = new Hashtable<String, String>();
		int i = 0;

		for (i = 0; i < element.getChildNodes().getLength(); i++) {

			String valorNodo = null;

			String nombreNodo = element.getChildNodes().item(i).getNodeName();

			if (nombreNodo.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_OPTIONTEXT)) {
				if (element.getChildNodes().item(i).getChildNodes().getLength() > 0) {
					// Only the first child node's value is taken. When that node is an element its
					// value is null and no entry is added.
					valorNodo = element.getChildNodes().item(i).getChildNodes().item(0).getNodeValue();
					if (valorNodo != null)
						propiedades.put(nombreNodo, valorNodo);
				}

			}

		}

		for (i = 0; i < element.getAttributes().getLength(); i++) {
			String atribute = element.getAttributes().item(i).getNodeName();

			String value = element.getAttributes().item(i).getNodeValue();
			if (atribute.equalsIgnoreCase("name")) {

			}
			// Hashtable rejects null values, so a null attribute value is stored as an empty
			// string.
			if (value == null)
				value = "";

			propiedades.put(atribute, value);
		}

		return propiedades;
	}

	/**
	 * Devuelve las propiedades del elemento en la posicion indicada (empezando en 1).
	 * 
	 * @param elementtree
	 * @param nombre_elem
	 * @return
	 */

	public Hashtable getAtributosCamposHijos(Vector elementtree, String nombre_elem) {
		

		// nombre_elem is a 1-based position given as text. A non-numeric value throws
		// NumberFormatException, and a position outside 1..size throws from elementAt. An empty
		// vector returns null.
		int j = Integer.parseInt(nombre_elem);
		Hashtable<String, String> propiedadesElement=null;
		if (elementtree.size() > 0) {

			Element element = (Element) elementtree.elementAt(j - 1);

			propiedadesElement= getPropiedadesElement(element);

		} 
		
		return propiedadesElement;

	}

	public Hashtable<String, DatosFormPanel> getCamposAMostrarPanel(Vector<Element> elementtree) {
		Hashtable<String, DatosFormPanel> map_panles = new Hashtable<String, DatosFormPanel>();

		int k = 0;
		for (k = 0; k < elementtree.size(); k++) {

			Element elementTemp = elementtree.elementAt(k);

			
			
			DatosFormPanel dfp=getCampoAMostrarPanel(elementTemp);
			map_panles.put("" + (k + 1), dfp);

		}

		// An empty input list yields null instead of an empty map.
		if (map_panles.size()>0){
		}else{
			map_panles=null;
		}

		return map_panles;

	}

	
	
	public DatosFormPanel getCampoAMostrarPanel(Element elementtree) {		
		String idpanel = null;
		String render = null;

		// id and renderMode are looked up in the element's property table and stay null when
		// missing.
		Hashtable<String, String> hijos = getPropiedadesElement(elementtree);
		idpanel = hijos.get("id");
		render = hijos.get("renderMode");

	
		DatosFormPanel dfp = new DatosFormPanel();
		dfp.setId(idpanel);
		dfp.setRenderMode(render);

		for (int i = 0; i < elementtree.getChildNodes().getLength(); i++) {
			
			if (elementtree.getChildNodes().item(i) instanceof Element) {
				Element elem = (Element) elementtree.getChildNodes().item(i);
					
				if (elem.getNodeName().equalsIgnoreCase(NODO_ITEMS)) {
					Vector<Element> v = new Vector<Element>();
					v.addElement(elem);

					// The Items node is wrapped in a one-element vector so that getTiposNodos
					// collects its element children under NODO_FIELD.
					Hashtable<String, Vector<Element>> map = getTiposNodos(v);

					if (map != null) {
						Vector<Element> elementosTemp = map.get(NODO_FIELD);
						int j = 0;
						Hashtable tableHijos=new Hashtable();
						// Field and Panel children are numbered together from 1, so Field, Panel,
						// Field gives keys "1", "2" and "3". A Field becomes a property table, and
						// a Panel becomes a nested DatosFormPanel by recursion. Children with
						// other names get no number. Items_panel is cleared because nested panels
						// live in this same table. A later Items child replaces the table set by
						// an earlier one.
						for (Element element : elementosTemp) {
							
							
							
							
 							if (element.getNodeName() != null&& element.getNodeName().equalsIgnoreCase(NODO_FIELD)) {
								j++;
								 
								tableHijos.put(Integer.toString(j), getCamposAMostrar(element));
							}else{
								if (element.getNodeName() != null&& element.getNodeName().equalsIgnoreCase(NODO_PANEL)) {
									j++;
									 
									tableHijos.put(Integer.toString(j), getCampoAMostrarPanel(element));
								}
							}
						}
						dfp.setItems_field(tableHijos);
						dfp.setItems_panel(null);
					}

				} else {
					if (elem.getNodeName().equalsIgnoreCase("title")) {
						// Title and Header take only the value of their first child node.
						if (elem.getChildNodes().getLength()>0 && elem.getChildNodes().item(0)!=null)
							dfp.setTitulo(elem.getChildNodes().item(0).getNodeValue());	
					}else{
						if (elem.getNodeName().equalsIgnoreCase("Header")) {
							if (elem.getChildNodes().getLength()>0 && elem.getChildNodes().item(0)!=null)
								dfp.setEncabezado(elem.getChildNodes().item(0).getNodeValue());	
						}else{
							if (elem.getNodeName().equalsIgnoreCase("Footer")) {
								//FOOTER ESTE NO SALE
							}
						}

					}
				}
			}
		}

		return dfp;
	}
}
