package ar.com.branonix.core.notificaciones.data;

import java.io.Serializable;
import java.util.Date;

/**
 * Categoria de notificaciones. estadoEnvio "0" = al dia con el servidor, "1" = cambio de
 * suscripcion pendiente de envio.
 */
public class Categoria implements Serializable {

    private String id;
    private String descri;
    private String tipo;
    private String estadoEnvio;
    private Date feccre;
    private Date fecupd;
    private boolean suscripto;
    private boolean xbaja;
    private int noLeidas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescri() {
        return descri;
    }

    public void setDescri(String descri) {
        this.descri = descri;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getEstadoEnvio() {
        return estadoEnvio;
    }

    public void setEstadoEnvio(String estadoEnvio) {
        this.estadoEnvio = estadoEnvio;
    }

    public Date getFeccre() {
        return feccre;
    }

    public void setFeccre(Date feccre) {
        this.feccre = feccre;
    }

    public Date getFecupd() {
        return fecupd;
    }

    public void setFecupd(Date fecupd) {
        this.fecupd = fecupd;
    }

    public boolean isSuscripto() {
        return suscripto;
    }

    public void setSuscripto(boolean suscripto) {
        this.suscripto = suscripto;
    }

    public boolean isXbaja() {
        return xbaja;
    }

    public void setXbaja(boolean xbaja) {
        this.xbaja = xbaja;
    }

    public int getNoLeidas() {
        return noLeidas;
    }

    public void setNoLeidas(int noLeidas) {
        this.noLeidas = noLeidas;
    }
}
