package ar.com.branonix.core.auth;

import android.util.Log;

import ar.com.branonix.core.http.Resultado;

public class BB_AuthenticationHandler {
	public static final String USUARIO_INCORRECTO="USUARIO INEXISTENTE";
	public static final String CLAVE_INCORRECTA="CONTRASEÑA INCORRECTA";
	public static final String RESULTADO_SERVIDOR_600="600";
    public static final String RESULTADO_SERVIDOR_650="650";
    
    public static final String SESSION_NOT_FOUND="SESSION NOT FOUND";
	
	private static BB_AuthenticationHandler instance;
	private CredencialesBO credencialesBO;
	
	private static final String FREE = "FREE";	
	
	private BB_AuthenticationHandler(){			
	}
	
	public static BB_AuthenticationHandler getInstance(){
		if (instance == null)
			instance = new BB_AuthenticationHandler();
		return instance;
	}
	
	/**
	 * Loaded from the database on first use, then replaced only by a successful tryServerLogin.
	 */
	public CredencialesBO getCredencialesBO(){
		if (this.credencialesBO == null){
			LoginDataManager ldm = LoginDataManager.getInstance();
			this.credencialesBO = ldm.getCredencialesFromDB();
		}
		return this.credencialesBO;		
	}
	
	
	/*******************************************************
	 * 
	 * Metodo: tryServerLogin
	 * activo el metodo de forma sincronizada.
	 * 
	 * @param cbo credenciales: user, pw, empresa, pack
	 * @return credenciales con el codigo de error
	 */
	public synchronized CredencialesBO tryServerLogin(CredencialesBO cbo){

		String error;
		//Actualizo el codigo con que el server respondió
		CredencialesBO result = cbo;

		LoginService ls = new LoginService(cbo);
		error = ls.tryLogin();
		// A null reply, or "600" ignoring surrounding spaces, counts as success. Any other code is
		// stored on the caller's object, and the cached credentials stay as they were.
		if (error != null && !(RESULTADO_SERVIDOR_600.equals(error.trim()))){
			result.setError(error);
		}
		else{
			// On success, the service's updated credentials replace the cache, so later session
			// renewals use them.
			result = ls.getUpdatedCredencialesBO();
			credencialesBO = result;
			result.setError(error);	
		}

		return result;
	}

	/*******************************************************
	 * 
	 * Metodo: createNewUser
	 * activo el metodo de forma sincronizada.
	 * 
	 * @param cbo credenciales: user, pw, empresa, pack
	 * @return resultado, codigo de error
	 */
	public synchronized String createNewUser(CredencialesBO cbo){
		
		LoginService ls = new LoginService(cbo);
		return ls.createNewUser();
	}
	

	/**
	 * Metodo que verifica si la session es valida.
	 * @param resultado
	 * @return true si se sigue logueado, false si se tuvo que renegociar la session
	 */
	public boolean isSessionValid(Resultado resultado){
		boolean isSessionValid = true;
		// Renegotiation is triggered only by code "650" together with a value containing "SESSION
		// NOT FOUND" in any letter case.
		if (resultado != null && resultado.getCode() != null && resultado.getCode().equals(RESULTADO_SERVIDOR_650) && resultado.getValor() != null && resultado.getValor().toUpperCase().indexOf(SESSION_NOT_FOUND)>-1){
			// se actualizan las credenciales.
			try {
				this.tryServerLogin(getCredencialesBO());				
			} catch (Exception e) {
				String error = "No se pudieron actualizar las credenciales. " + e.toString();
				Log.d("DKCORE", this.getClass().getName() + "isSessionValid(Resultado resultado) boolean" + error);
			}
			// false is returned even when the re-login succeeds. A failed re-login is only logged.
			isSessionValid = false;
		}		
		return isSessionValid;
	}
}
