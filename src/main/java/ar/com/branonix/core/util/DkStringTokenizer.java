/*
 * Splits a string on a single separator character once, at construction, and stores the pieces in
 * a Hashtable under keys "0", "1", and so on. nextToken and hasMoreTokens walk the pieces with a
 * cursor that reset rewinds. getAllTokens reads all pieces regardless of the cursor.
 */
package ar.com.branonix.core.util;

import java.util.Hashtable;

/**
 * Separa una cadena en tokens segun un caracter separador.
 * 
 *
 */
public class DkStringTokenizer {
	
	private  int puntero=0;
	
	private String cadena;
	private Hashtable tokens;
	private String separador;
	
	
	public  DkStringTokenizer(String cadena,char separador){
		this.cadena=cadena;
		this.separador = String.valueOf(separador);
		this.tokens= new Hashtable();
		separarTokens();
	}
	
	/**
	 * Empty pieces are kept: "a,,b" with ',' gives "a", "" and "b". A string without the
	 * separator, even an empty one, gives a single token. cadena is cut down as it goes and ends
	 * up holding the last piece.
	 */
	private void separarTokens(){
		if (cadena.indexOf(separador)>=0){
			int key=0;
			while (cadena.indexOf(separador) >=0) {
				String token = cadena.substring(0,cadena.indexOf(separador));
				cadena = cadena.substring(cadena.indexOf(separador)+1);
				tokens.put(String.valueOf(key), token);
				key++;
			}
			
			tokens.put(String.valueOf(key), cadena);
		}
		else tokens.put("0", cadena);
	}
	
	public int getTokenCount(){
		return tokens.size();
	}
	
	public String nextToken(){
		// Reading past the last token throws NullPointerException with the message
		// "no.more.tokens".
		if (!hasMoreTokens())
			throw new NullPointerException("no.more.tokens");
		
		String result = (String)tokens.get(String.valueOf(puntero));
		
		puntero++;
		
		return result;
	}
	
	public boolean hasMoreTokens(){
		return (puntero < tokens.size());
	}
	
	public void reset(){
		puntero=0;
	}
	
	public String[] getAllTokens(){
		String[] result = new String[tokens.size()];
		for (int i = 0; i < tokens.size(); i++) {
			result[i]= (String)tokens.get(String.valueOf(i));
		}
		return result;
	}
}
