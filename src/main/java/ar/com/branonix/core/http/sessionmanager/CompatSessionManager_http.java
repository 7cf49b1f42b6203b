/*
 * Sends login and registration requests to the server at Version.getUrllocal(). Each method builds
 * a query URL with enc-encoded parameters, hands it to a Conexion, then polls every 100 ms until
 * the Conexion holds a Resultado. Logged URLs stop before the password parameter, and logOut does
 * nothing.
 */
package ar.com.branonix.core.http.sessionmanager;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ar.com.branonix.core.http.Conexion;
import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.util.Version;

public class CompatSessionManager_http {
	
	/**
	 * Read once, when the instance is created.
	 */
	private String url = Version.getUrllocal();

	/**
	 * Null stays null, so the URL gets the text "null". Example: "a b+c" encodes to "a+b%2Bc" and
	 * the replace makes it "a%20b%2Bc"; a literal plus is already %2B, so only spaces are touched.
	 */
	private static String enc(String value)
	{
		if (value == null) return null;
		try {
			// a space as %20, which a query decodes as a space whether or not it reads '+' as one
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
		
	
	public void logOut(String userToken)
	{
		
	}
	
	
	public String directLogin(String domain, String packName, String encriptedUserName, String encriptedUserPwd)
	{
		String url1 = url+"html/SessionManager.aspx?mt=Login&comp=0&mode=admis&domain="+enc(domain)+"&packname="+enc(packName)+"&UserName="+enc(encriptedUserName)+"&UserPwd="+enc(encriptedUserPwd);

		
		// the password part of the URL is left out of the log
		Log.i("DKCORE", "****** URL pasada para http->" + url1.substring(0, url1.indexOf("&UserPwd=")));
				
		
		Conexion conexion = new Conexion();
		conexion.setUrl(url1);
		conexion.run();
		
		// The wait has no time limit and ends only when getResultado returns non-null.
		do
		{
			try {
				  Thread.sleep(100);
				} catch(Exception ex) {
				  ex.printStackTrace();
				}
		}while (conexion.getResultado() == null);
		
		// Only the value text is returned, not the result code.
		String result = conexion.getResultado().getValor();
		
		Log.i("DKCORE", "resultado del Login: " + result);

		return result;
		
	}
	
	public Resultado createNewUser(String domain, String packName, String UserName, String UserPwd, String deviceName, String email)
	{
		// deviceid is sent as the user name, with devcode CEL and a 30-day expiry fixed in the
		// URL.
		String url1 = url+"Html/RegistrationService.aspx?mt=DirectRegisterUser&domain="+enc(domain)+"&pack="+enc(packName)+"&UserName="+enc(UserName)+"&password="+enc(UserPwd)+"&deviceid="+enc(UserName)+"&devcode=CEL&devicename="+enc(deviceName)+"&daysToExpirate=30&email="+enc(email);

		
		// the password part of the URL is left out of the log
		Log.i("DKCORE", "****** URL pasada para http -> " + url1.substring(0, url1.indexOf("&password=")));
				
		
		Conexion conexion = new Conexion();
		conexion.setUrl(url1);
		conexion.run();
		
		do
		{
			try {
				  Thread.sleep(100);
				} catch(Exception ex) {
				  ex.printStackTrace();
				}
		}while (conexion.getResultado() == null);
		
		Resultado result = conexion.getResultado();
		
		Log.i("DKCORE", "resultado de create user: " + result.getCode());

		return result;
		
	}
	
}
