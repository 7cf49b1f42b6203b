package ar.com.branonix.core.notificaciones.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Una notificacion recibida del servidor. Viaja entre componentes dentro de los Intent, por eso
 * es Serializable.
 */
public class Notificacion implements Serializable {

    private String id;
    private String titulo;
    private String subtitulo;
    private String categoria;
    private String categoriadesc;
    private String descri;
    private String empresa;
    private String foto;
    private String doctipo;
    private String link;
    private String usuario;
    private int estado;
    private Date fecha;
    private Date feccre;
    private Date fecupd;
    private Encuesta encuesta;
    private boolean leido;
    private boolean favorito;

    public Notificacion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubtitulo() {
        return subtitulo;
    }

    public void setSubtitulo(String subtitulo) {
        this.subtitulo = subtitulo;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCategoriadesc() {
        return categoriadesc;
    }

    public void setCategoriadesc(String categoriadesc) {
        this.categoriadesc = categoriadesc;
    }

    public String getDescri() {
        return descri;
    }

    public void setDescri(String descri) {
        this.descri = descri;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public String getDoctipo() {
        return doctipo;
    }

    public void setDoctipo(String doctipo) {
        this.doctipo = doctipo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public int getEstado() {
        return estado;
    }

    public void setEstado(int estado) {
        this.estado = estado;
    }

    public Date getFecha() {
        return fecha;
    }

    public void setFecha(Date fecha) {
        this.fecha = fecha;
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

    public Encuesta getEncuesta() {
        return encuesta;
    }

    public void setEncuesta(Encuesta encuesta) {
        this.encuesta = encuesta;
    }

    public boolean isLeido() {
        return leido;
    }

    public void setLeido(boolean leido) {
        this.leido = leido;
    }

    public boolean isFavorito() {
        return favorito;
    }

    public void setFavorito(boolean favorito) {
        this.favorito = favorito;
    }

    /**
     * Fecha para la lista: dia/mes y hora, por ejemplo "02/05 10:11". Vacio si no hay fecha.
     */
    public String getFechaCorta() {
        if (fecha == null) {
            return "";
        }
        return new SimpleDateFormat("dd/MM HH:mm").format(fecha);
    }
}
