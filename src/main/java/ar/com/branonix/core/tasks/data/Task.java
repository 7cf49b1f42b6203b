package ar.com.branonix.core.tasks.data;

import java.util.Date;

/**
 * Una tarea: un registro de una entidad de tipo tarea (TaskManager.getTareasPorDia).
 */
public class Task {

	private String entidad;
	private String entidadDetalle;
	private String id;
	private Date fecha;
	private String persona;
	private String titulo;
	private String detalle;
	private boolean completo;
	private String campoFlowValor;
	private String xStatus;

	public String getEntidad() {
		return entidad;
	}

	public void setEntidad(String entidad) {
		this.entidad = entidad;
	}

	public String getEntidadDetalle() {
		return entidadDetalle;
	}

	public void setEntidadDetalle(String entidadDetalle) {
		this.entidadDetalle = entidadDetalle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public String getPersona() {
		return persona;
	}

	public void setPersona(String persona) {
		this.persona = persona;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDetalle() {
		return detalle;
	}

	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}

	public boolean isCompleto() {
		return completo;
	}

	public void setCompleto(boolean completo) {
		this.completo = completo;
	}

	public String getCampoFlowValor() {
		return campoFlowValor;
	}

	public void setCampoFlowValor(String campoFlowValor) {
		this.campoFlowValor = campoFlowValor;
	}

	public String getxStatus() {
		return xStatus;
	}

	public void setxStatus(String xStatus) {
		this.xStatus = xStatus;
	}
}
