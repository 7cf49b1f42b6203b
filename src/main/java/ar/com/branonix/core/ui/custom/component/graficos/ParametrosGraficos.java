package ar.com.branonix.core.ui.custom.component.graficos;

import java.util.Vector;

/**
 * Esta clase contiene los métodos que permiten recuperar distintos parámetros
 * configurables de los gráficos.
 *
 */

public class ParametrosGraficos {
	/**
	 * Constructor usado por la clase.
	 */
	public ParametrosGraficos(){

	}
	
	/**
	 * Devuelve un vector con una variedad de colores para utilizar en un gráfico.
	 * @return Vector con variedad de colores.
	 */
	@SuppressWarnings("unchecked")
	public Vector getPosiblesColores(){
		// Eight colors; this order is the order getColores hands them out.
		Vector posiblesColores= new Vector();
		Integer color=new Integer(0x00990000);//Rojo oscuro
		posiblesColores.addElement(color);
    	color=new Integer(0x00009900);//Verde
    	posiblesColores.addElement(color);
    	color=new Integer(0x00000099);//Azul
    	posiblesColores.addElement(color);
    	color=new Integer(0xFFFFFF00);//Amarillo
    	posiblesColores.addElement(color);
    	color=new Integer(0xFFCCFF00);//Verde lima
    	posiblesColores.addElement(color);
    	color=new Integer(0xFFFF3300);//Naranja
    	posiblesColores.addElement(color);
    	color=new Integer(0xFFCC0000);//Rojo
    	posiblesColores.addElement(color);
    	color=new Integer(0xFFCCCC00);//Amarillo oscuro
    	posiblesColores.addElement(color);
    	return posiblesColores;
	}
	
	/**
	 * Devuelve los colores necesarios para los datos a graficar.
	 * @param cantidad cantidad de colores que se necesitan.
	 * @return Un vector de enteros con colores.
	 */
	public int[] getColores(int cantidad){
		// A cantidad above 8 reuses the colors in the same order, a negative one
		// throws NegativeArraySizeException, and 0 gives an empty array.
		Vector col=this.getPosiblesColores();
		
		int[] colores=new int[cantidad];
		for (int i=0;i<cantidad;i++){
			Integer x=(Integer)col.elementAt(i % col.size());
			colores[i]=Integer.parseInt(x.toString());
		}
		
		return colores;
	}
}
