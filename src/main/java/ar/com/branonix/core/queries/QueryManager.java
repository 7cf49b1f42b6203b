package ar.com.branonix.core.queries;

import android.util.Log;

import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.util.Session;
import ar.com.branonix.core.xml.DKLeerXML;
import ar.com.branonix.core.xml.DKXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Clase encargada de obtener la lista de queries y ejecutar utilizando el servicio web
 *
 */
public class QueryManager {
	private static final String _VERSION = "$Id: QueryManager.java 1119 2011-11-03 18:55:49Z dev2 $";
	private static final boolean DEBUG=true;
	
	private DKXmlParser dkChildParser;
	private DKLeerXML dkLeerXML;
	private String userToken = null;
	private String packName = null;
	private Vector listaQueries = null;
	/**
	 * Static, so every QueryManager shares one instance, created on the first call to
	 * usarQueriesWyA.
	 */
	private static DkSemiconstManager dkSemiconstManager;
	
	public QueryManager(String users,  String packs) {
		this.userToken = users;
		this.packName = packs;
	}
	
	/**
	 * Determina si hay que utilizar la versi—n online de las consultas
	 * @return 
	 */
	public static boolean usarQueriesWyA() {
		// A missing USE_ONLINE entry means offline; any value other than "true" (in any case) also
		// gives false.
		SemiConsBO semiBO = getdkSemiconstManager().getSemiContsBO("USE_ONLINE");
		if (semiBO == null) {
			return false;
		} else {
			return semiBO.getValor().equalsIgnoreCase("true");
		}
	}
	
	/**
	 * On any failure the list is set to null, so existeQuery and getQuery throw
	 * IllegalStateException until a later call succeeds.
	 */
	public Vector getListaQueries() {
		String xmlListaQueries = null;
		try {
			// This local token comes from the session and hides the field; evaluarQuery uses the
			// constructor's token instead.
			String userToken = Session.getInstance().getCredencialesBO().getUsertoken();
			xmlListaQueries = HttpSender.getInstance().directGetQueryList(userToken);
			InputStream is = stringToInputStream(xmlListaQueries);
			Vector children = getDKXmlParser().getElementosPorNombreTag(is, QueryConstantes.QUERY);
			
			this.listaQueries = new Vector();
			
			for (int i = 0; i < children.size(); i++) {
				Element hijo = (Element) children.elementAt(i);
				QueryValue queryValue = armarQuery(hijo);
				listaQueries.addElement(queryValue);
				
			}
		}
		catch (Exception e) {
			Log.e("DKCORE","Error al intentar obtener la lista de queries y procesarlas. " + e.getMessage());
			listaQueries = null;
		}
		return listaQueries;
	}
	
	/**
	 * Verifica si existen en el arreglo la query cuyo id es dado por parametro.
	 * @param queryId id de la query a buscar.
	 * @return si ese id existe en el array de queries.
	 */
	public boolean existeQuery (String queryId) {
		// Linear scan with an exact, case-sensitive id match; the first of any duplicate ids wins.
		boolean result = false;
		if (!isListaQueryInicializada()) throw new IllegalStateException("El Vector con la lista de queries es null. Esto significa que el "
				+ "metodo getListaQueries() no fue llamado o fallo en obtener la lista de queries desde el servidor");
			
		for (int i = 0; i < listaQueries.size(); i++) {
			QueryValue oQuery = (QueryValue) listaQueries.elementAt(i);
			if (oQuery.getQueryId().equals(queryId)) {
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Obtiene la QueryValue con el id queryId dado por parametro, o retora null.
	 * @param queryId id de la query solicitada.
	 * @return la QueryValue solicitada o null
	 */
	public QueryValue getQuery(String queryId) {
		// Same lookup rules as existeQuery; returns the first match or null.
		QueryValue result = null;
		if (!isListaQueryInicializada()) throw new IllegalStateException("El Vector con la lista de queries es null. Esto significa que el "
				+ "metodo getListaQueries() no fue llamado o fallo en obtener la lista de queries desde el servidor");
			
		for (int i = 0; i < listaQueries.size(); i++) {
			QueryValue oQuery = (QueryValue) listaQueries.elementAt(i);
			if (oQuery.getQueryId().equals(queryId)) {
				result = oQuery;
				break;
			}
		}
		return result;
	}

	/**
	 * Ejecuta la query cuyo id es queryId. Antes debe verificarse si el array de Queries fue creado y que la query existe.
	 * @param queryId id de la consulta que hay que evaluar.
	 * @throws Exception 
	 */
	public QueryResult evaluarQuery (String queryId, Hashtable parametros) throws Exception {
		// Needs getListaQueries to have succeeded, or existeQuery throws. The id is trimmed first,
		// so " 5 " finds "5". An unknown id returns null without calling the server.
		QueryResult result = null;
		if (queryId == null || queryId.trim().equals("")) throw new NullPointerException ("El parametro idQuery no puede ser null, ni cadena vacia.");
		String idQueryAUsar = queryId.trim();
		Log.d("DKCORE","Evaluar la query con id : " + idQueryAUsar);
		
		String xmlResultadoQuery;
		if (!existeQuery(idQueryAUsar)) {
			result = null;
		}
		else {
			xmlResultadoQuery = HttpSender.getInstance().directExecuteQuery(this.userToken, idQueryAUsar, parametros);
			result = parsearXmlResultado(idQueryAUsar, xmlResultadoQuery);
		}
		
		return result;
	}
	
	public boolean isListaQueryInicializada() {
		return this.listaQueries != null;
	}

	/**
	 * Each parameter attribute is matched by name, ignoring case. Unknown attributes are ignored,
	 * and missing ones leave the field null. The type is uppercased so "decimal" equals
	 * PARAMETRO_TIPO_DATO_DECIMAL.
	 */
	private Vector armarParametros(Element query) {
		Vector result = new Vector();
		
		//Cada query tiene dos hijos : la lista de parametros y la lista de columnas
		Vector parametros = new Vector();
		Vector parametro = new Vector();
		for(int i = 0; i < query.getChildNodes().getLength(); i++){
			//guarda todos los parametros que encuentra.
			if(((Element) query.getChildNodes().item(i)).getNodeName().equalsIgnoreCase(QueryConstantes.PARAMETROS)){
				parametros.addElement(query.getChildNodes().item(i)); 
			}
		}
		
		//elemento PARAMETERS
		for(int i = 0; i < parametros.size(); i++){
			Element elem = ((Element) parametros.elementAt(i));//toma un PARAMETER
			//guarda todos los atributos para un elemento PARAMETER
			for(int k = 0; k < elem.getChildNodes().getLength(); k++){
				if(((Element) elem.getChildNodes().item(k)).getNodeName().equalsIgnoreCase(QueryConstantes.PARAMETRO)){
					parametro.addElement(elem.getChildNodes().item(k));
				}
			}
		}
		
		for(int i = 0; i < parametro.size(); i++){
			Element paramElemen = ((Element) parametro.elementAt(i));//toma un atributo del PARAMETER
			QueryValue.Parametro param = new QueryValue.Parametro();
			
			for(int k = 0; k < paramElemen.getAttributes().getLength(); k++){//toma los datos del PARAMETER
				String nombre = paramElemen.getAttributes().item(k).getNodeName();
				String valor = paramElemen.getAttributes().item(k).getNodeValue();
				
				if(nombre.equalsIgnoreCase(QueryConstantes.PARAMETRO_TIPO_DATO))
					param.setTipoDato(valor.toUpperCase());
				else if(nombre.equalsIgnoreCase(QueryConstantes.PARAMETRO_NOMBRE)) 
					param.setNombre(valor);
					else if(nombre.equalsIgnoreCase(QueryConstantes.QUERY_ATRIBUTO_TITULO))
						param.setTitulo(valor);
						else if(nombre.equalsIgnoreCase(QueryConstantes.PARAMETRO_VALOR))
							param.setValor(valor);
			}
			result.addElement(param);
		}
		return result;
	}

	/**
	 * Arma un QueryValue a partir del Element query.
	 * @param query
	 * @return
	 */
	private QueryValue armarQuery(Element query) {
		// A QUERY without ID or TITLE attributes leaves that field null.
		QueryValue result = new QueryValue();
		
		//obtiene los atributos del elemento QUERY
		for(int i = 0; i < query.getAttributes().getLength(); i++){
			String nombre = query.getAttributes().item(i).getNodeName();
			String valor = query.getAttributes().item(i).getNodeValue();
			if(nombre.equalsIgnoreCase(QueryConstantes.QUERY_ATRIBUTO_ID))
				result.setQueryId(valor);
			if(query.getAttributes().item(i).getNodeName().equalsIgnoreCase(QueryConstantes.QUERY_ATRIBUTO_TITULO))
				result.setTitulo(valor);
		}
		
		//ahora parsea los parametros de la query
		result.setParametros(armarParametros(query));
		return result;
	}

	/**
	 * Arma el QueryResult a partir del XML de respuesta de la consulta.
	 * @param idQuery id de la consulta evaluada.
	 * @param xmlResultadoQuery XML de respuesta.
	 * @return el resultado de la consulta.
	 */
	private QueryResult parsearXmlResultado(String idQuery, String xmlResultadoQuery) {
		// The same XML is searched three times, for COLUMNS, TASKDS and CAPTION, using only the
		// first match each time. An empty match list makes elementAt(0) throw.
		QueryResult result = new QueryResult();
		result.setQueryId(idQuery);

		InputStream is = stringToInputStream(xmlResultadoQuery);
		Vector vector = getDKXmlParser().getElementosPorNombreTag(is, QueryConstantes.COLUMNAS);
		result.setColumnas(crearColumnas(((Element) vector.elementAt(0))));
		
		is = resetInputStream(is, xmlResultadoQuery);
		
		result.setResultados(crearRegistros(getDKXmlParser().getElementosPorNombreTag(is, QueryConstantes.TASKDS).elementAt(0)));
		
		// el contenido del tagCaption esta entre el tag de apertura y el de cierre.
		is = resetInputStream (is, xmlResultadoQuery);
		result.setCaption(getDKXmlParser().getElementosPorNombreTag(is, QueryConstantes.CAPTION).elementAt(0).getTextContent().toString());
		
		return result;
	}

	/**
	 * One Hashtable per element child of COLUMNS, in document order; other nodes, such as the
	 * whitespace between elements, are skipped. The column's first child node itself, not its
	 * text, is stored under COLUMNA_TITULO.
	 */
	private Vector crearColumnas(Element root) {
		Vector result = new Vector();
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			if (!(root.getChildNodes().item(i) instanceof Element)) continue;
			Element element = (Element) root.getChildNodes().item(i);
			Hashtable atributos = getDKLeerXML().atributosToHashtable(element);
			if (element.getChildNodes().getLength() > 0) {
				atributos.put(QueryConstantes.COLUMNA_TITULO, element.getChildNodes().item(0));
			}
			result.addElement(atributos);
		}
		if (DEBUG) {
			Log.d("DKCORE","Se devuelven " + result.size() + " columnas.");
		}
		return result;
	}
	
	/**
	 * Crea todos los  registros partiendo del nodo raiz TASKDS de la respuesta XML.
	 * @param root nodo raiz TASKDS.
	 * @return los registros a partir del nodo TASKDS pasado por parametro.
	 */
	private Vector crearRegistros(Element root) {
		// One Hashtable per element child of TASKDS, in document order; other nodes are skipped.
		Vector result = new Vector();
		for (int i = 0; i < root.getChildNodes().getLength(); i++) {
			if (!(root.getChildNodes().item(i) instanceof Element)) continue;
			Element element = (Element) root.getChildNodes().item(i);
			Hashtable registro = getDKLeerXML().elementsToHashtable(element);
			result.addElement(registro);
		}
		if (DEBUG) {
			Log.d("DKCORE","Se devuelven " + result.size() + " registros.");
		}
		return result;
	}

	/**
	 * For streams built by stringToInputStream, reset returns to offset 0, where the mark was set.
	 */
	private InputStream resetInputStream(InputStream is, String xml) {
		InputStream result = null;
		try {
			is.reset();
			result = is;
		} catch (IOException e) {
			Log.e("DKCORE","NO se pudo resetear el InputStream. Se crea uno nuevo.");
			stringToInputStream(xml);
		}
		return result;
	}
	
	/**
	 * UTF-8 is always available in Java, so the catch does not fire in practice.
	 * ByteArrayInputStream ignores the mark's read limit, so reset works however far the stream
	 * was read.
	 */
	private InputStream stringToInputStream(String string) {
		InputStream is = null;
		try {
			is = new ByteArrayInputStream(string.getBytes("UTF-8"));
			is.mark(string.getBytes().length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return is;
	}
	
	/**
	 * Devuelve el DKLeerXML o lo inicializa y devuelve.
	 * @return el DKLeerXML lo inicializa y devuelve.
	 */
	private DKLeerXML getDKLeerXML() {
		if (dkLeerXML == null) {
			Log.d("DKCORE","Se inicializo el DKLeerXML");
			dkLeerXML = new DKLeerXML();
		}
		return dkLeerXML;
	}
	
	/**
	 * Devuelve el DKXmlParser o lo inicializa y devuelve.
	 * @return el DKXmlParser lo inicializa y devuelve.
	 */
	private DKXmlParser getDKXmlParser() {
		if (dkChildParser == null) {
			Log.d("DKCORE","Se inicializo el DekaKxmlChildParser");
			dkChildParser = new DKXmlParser();
		}
		return dkChildParser;
	}
	
	
	/**
	 * The semiconstant table is initialised only when estaInicializado reports it is not already.
	 */
	private static DkSemiconstManager getdkSemiconstManager(){
		if (dkSemiconstManager==null){
			dkSemiconstManager=new DkSemiconstManager();
			if (!dkSemiconstManager.estaInicializado()) {
				dkSemiconstManager.initTablaSemic(true);
			}
		}
		return dkSemiconstManager;
	}
	
}
