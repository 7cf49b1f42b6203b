package ar.com.telvoro.entity;

import java.util.Calendar;

/**
 * Un pedido al servidor por TCP: $B,IMEI,FIRMWARE,ACTION,PAGE_SIZE,PAGE_NUMBER,DATE,$E
 * (ver SenderDatos.getCadenaTCP).
 */
public class DatoTCP {

	private String action;
	private String imei;
	private String firmware;
	private String page_number;
	private String page_size;
	private Calendar fecha;
	private boolean enviado;
	private String errorEnvio;

	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getFirmware() {
		return firmware;
	}
	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}
	public String getPage_number() {
		return page_number;
	}
	public void setPage_number(String page_number) {
		this.page_number = page_number;
	}
	public String getPage_size() {
		return page_size;
	}
	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}
	public Calendar getFecha() {
		return fecha;
	}
	public void setFecha(Calendar fecha) {
		this.fecha = fecha;
	}
	public void setEnviado(boolean enviado) {
		this.enviado = enviado;
	}
	public void setErrorEnvio(String errorEnvio) {
		this.errorEnvio = errorEnvio;
	}
}
