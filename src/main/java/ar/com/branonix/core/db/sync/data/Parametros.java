/*
 * Mutable bag of sync call parameters (user token, entity name, dates, a caller reference, an
 * error list and a simple-sync flag) passed between steps through plain accessors.
 */
package ar.com.branonix.core.db.sync.data;

import ar.com.branonix.core.db.sync.I_DkSync;

import java.util.Vector;

public class Parametros {
	
	private String userToken;
	private String EntityName;
	private String fecha;
	private I_DkSync  caller;
	/**
	 * Null until setError supplies a Vector; the setter stores the caller's Vector itself, so
	 * additions made through either reference are shared.
	 */
	private Vector<String> error;
	private String fecha_sincro;
	/**
	 * Defaults to false until setSinc_simple is called.
	 */
	private boolean sinc_simple;

	public boolean isSinc_simple() {
		return sinc_simple;
	}

	public void setSinc_simple(boolean sinc_simple) {
		this.sinc_simple = sinc_simple;
	}

	public String getEntityName() {
		return EntityName;
	}

	public void setEntityName(String entityName) {
		EntityName = entityName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public I_DkSync getCaller() {
		return caller;
	}

	public void setCaller(I_DkSync caller) {
		this.caller = caller;
	}

	public Vector<String> getError() {
		return error;
	}

	public void setError(Vector<String> error) {
		this.error = error;
	}

	public String getFecha_sincro() {
		return fecha_sincro;
	}

	public void setFecha_sincro(String fecha_sincro) {
		this.fecha_sincro = fecha_sincro;
	}
	
}
