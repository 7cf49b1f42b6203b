/*
 * Holds the app's login state as a single lazily created instance. Credentials are cached in
 * memory, loaded from LoginDataManager's database when first needed, and checked with the server
 * through BB_AuthenticationHandler. login either saves free credentials to the database or
 * verifies a user with the server. actualizarCredenciales re-verifies stored credentials once they
 * are two minutes old, and isSessionValid calls it when a reply reports a lost session.
 */
package ar.com.branonix.core.manager;

import android.util.Log;

import ar.com.branonix.core.auth.AuthenticationError;
import ar.com.branonix.core.auth.BB_AuthenticationHandler;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.ErrorValue;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.util.Version;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginManager {
	
	public static final String RESULTADO_SERVIDOR_OK = "100";

	/**
	 * A 650 reply whose value contains SESSION_NOT_FOUND marks a lost session; 600 is the only
	 * login error that verificarCredenciales lets through.
	 */
	public static final String RESULTADO_SERVIDOR_650 = "650";
	public static final String RESULTADO_SERVIDOR_600 = "600";
	
	public static final String RESULTADO_SERVIDOR_UNKNOWN = "102";
	
	public static final String RESULTADO_SERVIDOR_MAIL_NOT_FOUND = "101";
	public static final String RESULTADO_SERVIDOR_USER_NOT_FOUND = "103";
	
	public static final String SESSION_NOT_FOUND = "SESSION NOT FOUND";
	
	public static final String USUARIO_INCORRECTO = "USUARIO INEXISTENTE";
	public static final String CLAVE_INCORRECTA = "CONTRASEÑA INCORRECTA";
	
	/**
	 * A free login stores this text as user, password, company and pack.
	 */
	public static final String FREE = "FREE";
	
	/**
	 * Created on the first getInstance call, without locking.
	 */
	private static LoginManager instance;
	private LoginDataManager loginDataManager;
	
	/**
	 * In-memory copy of the credentials: null until loaded or set, and cleared by
	 * borrarCredencialesDeLaSesion so the next getCredenciales reads the database again.
	 */
	private CredencialesBO credenciales;
	
	public static LoginManager getInstance()
	{
		if (instance == null )
		{
			instance = new LoginManager();
		}
		return instance;
	}
	
	private LoginManager()
	{
		this.loginDataManager = LoginDataManager.getInstance();
	}
	
	/**
	 * If the database has none, the field stays null and every later call queries it again.
	 */
	public CredencialesBO getCredenciales() {
		if (credenciales == null )
		{
			credenciales = loginDataManager.getCredencialesFromDB();
		}
		return credenciales;
	}
	
	/**
	 * nombre and pass must be non-null. Both empty, or both FREE in any case ("free"/"Free"), give
	 * a free login saved with the current time. A mixed pair such as "" and "x" goes to the
	 * server, and a rejected login throws, leaving credenciales unchanged.
	 */
	public synchronized void login(String nombre, String pass, String empresa, boolean updateConfigData ) throws Exception
	{	
		
		// Primero se fija si el pseudonimo y el pass estan vacios o tienen FREE
		if( ((nombre.equals("") && pass.equals("")) || 
		   (FREE.equalsIgnoreCase(nombre) && FREE.equalsIgnoreCase(pass) ))
		  )
		{
			// Se hace un login FREE
			CredencialesBO credBO = new CredencialesBO(FREE, FREE, FREE, FREE );
			credBO.setLogindate(Calendar.getInstance());
			guardarCredencialesEnDB(credBO);
			credenciales =  credBO;
		}
		else
		{
			// se hace un login con pseudonimo
			
			CredencialesBO credBO = new CredencialesBO(  nombre,  pass, empresa, Version.getPack() );
			credenciales = verificarCredenciales(credBO);
		}
			
	}
		
	/**
	 * Reads the stored credentials on every call and re-verifies them only when the login date is
	 * more than 120000 ms old. A login three minutes ago gives 180000 > 120000 and refreshes; one
	 * a minute ago returns the database copy and leaves the cache alone. Stored credentials need a
	 * login date.
	 */
	public synchronized CredencialesBO actualizarCredenciales() throws Exception
	{
		CredencialesBO result = loginDataManager.getCredencialesFromDB();
				
		if(result != null)
		{
			long timeLogin = result.getLogindate().getTime().getTime() ;
			if ((System.currentTimeMillis() - timeLogin) > 120000)
			{
				result.setUsertoken("");
				
				result = verificarCredenciales(result);
				
				credenciales = result;
			}
			
		}

		return result;
	}

	/**
	 * A null reply counts as valid. A 650 code whose upper-cased value contains SESSION NOT FOUND
	 * triggers a refresh and returns false whether or not the refresh worked, and a failed refresh
	 * is only logged. The code must be non-null, and so must the value when the code is 650.
	 */
	public boolean isSessionValid(Resultado resultado) {
		boolean isSessionValid = true;
		if(resultado != null)
		{
			// Verificar si hubo algun problema con el message:
			if( resultado.getCode().equals(LoginManager.RESULTADO_SERVIDOR_650) &&
					resultado.getValor().toUpperCase().indexOf(LoginManager.SESSION_NOT_FOUND) > -1)
			{
				// Hacer el relogin y actualizar el session token
				
				String error = "";
				try{
					LoginManager.getInstance().actualizarCredenciales();
				} catch (Exception e) {
					error = "No se pudieron actualizar las credenciales. " + e.toString();
					Log.d("DKCORE", this.getClass().getName() + "isSessionValid(Resultado resultado) boolean" + error); 	
				}
				
				isSessionValid = false;
			}
		}
		return isSessionValid;
	}
	
	
	public void borrarCredencialesDeLaSesion()
	{
		credenciales= null;
	}
	
	/**
	 * Any exception yields an empty string after a log line.
	 */
	public String recuperarPass()
	{
		String result = "";
		try {
			result = recuperarPassServer(credenciales);
		} catch (Exception e) {
			Log.i("DKCORE", "WARN : Hubo un error al intentar recuperar las credenciales.");
		}
		return result;
	}
	
	/**
	 * Registers the user through the handler. A reply equal to the registration-OK code, ignoring
	 * case and surrounding spaces, sets the company from Version.getDomain() and logs in; any
	 * other reply, null included, is stored as the error. cbo is changed in place.
	 */
	public CredencialesBO createNewUser(CredencialesBO cbo) throws Exception
	{

		CredencialesBO result = cbo;
		// aca hacer el login usando el BB_AuthenticationHandler
		BB_AuthenticationHandler loginService = BB_AuthenticationHandler.getInstance();
		String error = loginService.createNewUser(result);
		
		if (error != null && (error.trim().equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_REGISTRACION_OK)))
		{
			result.setEmpresa(Version.getDomain());
			
			result = tryServerLogin(result);
			
			
			if(result != null && result.getError() != null && result.getError().equalsIgnoreCase(RESULTADO_SERVIDOR_600))
			{
			}
			
			
		}else{
			
			result.setError(error);
			
		}

		return result;
	}
 
	private String recuperarPassServer(CredencialesBO cbo) throws Exception {
		
		HttpSender httpSender = HttpSender.getInstance();

		
		Resultado resultadoWEB = null;
		
		if(resultadoWEB == null){
			Log.i("DKCORE", "ERROR : Fallo en el envio hacia el servidor." );
			throw new Exception("Error : resultadoWEB es null.");
		}
		if(resultadoWEB.getCode() == null){
			Log.i("DKCORE", "ERROR : Fallo en el envio hacia el servidor. " + resultadoWEB.getValor());
			throw new Exception("Error : " + resultadoWEB.getValor() );
		}

		String errorCode = null;
		
		if(!resultadoWEB.getCode().equals(RESULTADO_SERVIDOR_600))
		{
		
		if(!(resultadoWEB.getCode().equals(RESULTADO_SERVIDOR_650) && resultadoWEB.getValor().equals(RESULTADO_SERVIDOR_MAIL_NOT_FOUND)))
		{
				Log.i("DKCORE", "ERROR : Fallo en el pedido hacia el servidor. " + resultadoWEB.getCode() + " : " + resultadoWEB.getValor() );
				throw new Exception("Error : " + resultadoWEB.getCode() + " : " + resultadoWEB.getValor() );
		}

		}else 
		{

				// 600
				String valorDecoding = new String(resultadoWEB.getValor().getBytes());

				ErrorValue error;
				Document document;
				try{
					document = procesarDocument(valorDecoding);
					error = procesarRecuperarPass(document);
					
					errorCode = error.getCode();
			} catch (Exception e) {
				String temp = "ERROR : Fallo en la transformacion de XML a InvitadoValue. ";
				Log.d("DKCORE", this.getClass().getName() + " getInvitadoValue(CredencialesBO) InvitadoValue " + temp + e.toString()); 	
				Log.i("DKCORE", temp + e.toString() );				
				throw new Exception(temp);
			}
		}

		return errorCode;
	}
	

	/**
	 * The comparison is exact, which still matches because login stores the uppercase FREE
	 * whatever case was typed; getCredenciales must return non-null.
	 */
	public boolean isUserFree() {
		CredencialesBO credenciales = getCredenciales();
		boolean result = false;
		if( credenciales.getUsuario().equals(FREE) && credenciales.getPw().equals(FREE) )
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Only -1 counts as expired; 0 or any other value does not.
	 */
	public boolean isUserExpired() {
		CredencialesBO credenciales = getCredenciales();
		boolean result = false;
		if( credenciales.getDaystoexpirate() == -1 )
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * The handler may return another object, so its error is copied onto cbo too and the caller's
	 * original also carries it.
	 */
	private CredencialesBO tryServerLogin(CredencialesBO cbo) {
		CredencialesBO result = cbo;
		// aca hacer el login usando el BB_AuthenticationHandler
		BB_AuthenticationHandler loginService = BB_AuthenticationHandler.getInstance();
		result = loginService.tryServerLogin(result);
		String error = result.getError(); 
		if(error != null)
		{
			cbo.setError(error);
		}
		return result;
	}
	
	private String guardarCredencialesEnDB(CredencialesBO credBO)
	{
		return loginDataManager.guardarCredencialesEnDB(credBO);
	}
	
	
	/**
	 * A null error or 600 is accepted; any other error is thrown with its text as the message, so
	 * "103" throws Exception("103").
	 */
	private CredencialesBO verificarCredenciales(CredencialesBO credBO) throws Exception
	{
		Log.i("DKCORE", "******* verificando credenciales ******* ");
		
		CredencialesBO bo = tryServerLogin(credBO);

		if(bo.getError() !=null)
		{
			if ((!bo.getError().equalsIgnoreCase(LoginManager.RESULTADO_SERVIDOR_600)))
			{
				throw new Exception(bo.getError());
			}
		}
		
		return bo;
		
	}
		
	/**
	 * Matches errorcode, errormsg and Email case-insensitively among the root's direct children,
	 * and getTextContent also gathers text from nested nodes. A null document gives null, and
	 * absent elements leave their fields unset.
	 */
	private ErrorValue procesarRecuperarPass(Document document)
	{
		ErrorValue result;
		if (document == null)
		{
			result = null;
		}else{
			
			Element rootNode = document.getDocumentElement();
			rootNode.normalize(); 
			NodeList hijos = rootNode.getChildNodes();
			result = new ErrorValue();
			for (int m = 0; m < hijos.getLength(); m++)
			{
				Node nododato = hijos.item(m);
				if (nododato.getNodeType() == Element.ELEMENT_NODE)
				{
					if(nododato.getNodeName().equalsIgnoreCase("errorcode"))
					{
						result.setCode(nododato.getTextContent());
					} else
					if(nododato.getNodeName().equalsIgnoreCase("errormsg"))
					{
						result.setMessage(nododato.getTextContent());
					} else 
					if(nododato.getNodeName().equalsIgnoreCase("Email")){
						result.setData(nododato.getTextContent());
					}
				}
			}
		} 
		return result;
	}
	
	/**
	 * A parse failure is only logged and gives a null document.
	 */
	private Document procesarDocument(String xml)
	{
		
		ByteArrayInputStream input = null;
		try {
			input = new ByteArrayInputStream (xml.getBytes( "UTF-8" ));
		} catch (UnsupportedEncodingException e) {
			Log.e("DKCORE", e.toString() );
		}
		Document document = null;
		
		DocumentBuilderFactory factory;
		DocumentBuilder builder;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			document = builder.parse(input);
		} catch (Throwable ex) {
			Log.i("DKCORE", ex.getMessage());
		}

		
		if (document == null)
		{
			document = null;
		}


		return document;
	}

}
