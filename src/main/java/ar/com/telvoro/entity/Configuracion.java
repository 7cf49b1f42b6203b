/*
 * Serializable holder for one device configuration: UDP and TCP host/port pairs, send and save
 * intervals, a record id, a last-updated value, a firmware version and the IMEI, each read and
 * written through plain getters and setters that do no validation.
 */
package ar.com.telvoro.entity;

import java.io.Serializable;

public class Configuracion implements Serializable {

	private static final String _VERSION = "$Id$";
	/**
	 * Fixed value so serialized copies stay readable after compatible edits; changing it makes
	 * older serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private String udpHost;
	private int udpPort;
	/**
	 * Primitive fields default to 0 and String fields to null until their setters run.
	 */
	private long id;
	private int intervalSend;
	private int intervalSave;
	
	private int tcpPort;
	private String tcpHost;
	
	/**
	 * Kept as a raw long; nothing here converts it or checks its range.
	 */
	private long lastUpdatedDate;
	
	private String versionFirmware;
	
	// imei que identifica al dispositivo
	private String imei;
	
	
	public long getId() {
	
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}	
	
	public String getUdpHost() {
		return udpHost;
	}
	
	public void setUdpHost(String udpHost) {
		this.udpHost = udpHost;
	}
	public int getUdpPort() {
		return udpPort;
	}
	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}
	public int getIntervalSend() {
		return intervalSend;
	}
	public void setIntervalSend(int intervalSend) {
		this.intervalSend = intervalSend;
	}
	public int getIntervalSave() {
		return intervalSave;
	}
	public void setIntervalSave(int intervalSave) {
		this.intervalSave = intervalSave;
	}
	public int getTcpPort() {
		return tcpPort;
	}
	public void setTcpPort(int tcpPort) {
		this.tcpPort = tcpPort;
	}
	public String getTcpHost() {
		return tcpHost;
	}
	public void setTcpHost(String tcpHost) {
		this.tcpHost = tcpHost;
	}
	public long getLastUpdatedDate() {
		return lastUpdatedDate;
	}
	public void setLastUpdatedDate(long lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
	public String getVersionFirmware() {
		return versionFirmware;
	}
	public void setVersionFirmware(String versionFirmware) {
		this.versionFirmware = versionFirmware;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String imei) {
		this.imei = imei;
	}

}
