package ar.com.telvoro.entity;

import java.util.Calendar;

/**
 * Un registro de posicion de la tabla DATOS, que se envia al servidor en una trama UDP.
 * Un id menor que 1 indica que todavia no esta en la base de datos.
 */
public class DatoUDP {

	private long id;
	private String imei;
	private int paquete;
	private int evento;
	private String altitud;
	private String velocidad;
	private String rumbo;
	private String latitud;
	private String longitud;
	private String firmware;
	private Calendar fecha;
	private String datovariable;
	private boolean enviado;
	private String errorEnvio;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public int getPaquete() {
		return paquete;
	}
	public void setPaquete(int paquete) {
		this.paquete = paquete;
	}
	public int getEvento() {
		return evento;
	}
	public void setEvento(int evento) {
		this.evento = evento;
	}
	public String getAltitud() {
		return altitud;
	}
	public void setAltitud(String altitud) {
		this.altitud = altitud;
	}
	public String getVelocidad() {
		return velocidad;
	}
	public void setVelocidad(String velocidad) {
		this.velocidad = velocidad;
	}
	public String getRumbo() {
		return rumbo;
	}
	public void setRumbo(String rumbo) {
		this.rumbo = rumbo;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public Calendar getFecha() {
		return fecha;
	}
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}
	public String getDatovariable() {
		return datovariable;
	}
	public void setDatovariable(String datovariable) {
		this.datovariable = datovariable;
	}
	public boolean isEnviado() {
		return enviado;
	}
	public void setEnviado(boolean enviado) {
		this.enviado = enviado;
	}
	public String getErrorEnvio() {
		return errorEnvio;
	}
	public void setErrorEnvio(String errorEnvio) {
		this.errorEnvio = errorEnvio;
	}
}
