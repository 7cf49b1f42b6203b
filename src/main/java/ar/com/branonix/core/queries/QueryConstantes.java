/*
 * Holds the element names, attribute names and coded attribute values used to read the XML of the
 * query list and of each query result. QueryManager looks up QUERY, COLUMNS, TASKDS and CAPTION
 * elements by these names. It compares PARAMETERS and PARAMETER elements and their attributes
 * without regard to case.
 */
package ar.com.branonix.core.queries;

public class QueryConstantes {
	private static final String _VERSION = "$Id: QueryConstantes.java 783 2011-02-28 14:18:33Z dev1 $";
	
	/**
	 * Constantes para el parseo de los XML de la lista de queries
	 */
	public static final String TASKDS = "TASKDS";
	public static final String QUERIES = "QUERIES";
	public static final String QUERY = "QUERY";
	/**
	 * Each QUERY's id is read from this attribute. Evaluating a query then finds it by exact,
	 * case-sensitive equality with this id.
	 */
	public static final String QUERY_ATRIBUTO_ID = "ID";
	/**
	 * Parameter titles are also matched with this constant, so changing it changes both the query
	 * title and the parameter title lookup.
	 */
	public static final String QUERY_ATRIBUTO_TITULO = "TITLE";
	public static final String PARAMETROS = "PARAMETERS";
	public static final String PARAMETRO = "PARAMETER";
	public static final String PARAMETRO_NOMBRE = "NOMBRE";
	public static final String PARAMETRO_VALOR = "VALOR";
	/**
	 * The parser upper-cases this attribute's value before storing it, so stored types match the
	 * upper-case type codes below.
	 */
	public static final String PARAMETRO_TIPO_DATO = "DATABASETYPE";
	public static final String PARAMETRO_TITULO = "TITLE";
	public static final String PARAMETRO_TIPO_DATO_DECIMAL = "DECIMAL";
	public static final String PARAMETRO_TIPO_DATO_DATETIME = "DATETIME";
	public static final String PARAMETRO_TIPO_DATO_INT32 = "INT32";
	public static final String PARAMETRO_TIPO_DATO_STRING = "STRING";
	public static final String PARAMETRO_TIPO_DATO_BOOLEAN = "BOOLEAN";
	public static final String COLUMNAS = "COLUMNS";
	public static final String COLUMNA = "COLUMN";
	public static final String COLUMNA_PORCENTAJE_ANCHO = "PW";
	public static final String COLUMNA_MOSTRAR_EN_FORM = "SE";
	/**
	 * The show-in-form and show-in-grid flags are coded as "1" for yes and "0" for no.
	 */
	public static final String COLUMNA_MOSTRAR_EN_FORM_SI = "1";
	public static final String COLUMNA_MOSTRAR_EN_FORM_NO = "0";
	public static final String COLUMNA_MOSTRAR_EN_GRILLA = "SL";
	public static final String COLUMNA_MOSTRAR_EN_GRILLA_SI = "1";
	public static final String COLUMNA_MOSTRAR_EN_GRILLA_NO = "0";
	/**
	 * This name is never matched against the XML. It is the Hashtable key under which each
	 * column's first child node is stored beside that column's attributes.
	 */
	public static final String COLUMNA_TITULO = "TITULO";
	public static final String COLUMNA_FORMULAS = "ST";
	public static final String COLUMNA_JUSTIFICADO = "CJ";
	public static final String COLUMNA_JUSTIFICADO_LEFT = "2";
	public static final String COLUMNA_JUSTIFICADO_CENTRE = "1";
	public static final String COLUMNA_JUSTIFICADO_RIGHT = "0";
	public static final String COLUMNA_ORDEN = "EO";
	public static final String COLUMNA_COLUMN_TAG = "COLUMNTAG";
	public static final String CAPTION = "CAPTION";
	
}
