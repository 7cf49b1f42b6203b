/*
 * Process-wide holder for the current credentials and a location-support flag, reached through a
 * single instance that is created on first request.
 */
package ar.com.branonix.core.util;

import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.LoginService;

public class Session {
	
    private static final String _VERSION = "$Id: Session.java 525 2010-08-04 20:49:44Z devuser $";
    
    private static final boolean DEBUG = true;
	
    private static Session session = null;
    
	private CredencialesBO cbo = null;
	private boolean supportsLocationAPI = false;
	
	private Session() {}
	
	public static Session getInstance() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}
	
	/**
	 * On first access, or after null has been set, loads credentials through a LoginService built
	 * with a null argument and caches them for later calls.
	 */
	public CredencialesBO getCredencialesBO() {
		if (cbo == null) {
			cbo = (new LoginService(null)).getUpdatedCredencialesBO();
		}
		return cbo;
	}

	public void setCredencialesBO(CredencialesBO cbo) {
		this.cbo = cbo;
	}

	public void setSupportsLocationAPI(boolean supportsLocationAPI) {
		this.supportsLocationAPI = supportsLocationAPI;
	}

	public boolean isSupportsLocationAPI() {
		return supportsLocationAPI;
	}

}
