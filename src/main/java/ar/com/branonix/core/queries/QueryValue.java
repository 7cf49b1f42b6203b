/*
 * Describes one query the web service offers: its id, title and a Vector of Parametro entries.
 * QueryManager builds each instance from a QUERY element's attributes and its PARAMETER children.
 * The constructor and setters are package-private, so outside code only reads these objects.
 */
package ar.com.branonix.core.queries;

import java.util.Vector;

/**
 * Objeto para guardar la informaci—n acerca de las diferentes consultar posibles.  
 *
 */
public class QueryValue {
	private static final String _VERSION = "$Id: QueryValue.java 757 2011-02-17 17:34:17Z dev1 $";
	private String queryId;
	private Vector parametros = null;
	private String titulo;

	/**
	 * Objeto para guardar la informaci—n acerca de las diferentes consultar posibles.  
	 */
	QueryValue() {
		
	}
	
	public String getQueryId() {
		return this.queryId;
	}
	
	void setQueryId(String idVal) {
		this.queryId = idVal;
	}
	
	
	public Vector getParametros() {
		// An unset list reads as a new empty Vector, so callers can loop without a null check.
		// Elements added to that returned Vector are not kept.
		return parametros == null ? new Vector() : parametros;
	}
	
	void setParametros(Vector parametros) {
		this.parametros = parametros;
	}
	
	
	public String getTitulo() {
		return titulo;
	}
	
	void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	/**
	 * One input of a query, taken from a PARAMETER element's attributes. Attributes that are
	 * absent leave their field null.
	 */
	public static class Parametro{
		private String nombre;
		private String tipoDato;
		private String valor;
		private String titulo;

		Parametro() {
			
		}

		public String getValor() {
			return valor;
		}
		
		void setValor(String valor) {
			this.valor = valor;
		}
		
		public String getTipoDato() {
			return tipoDato;
		}
		
		/**
		 * QueryManager passes this value already upper-cased.
		 */
		void setTipoDato(String tipoDato) {
			this.tipoDato = tipoDato;
		}

		public String getTitulo() {
			return titulo;
		}
		
		void setTitulo(String titulo) {
			this.titulo = titulo;
		}
		
		public String getNombre() {
			return nombre;
		}

		void setNombre(String nombre) {
			this.nombre = nombre;
		}
	}
}
