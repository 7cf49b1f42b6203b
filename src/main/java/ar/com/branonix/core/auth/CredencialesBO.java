/*
 * Mutable holder for one set of login credentials (user, password, company and pack), which the
 * constructor fills. It is later enriched with server results: token, login date, error code, days
 * to expiry, email and device id. BB_AuthenticationHandler.tryServerLogin writes the server's
 * result code into it through setError.
 */
package ar.com.branonix.core.auth;

import java.util.Calendar;

public class CredencialesBO {

	private String usuario;
	private String pw;
	private String empresa;
	private String pack;
	private Calendar logindate;
	private String usertoken;
	private String error;
	private ErrorValue errorvalue;
	private int daystoexpirate;
	private String email;
	private String deviceId;
	
	
	/**
	 * Only the four credential fields are set. The token, email and device id stay null, and
	 * daystoexpirate stays 0, until their setters are called.
	 */
	public CredencialesBO(String usu, String pw, String empresa, String pack){
		this.usuario = usu;
		this.empresa = empresa;
		this.pw = pw;
		this.pack = pack;
	}
	
	public String getEmpresa() {
		return empresa;
	}

	public String getPw() {
		return pw;
	}

	public String getUsuario() {
		return usuario;
	}

	public String getPack() {
		return pack;
	}

	/**
	 * When no date was set, this lazily creates a Calendar at the current time with its year moved
	 * back to the fixed year in the code. The same mutable instance is returned on later calls.
	 */
	public Calendar getLogindate() {
		
		if (this.logindate == null){
			this.logindate = Calendar.getInstance();
			this.logindate.set(Calendar.YEAR, 2004);
		}
		
		return logindate;
	}

	public void setLogindate(Calendar logindate) {
		this.logindate = logindate;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	/**
	 * Never returns null: a null error is replaced with "" and stored. After setError(null), the
	 * next call returns "" again.
	 */
	public String getError() {
		if (this.error == null)
			this.error = "";
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public ErrorValue getErrorvalue() {
		return errorvalue;
	}

	public void setErrorvalue(ErrorValue errorvalue) {
		this.errorvalue = errorvalue;
	}
	
	public int getDaystoexpirate() {
		return daystoexpirate;
	}

	public void setDaystoexpirate(int daystoexpirate) {
		this.daystoexpirate = daystoexpirate;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public void setPw(String pw) {
		this.pw = pw;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}
}
