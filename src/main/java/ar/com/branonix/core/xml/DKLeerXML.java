package ar.com.branonix.core.xml;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Turns XML into a Vector with one Hashtable per matched element, keyed by its child element
 * names. It can parse per call from a string or stream, or reuse the document kept by
 * prepararDocument.
 */
public class DKLeerXML {
	
	private static boolean DEBUG = true;
	private DKXmlParser dkparser = new DKXmlParser();
	private Document document;
	
	public void prepararDocument(String xml) throws IOException{
		// If parsing fails the stored document becomes null, and getXML(String) then returns null.
		InputStream im = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		 //Proceso el documento y lo guardo aca.
		this.document =  dkparser.procesarDocumento(im);
	}
	
	public void liberarDocument(){
		Log.d("DKCORE","LIBERAR DOCUMENTO");
		// After this, getXML(String) returns null until prepararDocument is called again.
		this.document=null;
	}

	/**
	 * The result holds the vector under the key "vector" only when matches were found. Otherwise
	 * the table is empty. The error vector is not touched.
	 */
	public Hashtable getXML(String nodoABuscar ,Vector error) throws IOException {
		Hashtable datos = new Hashtable();
		Vector<Hashtable<String,String>> temp = getXML(nodoABuscar);
			if(temp!=null){
				datos.put("vector",temp);
			}
			

		return datos;
	}
	
	public Hashtable getXML(String xml,String nodoABuscar ,Vector error) throws IOException {
		
		 //Preparo el XML para enviarlo
		 InputStream im = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		 Log.i("DKCORE"," getxml NODO BUSCADO "+nodoABuscar);
		 Hashtable datos = new Hashtable();
		Vector<Hashtable<String, String>> toret = getXML(im, nodoABuscar);
	
			
	
					
			if(toret!=null){
				datos.put("vector",toret);
			}
		
		
		return datos;
	}
	
	
	/**
	 * Devuelve el XML en forma de una tabla con hashtables
	 * @param inputStream Stream de entrada al parser de XML
	 * @param nodoABuscar nodo a buscar (ej.: TECNICOS)
	 * @return Vector de Hashtables con KEY=valor del campo, VALUE contenido del campo
	 * si no se encontro ningun elemento devuelve null
	 * @throws IOException
	 */
	public Vector<Hashtable<String,String>> getXML(InputStream inputStream
													,String nodoABuscar ) throws IOException{

		
		 Vector<Element> elementtree = dkparser.getElementosPorNombreTag(inputStream, nodoABuscar);
		
		 return getXML(elementtree,nodoABuscar);

		
	}


	/**
	 * Devuelve el XML en forma de una tabla con hashtables, usando el documento
	 * ya preparado con prepararDocument
	 * @param nodoABuscar nodo a buscar (ej.: TECNICOS)
	 * @return Vector de Hashtables con KEY=valor del campo, VALUE contenido del campo
	 * si no se encontro ningun elemento devuelve null
	 * @throws IOException
	 */
	public Vector<Hashtable<String,String>> getXML(String nodoABuscar) throws IOException{

		
		Vector<Element> elementtree = dkparser.getElementosPorNombreTag(this.document, nodoABuscar);
		
		 return getXML(elementtree,nodoABuscar);
		

		
	}


	/**
	 * Returns null when there is no document or no match. Otherwise it returns one Hashtable per
	 * element, in document order, with only direct element children as entries.
	 */
	private Vector<Hashtable<String,String>> getXML(Vector<Element> elementtree, String nodoABuscar)
			throws IOException {
		
		Vector<Hashtable<String,String>> toret;
		String key,value;
		
		if((elementtree != null) && (elementtree.size() >0 ) ){
			toret = new Vector<Hashtable<String,String>>();
			for(int j =0;j<elementtree.size();j++){
				Element element = elementtree.elementAt(j);
				Hashtable<String,String> htTemp = new Hashtable<String,String>();
				
				for(int i=0;i< element.getChildNodes().getLength();i++){
					if( element.getChildNodes().item(i) instanceof Element ){
					 Element elem =(Element)element.getChildNodes().item(i);
					 
					key=elem.getNodeName(); 
					// A child with no nodes maps to "", because a Hashtable cannot hold null
					// values.
					if((elem.getChildNodes().getLength() >0) ){
						value=getValorNodo(elem);
					} else{
						 value="";
					}
					
					// Keys are trimmed and upper-cased, so <nombre> and <NOMBRE> share a key and
					// the later child wins.
					htTemp.put(key.trim().toUpperCase(), value);
					
					
					
					}
				}//for de hijos
				toret.addElement(htTemp);
			}
		}else{
			toret=null;
		}
		return toret;
	}
	
	/**
	 * Devuelve concatenados los nodevalue de todos los hijos del nodo
	 */
	private String getValorNodo(Element elem){
		StringBuilder sb = new StringBuilder("");
		
		NodeList nlist = elem.getChildNodes();
		
		
		for(int i = 0;i< nlist.getLength();i++){
			if(nlist.item(i).getNodeValue() != null) sb.append(nlist.item(i).getNodeValue().toString());
		}
		
		
		return sb.toString();
		
	}
	
	
	/**
	 * Recorre todos los atributos del elemento y vuelca esa informacion en un Hashtable
	 * @param element elemento del xml que tiene atributos en la etiqueta padre
	 * @return Hashtable con KEY=nombre del atributo en mayusculas, VALUE valor del atributo
	 */
	public Hashtable atributosToHashtable(Element element) {
		Hashtable result = new Hashtable();
		for (int i = 0; i < element.getAttributes().getLength(); i++) {
			
			String value = element.getAttributes().item(i).getNodeValue();
			// Attribute names are upper-cased and values are kept as they are.
			String name = element.getAttributes().item(i).getNodeName().toUpperCase();
			result.put(name, value);
		}
		return result;
	}
	
	
	
	/**
	 * Recorre los hijos de cada subelemento del elemento y vuelca su nombre y
	 * su texto en un Hashtable
	 * @param element elemento del xml cuyos hijos son subelementos
	 * @return Hashtable con KEY=nombre del hijo, VALUE texto del hijo
	 */
	public Hashtable elementsToHashtable(Element element) {
		Hashtable result = new Hashtable();
		for (int k = 0; k < element.getChildNodes().getLength(); k++) {
			// Only direct children that are Elements are read. Text nodes between subelements
			// are skipped.
			if (!(element.getChildNodes().item(k) instanceof Element)) continue;
			Element element_subtask = (Element) element.getChildNodes().item(k);
					for(int i =0;i< element_subtask.getChildNodes().getLength();i++){
						if( element_subtask.getChildNodes().item(i) instanceof Element ){
						Element element_child =(Element)element_subtask.getChildNodes().item(i);
					// Only a leaf with exactly one child node is stored under its upper-cased
					// name. Leaves with several child nodes are skipped.
					if ((element_child.getChildNodes().getLength() == 1)
							&& (element_child.getChildNodes().item(0)
									.getNodeValue() instanceof String)) {
						
						String value = element_child.getChildNodes().item(0).getNodeValue();
						String name = element_child.getNodeName().toUpperCase();
						// All subelements write into one table, so a name repeated across them
						// keeps the last value.
						result.put(name, value);
					} else if (element_child.getChildNodes().getLength() == 0) {
						result.put(element_child.getNodeName(),"");
					}
				}
			}
		}
		return result;
	}
	
}
