/*
 * Single entry point through which the app calls its server. Each public method builds a request
 * for one server operation from a fixed page path and its parameters, then sends it through
 * llamarPorGET (DkHttpGet) or llamarPorPOST (DkHttpPost). Both helpers attach the current user
 * token and make a second attempt only when the authentication handler rejects the first result.
 * The base URL is static and is set from Version.getUrllocal when getInstance first creates the
 * singleton. GET failures at the transport level surface as exceptions, while POST failures come
 * back as a Resultado with code HTTP_000.
 */
package ar.com.branonix.core.http;

import android.util.Log;

import ar.com.branonix.core.auth.BB_AuthenticationHandler;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.util.Version;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HttpSender {
	private static final boolean DEBUG = false;
	
	/**
	 * Page paths end with '?' so that each request can append its query directly, and llamarPorGET
	 * can then add "&userToken=...".
	 */
	private static final String pathPage = "html/SyncPage.aspx?";
	private static final String pathPageNotificaciones = "html/AcabaseService.aspx?";
	private static final String pathPageQueries = "html/RemoteQuery.aspx?";
	
	private static HttpSender httpSender = null;		
	/**
	 * Shared by all requests; it stays null until getInstance has run once.
	 */
	private static String url; // direccion del servidor al cual se enviaran los mensajes
	
	/**
	 * Supplies the credentials whose token goes with every request, and decides whether a result
	 * still counts as a valid session.
	 */
	private BB_AuthenticationHandler loginManager = BB_AuthenticationHandler.getInstance();

	/**
	 * Se solicita la instancia del singleton propio de la clase.
	 * En caso de que el objeto no exista, se instancia.
	 * @return La referencia a la instancia de la clase
	 */
	
	public static HttpSender getInstance(){
		if(httpSender == null) {
			httpSender = new HttpSender();
			Log.d("DKCORE","Singleton del "+HttpSender.class.getName()+" creado.");
			// This must come after the constructor, which resets url to null.
			url = Version.getUrllocal();
		}
		return httpSender;
	}
	
	private HttpSender(){
		url = null;
		Log.d("DKCORE","Entorno PRODUCCION. URL : "+url);
	}

	public Resultado directDeleteDocument(String entityName,String recordguid,String fieldName) throws Exception{
		// Deleting reuses AddDocument with no content and no type, so only mt, entityName,
		// fieldName and recordGUID are posted.
		return directAddDocument(entityName,recordguid,fieldName,null,null);
	}
	
	public Resultado directAddDocument(String entityName,String recordguid,String fieldName,String contenidoDocumento,String mimeType) throws Exception{
		Resultado result;
		Hashtable<String,String> parametros = new Hashtable<String,String>();
		parametros.put("mt", "AddDocument");
		parametros.put("entityName", entityName);
		parametros.put("fieldName", fieldName);
		parametros.put("recordGUID", recordguid);
		// Null or empty content, and a null type, are left out of the form instead of being sent
		// empty.
		if(contenidoDocumento!=null && contenidoDocumento.length()>0)
			parametros.put("docContenido", contenidoDocumento);
		if(mimeType!=null)
			parametros.put("docTipo", mimeType);
		
		String url = HttpSender.url+pathPage;
		Log.d("DKCORE", "****** URL pasada para http->"+url);
		result = llamarPorPOST(url,parametros,false);
		Log.d("DKCORE","resultado del Login: "+result);
		return result;
	};

	public Resultado directGetDocument(String entityName,String recordguid,String fieldName, boolean incluirContenido) throws Exception{
		Resultado result;
		// When incluirContenido is false the query ends in "&nocontent=true"; otherwise no flag is
		// sent.
		String url = (HttpSender.url+pathPage+"mt=DirectGetDocument&recordGUID="+recordguid+"&entityName="+entityName+"&fieldName="+fieldName+ (incluirContenido?"":"&nocontent=true" ));
		Log.d("DKCORE", "****** URL pasada para http->"+url);
		result = llamarPorGET(url);
		Log.d("DKCORE","resultado del Login: "+result);
		return result;
	}

	
	/**
	 * directGetPortionUpdatedRecords
	 * @param userToken : String 
	 * @param entityName : string
	 * @param lastSyncDate : string
	 * @param pageIndex : integer
	 * @param pageSize : integer
	 * @return : String
	 * @throws Exception
	 */
	public String directGetPortionUpdatedRecords(String userToken, String entityName, String lastSyncDate, int pageIndex,int pageSize) throws Exception{
		String result;
		String url = (HttpSender.url+pathPage+"mt=GetUpdatedRecords&comp=0&entityName="+entityName+"&lastSyncDate="+lastSyncDate+"&pageIndex="+pageIndex+"&pageSize="+pageSize+"&fromMobileDevice=true");
		Log.d("DKCORE", "****** URL pasada para http->"+url);
		
		// Only the valor text is returned. A transport failure throws from llamarPorGET before
		// getValor is reached.
		result = llamarPorGET(url).getValor();						
		Log.d("DKCORE","resultado del Login: "+result);
		return result;
	}
	
	/**
	 * directGetEntityStructure
	 * @param userToken : String 
	 * @param entityName : string
	 * @return : String
	 * @throws Exception
	 */
	public String directGetEntityStructure(String userToken, String entityName) throws Exception{
		String result;
		// The same pattern as directGetPortionUpdatedRecords: a GET to the sync page that returns
		// only valor.
		String url = (HttpSender.url + pathPage +"mt=DirectGetEntityStructure&comp=0&entityName="+entityName);
		Log.d("DKCORE", "****** URL pasada para http->"+url);		
		result = llamarPorGET(url).getValor();						
		Log.d("DKCORE","resultado del Login: "+result);
		return result;
	}
	
	
	/**
	 * directGetSyncronizationTablesList
	 * @param userToken : String 
	 * @return : Resultado
	 * @throws Exception
	 */
	public Resultado directGetSyncronizationTablesList(String userToken, String lastSyncDate, boolean fromMobileDevice) throws Exception{
		Resultado res=null;
		
		String url_dire = this.url+pathPage+"mt=directGetSyncronizationTablesList&comp=0&lastSyncDate="+lastSyncDate;
		Log.d("DKCORE", "****** URL pasada para http->"+url_dire);		
		// The whole Resultado is returned, unlike the String-returning queries, so the caller can
		// inspect its code.
		res = llamarPorGET(url_dire);						
		Log.d("DKCORE","resultado del Login: "+res);
		return res;
	}
	
	/**
	 * directGetQueryList
	 * @param userToken : String
	 * @return String
	 * @throws Exception
	 */
	public String directGetQueryList(String userToken) throws Exception{
		String result;
		// Queries go to the RemoteQuery page instead of the sync page.
		String url_dire = this.url+pathPageQueries+"mt=GetQueryList";
		Log.d("DKCORE", "****** URL pasada para http->"+url);		
		result = llamarPorGET(url_dire).getValor();						
		Log.d("DKCORE","resultado del Login: "+result);
		return result;
	}
	
	
	
	/**
	 * directExecuteQuery
	 * @param userToken : String 
	 * @param queryId : String
	 * @return : String
	 * @throws Exception
	 */
	public String directExecuteQuery(String userToken, String queryId, Hashtable parametros) throws Exception{
		String result;
		
		// A null or empty parametros gives an empty string, so the URL then ends in a bare '&'.
		String parametrosYValores  = armarParametrosExecuteQuery(parametros);
		
		String url_dire = this.url+pathPageQueries+"mt=executequery&comp=0&queryid=" + queryId +"&"+parametrosYValores;
		Log.d("DKCORE", "****** URL pasada para http->"+url);		
		result = llamarPorGET(url_dire).getValor();						
		Log.d("DKCORE","resultado del Login: "+result);
		return result;
	}
	
	
	/**
	 * Arma "paramKeys=k1|k2&paramValues=v1|v2" a partir de los parametros.
	 * @param parametros
	 * @return cadena vacia si no hay parametros
	 */
	private String armarParametrosExecuteQuery(Hashtable parametros){
		String parametrosYValores="";
		// Keys and values are collected in one pass, so position n of paramKeys matches position n
		// of paramValues. For example, {a=1, b=2} may give "paramKeys=a|b&paramValues=1|2", in
		// whatever order the Hashtable enumerates.
		if(parametros==null || parametros.size()==0){
			parametrosYValores="";
		}else{
			Enumeration claves = parametros.keys();
			String clavesS = "paramKeys=";
			String parametrosS="paramValues=";
			String claveTemp;
 			while (claves.hasMoreElements()) {
 				claveTemp = (String) claves.nextElement();
 				clavesS+=claveTemp+"|";
				parametrosS+= parametros.get(claveTemp)+"|";
			}
 			// Drops the '|' after the last key and after the last value; one is always present
 			// because parametros is not empty here.
 			clavesS = clavesS.substring(0,clavesS.lastIndexOf('|'));
 			parametrosS = parametrosS.substring(0,parametrosS.lastIndexOf('|'));
 			parametrosYValores = clavesS+"&"+parametrosS;
		}

		return parametrosYValores;
	}
	
	
	/**
	 * directSendToServerByPost
	 * @param xml : String 
	 * @return : Resultado
	 */
	public Resultado directSendToServerByPost( String xml ) {
		Resultado result;
		Log.d("DKCORE", "****** URL ->"+url+pathPage);
		Log.d("DKCORE", "****** Mensaje -> "+xml);
		
		// The XML travels as a form field. llamarPorPOST adds userToken to this same table and
		// reports failures as a Resultado, so this method does not throw.
		Hashtable datos = new Hashtable();
		datos.put("mt", "SendToServer");
		datos.put("comp", "0");
		datos.put("xml", xml);
		result = llamarPorPOST(url+pathPage,datos,false);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;
	}
	
	/**
	 * directMultiSendToServerByPost
	 * @param xml : String 
	 * @return : Resultado
	 */
	public Resultado directMultiSendToServerByPost( String xml ) {
		Resultado result;
		Log.d("DKCORE", "****** URL ->"+url+pathPage);
		Log.d("DKCORE", "****** POST -> "+xml);
		
		Hashtable datos = new Hashtable();		
		// This is the same request as directSendToServerByPost except for the operation name
		// MultiSendToServer.
		datos.put("mt", "MultiSendToServer");
		datos.put("comp", "0");
		datos.put("xml", xml);
		result = llamarPorPOST(url+pathPage,datos,false);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;
	}	
	
	public Resultado directPushIsDeviceRegistered(String deviceID) throws Exception{
		Resultado result;
		// Sent through llamarPorGET, so the user token is appended after packName.
		String url = (HttpSender.url+"html/PushService.aspx?"+"mt=IsDeviceRegistered&Platform=Android&DeviceId="+deviceID+"&packName="+Version.getPack());
		Log.i("DKCORE", "Validar si el dispositivo ya esta registrado en push : "+url);		
		result = llamarPorGET(url);
		Log.i("DKCORE","Resultado de directPushIsDeviceRegistered : "+(result==null?"null":result.getCode()+" "+result.getValor()));
		return result;
	}

	public Resultado directPushRegisterDevice(String registeredKey) throws Exception{
		Resultado result;
		CredencialesBO cred = loginManager.getCredencialesBO();
		// The credential's user name is sent as DeviceId, and PinBB=0 and ForceRegister=true are
		// sent on every call.
		String url = (HttpSender.url+"html/PushService.aspx?"+"mt=RegisterDevice&DeviceId="+cred.getUsuario()+"&RegisteredKey="+registeredKey+"&Platform=Android&PinBB=0&ForceRegister=true&packName="+Version.getPack());
		
		Log.i("DKCORE", "Solicitar al servidor que almacene los datos de registracion de push del dispositivo : "+url);
		
		result = llamarPorGET(url);
		Log.i("DKCORE","Resultado de directPushRegisterDevice : "+(result==null?"null":result.getCode()+" "+result.getValor()));
		return result;
	}

	public Resultado directGetNotificacion(String lastSyncDate, int cantidadNotificaciones) {
		Resultado result;
		Log.d("DKCORE", "****** URL ->"+url+pathPageNotificaciones);
		
		// Notification requests go to the AcabaseService page with isJson true, so the reply is
		// read by the JSON parser. The domain and user values come from the stored credentials.
		Hashtable datos = new Hashtable();
		datos.put("mt", "GetNotify");
		datos.put("appname", Version.getNombreApp());
		datos.put("domain", this.loginManager.getCredencialesBO().getEmpresa());
		datos.put("fecUpd", lastSyncDate);
		datos.put("user", this.loginManager.getCredencialesBO().getUsuario());
		// The count is sent as a decimal string, e.g. 20 becomes "20".
		datos.put("records", Integer.toString(cantidadNotificaciones));
		
		result = llamarPorPOST(url+pathPageNotificaciones,datos,true);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;	
	}

	public Resultado directGetNotificacionCategorias(String lastSyncDate) {
		Resultado result;
		Log.d("DKCORE", "****** URL ->"+url+pathPageNotificaciones);
		
		Hashtable datos = new Hashtable();
		// Same fields as directGetNotificacion, except that no records count is sent.
		datos.put("mt", "GetNotifiCateg");
		datos.put("appname", Version.getNombreApp());
		datos.put("domain", this.loginManager.getCredencialesBO().getEmpresa());
		datos.put("fecUpd", lastSyncDate);
		datos.put("user", this.loginManager.getCredencialesBO().getUsuario());
		
		result = llamarPorPOST(url+pathPageNotificaciones,datos,true);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;		
	}

	public Resultado sendRespuestaEncuestaNotificacion(String idNotificacion,String respuestaEncuesta) {
		Log.d("DKCORE", "enviar respuesta de encuesta al servidor.");
		Hashtable datos = new Hashtable();
		datos.put("mt", "EncuestaResp");
		datos.put("appname", Version.getNombreApp());
		datos.put("domain", loginManager.getCredencialesBO().getEmpresa());
		datos.put("user", loginManager.getCredencialesBO().getUsuario());
		datos.put("notifid", idNotificacion);
		datos.put("encuestaresp", respuestaEncuesta);
		// The imei field is the device UUID and the app name joined by '_'.
		datos.put("imei", Version.getDeviceUUID()+"_"+Version.getNombreApp());
		Resultado result = llamarPorPOST(url+pathPageNotificaciones,datos,true);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;			
	}

	public Resultado suscribirseCategoriaNotificacion(String categoria) {
		Log.d("DKCORE", "enviar suscripcion a la categoria : "+categoria);
		Hashtable datos = new Hashtable();
		// Subscribing and unsubscribing differ only in mt: CategSuscribe here, CategUnsuscribe
		// below.
		datos.put("mt", "CategSuscribe");
		datos.put("appname", Version.getNombreApp());
		datos.put("domain", loginManager.getCredencialesBO().getEmpresa());
		datos.put("user", loginManager.getCredencialesBO().getUsuario());
		datos.put("category", categoria);
		Resultado result = llamarPorPOST(url+pathPageNotificaciones,datos,true);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;					
	}

	public Resultado DESuscribirseCategoriaNotificacion(String categoria) {
		Log.d("DKCORE", "enviar DESuscripcion a la categoria : "+categoria);
		Hashtable datos = new Hashtable();
		datos.put("mt", "CategUnsuscribe");
		datos.put("appname", Version.getNombreApp());
		datos.put("domain", loginManager.getCredencialesBO().getEmpresa());
		datos.put("user", loginManager.getCredencialesBO().getUsuario());
		datos.put("category", categoria);
		Resultado result = llamarPorPOST(url+pathPageNotificaciones,datos,true);
		Log.d("DKCORE","resultado del ENVIO del registro :  codigo="+result.getCode()+" valor="+result.getValor());
		return result;
	}	
	
	public Vector<String> testUrl(String url) throws Exception{		
		Vector<String> result = new Vector<String>();
		Hashtable datos = new Hashtable();
		// The POST goes first, with an empty form plus userToken. If the GET then fails at the
		// transport level, its exception propagates and the POST result never reaches the caller.
		result.add(llamarPorPOST(url,datos,false).getValor());
		Log.i("DKCORE","Resultado de testurl: "+(result==null?"null":result));
		result.add(llamarPorGET(url).getValor());
		return result;
	}
	
	private Resultado llamarPorGET(String url) throws Exception{
		Resultado result = null;
		CredencialesBO crBO;
		// At most two attempts. Credentials are read again on each one, so a token that changed
		// after the first rejection is used on the second.
		int n = 2;
		for(int i=1;i<=n;i++){
			crBO = this.loginManager.getCredencialesBO();
			String urlFinal = url + "&userToken="+crBO.getUsertoken();
			// el userToken no se escribe en el log
			Log.i("DKCORE","****** llamarPorGET URLFINAL pasada para http -> "+url);		        
	        DkHttpGet get = new DkHttpGet();
	        result = get.llamarPorGET(urlFinal);
	        if(this.loginManager.isSessionValid(result)){
	        	break;
	        }
		}
		// Only client-side failure codes such as HTTP_000 become exceptions; an HTTP status such
		// as "500" is returned as a Resultado.
		if(result.getCode().startsWith(DkHttpGet.HTTP_))
			throw new Exception(result.getValor());
		
		return result;
	}
	
	private Resultado llamarPorPOST(String url,Hashtable datos,boolean isJson){
		Resultado resultado = null;
		int n = 2;
		for(int i=1;i<=n;i++){
			// Writes into the caller's Hashtable. put replaces the token from the previous attempt
			// instead of adding a second one.
			datos.put("userToken",this.loginManager.getCredencialesBO().getUsertoken());
			Log.i("DKCORE","****** URL pasada para http -> "+url);
	        DkHttpPost post = new DkHttpPost();
            if(isJson){
                // The ISJSON entry makes DkHttpPost choose the JSON parser; it is also posted as a
                // form field.
                datos.put("ISJSON", Boolean.toString(isJson));
            }
	        resultado = post.llamarPorPOST(url,datos);
	        if(this.loginManager.isSessionValid(resultado)){
	        	break;
	        }
		}

		// This may be a result the session check rejected on both attempts; no exception is thrown
		// either way.
		return resultado;
	}


}
