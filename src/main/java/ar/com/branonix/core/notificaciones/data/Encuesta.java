package ar.com.branonix.core.notificaciones.data;

import java.io.IOException;
import java.io.Serializable;

import ar.com.branonix.core.notificaciones.NotificacionesParseador;

/**
 * Encuesta adjunta a una notificacion. opcionSeleccionadaEstado: "0" sin responder, "1" respondida
 * y pendiente de envio, "2" enviada al servidor.
 */
public class Encuesta implements Serializable {

    private String titulo;
    private String idNotificacion;
    private String opcionSeleccionadaEstado;
    private Opcion[] opciones;
    private Opcion opcionSeleccionada;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getIdNotificacion() {
        return idNotificacion;
    }

    public void setIdNotificacion(String idNotificacion) {
        this.idNotificacion = idNotificacion;
    }

    public String getOpcionSeleccionadaEstado() {
        return opcionSeleccionadaEstado;
    }

    public void setOpcionSeleccionadaEstado(String opcionSeleccionadaEstado) {
        this.opcionSeleccionadaEstado = opcionSeleccionadaEstado;
    }

    public Opcion[] getOpciones() {
        return opciones;
    }

    public void setOpciones(Opcion[] opciones) {
        this.opciones = opciones;
    }

    public Opcion getOpcionSeleccionada() {
        return opcionSeleccionada;
    }

    public void setOpcionSeleccionada(Opcion opcionSeleccionada) {
        this.opcionSeleccionada = opcionSeleccionada;
    }

    /**
     * Las opciones en el JSON que se guarda en la base, {"opciones":[{"clave":..,"leyenda":..}]},
     * el mismo que lee NotificacionesParseador.opcionesFromJsonToObject.
     */
    public String getOpcionesString() {
        try {
            return NotificacionesParseador.opcionesFromObjectToJson(opciones);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public class Opcion implements Serializable {

        private String clave;
        private String leyenda;
        private boolean seleccionada;

        public String getClave() {
            return clave;
        }

        public void setClave(String clave) {
            this.clave = clave;
        }

        public String getLeyenda() {
            return leyenda;
        }

        public void setLeyenda(String leyenda) {
            this.leyenda = leyenda;
        }

        public boolean isSeleccionada() {
            return seleccionada;
        }

        public void setSeleccionada(boolean seleccionada) {
            this.seleccionada = seleccionada;
        }
    }
}
