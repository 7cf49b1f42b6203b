package ar.com.branonix.core.auth;

/**
 * interfaz a ser utilizada por los objetos del framework de branonix que necesiten respuesta de las llamadas al proceso de autenticacion.
 *
 */
public interface I_DkAuthentication {
	
	/**
	 * Metodo que tiene disponible la respuesta.
	 * 
	 * @param codigo : codigo respuesta
	 * @param credenciales : credenciales.
	 * @param tramaOK : flag de exito en la respuesta.
	 */
	void respuestaVerificarCredenciales(String codigo,CredencialesBO credenciales, boolean tramaOK);
}
