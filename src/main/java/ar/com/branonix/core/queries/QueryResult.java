/*
 * Holds one evaluated query: its id, column descriptions, one Hashtable per result row, and the
 * caption. QueryManager fills these through package-private setters after parsing the response
 * XML.
 */
package ar.com.branonix.core.queries;

import java.util.Vector;

/**
 * Objeto para guardar el resultado de una consulta.
 *
 */
public class QueryResult {
	private static final String _VERSION = "$Id: QueryResult.java 757 2011-02-17 17:34:17Z dev1 $";
	private String queryId;
	private Vector columnas;
	private Vector resultados;
	private String caption;
	
	/**
	 * Clase para guardar el resultado de una consulta. 
	 */
	QueryResult () {
		
	}
	void setResultados(Vector resultados) {
		// A null row list becomes an empty Vector, so rows are never null once set; columns get no
		// such default.
		this.resultados = (resultados == null) ? new Vector() : resultados;
	}
	
	public Vector getResultados() {
		return this.resultados;
	}

	void setColumnas(Vector columnas) {
		this.columnas = columnas;
	}
	
	public Vector getColumnas() {
		return this.columnas;
	}

	void setQueryId(String queryId) {
		this.queryId = queryId;
	}
	
	public String getQueryId() {
		return this.queryId;
	}

	void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getCaption(){
		return this.caption;
	}
	
}
