package ar.com.zalnoro.lbs.entity;

import java.io.Serializable;

/**
 * Datos de la celda de telefonia de una lectura por cellsite (ver CellManager). Los valores son
 * texto decimal, o null cuando no se conocen.
 */
public class CellBO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ARFCN;
	private String BSIC;
	private String cellId;
	private String LAC;
	private String RAS;
	private String RSSI;
	private String MCC;
	private String MNC;

	public CellBO() {
	}

	public void setARFCN(String arfcn) {
		ARFCN = arfcn;
	}

	public void setBSIC(String bsic) {
		BSIC = bsic;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getLAC() {
		return LAC;
	}

	public void setLAC(String lac) {
		LAC = lac;
	}

	public void setRAS(String ras) {
		RAS = ras;
	}

	public void setRSSI(String rssi) {
		RSSI = rssi;
	}

	public String getMCC() {
		return MCC;
	}

	public void setMCC(String mcc) {
		MCC = mcc;
	}

	public String getMNC() {
		return MNC;
	}

	public void setMNC(String mnc) {
		MNC = mnc;
	}
}
