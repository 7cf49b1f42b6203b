/*
 * Converts property tables to and from a flat text form in which each entry is written as
 * "<key;value". toVector serializes each nested property table of a positional map such as
 * DatosFormPanel items. toString handles one table, and getValores parses the text back into a
 * table.
 */
package ar.com.branonix.core.util;

import ar.com.branonix.core.ui.custom.component.data.DatosFormPanel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DkHashtable {
	
	public Vector<String> toVector( Hashtable hasht ){
		
		Vector<String> vect=new Vector<String>();
		
		Enumeration<String> enu = hasht.keys(); 
		while(enu.hasMoreElements()){
			String clave = enu.nextElement().toString(); 
			// Values that are not Hashtables are cast to DatosFormPanel and add nothing to the
			// result.
			if ( hasht.get(clave) instanceof Hashtable ){ //Hashtable con las propiedades de un Field
				Hashtable valor = (Hashtable) hasht.get(clave);
				String v = toString( valor );
				vect.add(v);
			} else { //DatosFormPanel anidado
				DatosFormPanel datospanel = (DatosFormPanel)hasht.get(clave);
				
				datospanel.getItems_field();
				datospanel.getItems_panel();
			}
		}
		
		return vect;
	}
	
	
	public String toString( Hashtable<String,String> hasht ){
		String valores="";
		Enumeration<String> enu = hasht.keys(); 
		while(enu.hasMoreElements()){
			String clave = enu.nextElement().toString(); 
			String valor = hasht.get(clave);
			// Entries come out in Hashtable enumeration order, not insertion order.
			valores+="<"+clave+";"+valor;
		}	
		
		return valores;
	}
	
	
	
	
	public Hashtable<String, String> getValores( String datos ){
		
		String[] aux = datos.split("<");
		Hashtable<String,String> hasht= new Hashtable<String, String>();
		
		for (int i = 0; i < aux.length; i++) {
			// la cadena empieza con "<", el primer tramo queda vacio
			if (aux[i].length() == 0)
				continue;
			// The -1 limit keeps an empty value, so "<label;" gives label mapped to "". Keys and
			// values must not contain '<' or ';', and a segment without ';' throws.
			String[] string = aux[i].split(";", -1);
			hasht.put(string[0], string[1]);
		}
		return hasht;
	}

	
}
