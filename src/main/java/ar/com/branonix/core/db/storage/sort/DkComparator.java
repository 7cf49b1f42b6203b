/*
 * Sorts a Vector of Hashtable records in place by the String stored under one key, ascending or
 * descending, and returns that same Vector. sort hands the work to selectionSort, which asks
 * comparar about each pair of records. comparar compares the values as text or as doubles,
 * choosing by type name with case ignored; any other type name compares as equal, so no record
 * moves.
 */
package ar.com.branonix.core.db.storage.sort;

import java.util.Hashtable;
import java.util.Vector;

public class DkComparator
{
	public final static String TYPE_CADENA = "cadena"; 
	public final static String TYPE_NUMERICO = "numerico"; 
	
	public DkComparator()
	{
	}

	public static Vector sort(String tabla, String campoOrden, boolean asc, Vector registros, String tipo)
	{
		return selectionSort(registros,campoOrden,tipo,asc);
	}

	/**
	 * Each slot i is compared with every later slot and the two are swapped when out of order, so
	 * after each pass slot i holds the smallest value (or the largest, when descending). valor1 is
	 * read again for each j because a swap changes slot i. Ascending trace for [3,1,2]: 3 and 1
	 * swap to give [1,3,2], then 3 and 2 swap to give [1,2,3]. A record that lacks the key gives
	 * null, and the comparison then throws.
	 */
	private static Vector selectionSort(Vector v, String campoOrden, String tipoDato, boolean asc) 
	{
	    int n = v.size();
	  
	    for (int i = 0; i < n-1; i++) 
	    {
	        for (int j = i + 1; j < n; j++) 
	        {
	        	String valor1 = (String)((Hashtable)v.elementAt(i)).get(campoOrden);
	        	String valor2 = (String)((Hashtable)v.elementAt(j)).get(campoOrden);
	        	if(asc)
	        	{
	        		if(comparar(valor1,valor2,tipoDato)>0)
	        		{
	        			Hashtable temp = (Hashtable) v.elementAt(i);
	        			v.setElementAt((Hashtable) v.elementAt(j), i);
	        			v.setElementAt(temp, j);
	        		}
	        	}
	        	else
	        	{
	        		if(comparar(valor1,valor2,tipoDato)<0)
	        		{
	        			Hashtable temp = (Hashtable) v.elementAt(i);
	        			v.setElementAt((Hashtable) v.elementAt(j), i);
	        			v.setElementAt(temp, j);
	        		}
	        	}
	        }
	    }
	
	    return v;
	}
	
	private static int comparar(String valor1, String valor2, String tipoDato) 
	{
		if(tipoDato.equalsIgnoreCase(TYPE_CADENA))
			return compararString(valor1,valor2);
		if(tipoDato.equalsIgnoreCase(TYPE_NUMERICO))
			return compararNumerico(valor1,valor2);
		
		return 0;
	}
	
	private static int compararString(String valor1, String valor2) 
	{
		return valor1.compareTo(valor2);
	}
	
	/**
	 * Returns only -1, 0 or 1. A value that is not a number makes parseDouble throw
	 * NumberFormatException.
	 */
	private static int compararNumerico(String valor1, String valor2) 
	{
		double db1 = Double.parseDouble(valor1);
		double db2 = Double.parseDouble(valor2);
		return db1==db2?0:(db1>db2?1:-1);
	}
	
}
