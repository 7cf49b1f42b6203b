/*
 * Logs in against an authentication web service with the held CredencialesBO and turns the XML
 * reply into a result code. tryLogin encrypts user and password, calls directLogin, and passes the
 * reply through procesarRespuestaLogin, procesarXML and procesarLogin. procesarLogin writes the
 * parsed fields into the same credBO the service holds. For some result codes
 * procesarRespuestaLogin then saves that object through LoginDataManager. createNewUser registers
 * a user, and getUpdatedCredencialesBO replaces credBO with the stored row.
 */
package ar.com.branonix.core.auth;

import android.os.RemoteException;
import android.util.Log;

import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.http.sessionmanager.CompatSessionManager_http;
import ar.com.branonix.core.util.AdmisCompatCriptor;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.Version;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoginService{

	/**
	 * Shared, mutable state: procesarLogin writes reply fields into it, and
	 * getUpdatedCredencialesBO replaces it, possibly with null.
	 */
	CredencialesBO credBO;
	/**
	 * Returned when the reply cannot be parsed or the parsed credentials carry no error code.
	 */
	public static final String ERROR_FALLO_AUTH = "(E001)auth.fallido";
	

	public LoginService(CredencialesBO cbo) {
		super();
		this.credBO = cbo;
	}

	private final static boolean DEBUG = false;
	/**
	 * Returns the ResultCode text, an "HTTP ERROR" reply unchanged, ERROR_FALLO_AUTH, or "No puede
	 * conectar " plus the exception message. Only user and password go through performEncrypt;
	 * empresa and pack are sent as they are.
	 */
	public String tryLogin(){
		CompatSessionManager_http wssm=new CompatSessionManager_http();
		AdmisCompatCriptor criptor=new AdmisCompatCriptor();
		String result="";
		try {
			Log.i("DKCORE","*** accediendo al WS de autenticacion (directLogin) **** empresa:"+ credBO.getEmpresa()+" pack:"+credBO.getPack()+" usuario:"+credBO.getUsuario() );
			String respuesta = wssm.directLogin(credBO.getEmpresa(), credBO.getPack(),criptor.performEncrypt(credBO.getUsuario()), criptor.performEncrypt(credBO.getPw()));
			Log.i("DKCORE","*** respuesta WS de autenticacion (directLogin) ****:"+respuesta);
			result =procesarRespuestaLogin(respuesta);
		} catch (RemoteException ex){
			Log.e("DKCORE",ex.getMessage());
			result = "No puede conectar " + ex.getMessage();
		}
		catch (Exception e) {
			Log.e("DKCORE",e.getMessage());			
			result = "No puede conectar " + e.getMessage();
		}
		Log.i("DKCORE","result tryLogin() " + result);
		return result;
	
	}
	
	/**
	 * Returns "1" followed by the trimmed valor, or "No puede conectar " when any exception
	 * occurs, including a null valor. User and password are passed without performEncrypt. A
	 * non-null masInfo becomes the global domain through Version.setDomain.
	 */
	public  String createNewUser() {
		CompatSessionManager_http wssm=new CompatSessionManager_http();
		String result;
		try {
			Resultado respuesta = wssm.createNewUser(credBO.getEmpresa(), credBO.getPack(),credBO.getUsuario(), credBO.getPw(), "", credBO.getEmail() );
			if (respuesta.getMasInfo() != null) {
				String domain = respuesta.getMasInfo();
				Version.setDomain(domain);
			}
			result =  "1"+ respuesta.getValor().trim();
		} catch (Exception e) {
			result = "No puede conectar " + e.getMessage();
		}
		Log.i("DKCORE","result createNewUser() " + result);
		return result;

    }

	/**
	 * For example, a reply with ResultCode 788, no UserToken and daystoexpirate 0 is saved with
	 * daystoexpirate -1 and returns "788". Code 600 saves credBO with daystoexpirate 0. Other
	 * codes are returned without saving. creden and credBO are the same object, so both branches
	 * store the same instance.
	 */
	private String procesarRespuestaLogin(String respuesta) {
		String resultado ="";	
		
		if (!respuesta.startsWith("HTTP ERROR")) {
		    Document resultlogin = procesarXML(respuesta);

			CredencialesBO creden= procesarLogin(resultlogin);
			if (creden == null || creden.getError() == null) return ERROR_FALLO_AUTH;
		    if(creden.getError().equalsIgnoreCase("600")){
				LoginDataManager ldm = LoginDataManager.getInstance();
				credBO.setDaystoexpirate(0);
		    	ldm.guardarCredencialesEnDB(credBO);
		    }
		    else if(creden.getError().equalsIgnoreCase("788")){
				LoginDataManager ldm = LoginDataManager.getInstance();
				if (creden.getUsertoken()== null && creden.getDaystoexpirate()==0) {
					creden.setDaystoexpirate(-1);
					ldm.guardarCredencialesEnDB(creden);
				}
		    }
		    resultado =creden.getError();
		}
		else {
		    resultado= respuesta;
		}
		return resultado;		
	}

    /**
     * Returns null on any Throwable, including a null input stream when UTF-8 encoding fails, so
     * callers must handle null.
     */
    private Document procesarXML(String xml) {
	    Document response;
        ByteArrayInputStream input=null;
		try {
			input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Crashlytics.logException(e);
			Log.e("DKCORE", e.getMessage());
		}
        try{
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Evita DOCTYPE y entidades externas cuando el parser lo soporta
            try {
                // DOCTYPE declarations are rejected where the parser supports the feature;
                // otherwise entity references are left unexpanded.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                factory.setExpandEntityReferences(false);
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            response = builder.parse(input);
        }catch (Throwable t) {
			Crashlytics.logException(t);
            Log.i("DKCORE",t.getMessage());
            response= null;
        }
        if(response == null) {
            response=null;
        }
        return response;
    }

    /**
     * Reads only direct children of the root element and copies known element names into credBO.
     * Other nodes are ignored, and credBO is returned even when no ResultCode was found.
     */
    private CredencialesBO procesarLogin(Document document) {
        if (document==null) return null;

        Element rootNode = document.getDocumentElement();
        if (rootNode == null) return null;

        rootNode.normalize();

        NodeList hijos = rootNode.getChildNodes();

        for (int m=0; m<hijos.getLength(); m++) {
            Node nodo = hijos.item(m);

            if ( nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("LoginSucceeded")) {
                String loginSucceeded = nodo.getTextContent();

                if (loginSucceeded.equals("true")) {
                    Log.d ( "DKCORE", "respuesta ws login OK ");
                }
                else {
                    Log.d ( "DKCORE", "respuesta ws login ERROR ");
                }

            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("ResultCode")) {
                String resultcode = nodo.getTextContent();
				// This text becomes credBO's error, which procesarRespuestaLogin returns to the
				// caller.
				credBO.setError(resultcode);

                // A non-OK code creates a fresh ErrorValue, replacing any previous one.
                if(!resultcode.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_LOGIN_OK)){
                    credBO.setErrorvalue(new ErrorValue());
                    credBO.getErrorvalue().setResultCode(resultcode);
                }
            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("UserToken")) {
                String userToken = nodo.getTextContent();
				credBO.setUsertoken(userToken);
            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("LoginDate")) {
                String loginDate = nodo.getTextContent();
                Log.i ( "DKCORE","loginDate-> "+loginDate);
				// Turns an ISO form like yyyy-MM-ddTHH:mm:ss into yyyy-MM-dd HH:mm:ss before
				// BitConverter converts it to a Calendar.
				loginDate = loginDate.replace('T',' ');
				credBO.setLogindate(BitConverter.convertFixDateStringtoCal(loginDate, Boolean.TRUE));
            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("UserInfo")) {
                NodeList hijoUserInfo = nodo.getChildNodes();
                for (int j=0; j<hijoUserInfo.getLength(); j++) {
                    Node nodoUserInfo = hijoUserInfo.item(j);
                    if (nodoUserInfo.getNodeType()==Node.ELEMENT_NODE && nodoUserInfo.getNodeName().equals("UserName")) {
                        String userName = nodo.getTextContent();
                    }
                    else if (nodoUserInfo.getNodeType()==Node.ELEMENT_NODE && nodoUserInfo.getNodeName().equals("UserData")) {
                        // UserData no se procesa
                    }
                    else if (nodoUserInfo.getNodeType()==Node.ELEMENT_NODE && nodoUserInfo.getNodeName().equals("email")) {
						String email = nodoUserInfo.getTextContent();
						credBO.setEmail(email);
					}
                }
            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("ApplicationSettings")) {
                String applicationSettings = nodo.getTextContent();
            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("UserInvitedInfo")) {
                String userInvitedInfo = nodo.getTextContent();
            }
            else if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals("ErrorInfo")) {
                NodeList hijoError = nodo.getChildNodes();
                for (int j=0; j<hijoError.getLength(); j++) {
                    Node nodoError = hijoError.item(j);
                    if (nodoError.getNodeType()==Node.ELEMENT_NODE && nodoError.getNodeName().equals("Code")) {
                        String code = nodoError.getTextContent();
                        Log.i ( "DKCORE"," code-> "+code);
						// Code, Message and Data are kept only if credBO already has an
						// ErrorValue, which the ResultCode branch creates for a non-OK code. If
						// ErrorInfo comes before ResultCode, they are lost.
						if (credBO.getErrorvalue()!=null)
							credBO.getErrorvalue().setCode(code);
                    }
                    else if (nodoError.getNodeType()==Node.ELEMENT_NODE && nodoError.getNodeName().equals("Message")) {
                        String message = nodoError.getTextContent();
                        Log.i ( "DKCORE"," message-> "+message);
						if (credBO.getErrorvalue()!=null)
							credBO.getErrorvalue().setMessage(message);
                    }
                    else if (nodoError.getNodeType()==Node.ELEMENT_NODE && nodoError.getNodeName().equals("Data")) {
                        String data = nodoError.getTextContent();
                        Log.i ( "DKCORE"," Data-> "+data);
						if (credBO.getErrorvalue()!=null)
							credBO.getErrorvalue().setData(data);
                    }
                }
            }
        }
	    return credBO;
    }



	/**
	 * Later tryLogin calls use these stored values; if the table is empty or the read fails,
	 * credBO becomes null.
	 */
	public CredencialesBO getUpdatedCredencialesBO() {
		LoginDataManager ldm = LoginDataManager.getInstance();
		credBO=ldm.getCredencialesFromDB();
		return credBO;
	}

}
