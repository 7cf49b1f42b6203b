package ar.com.branonix.core.controlacceso;

/**
 * Guarda en memoria el usuario de la sesion, leido de PERFILRRHH.
 */
public class SessionManager {

    private static SessionManager instancia = null;

    private Usuario usuario;

    private SessionManager() {
    }

    public static synchronized SessionManager getInstance() {
        if (instancia == null) {
            instancia = new SessionManager();
        }
        return instancia;
    }

    public Usuario getUsuario() {
        return usuario;
    }

    public void setUsuario(Usuario usuario) {
        this.usuario = usuario;
    }
}
