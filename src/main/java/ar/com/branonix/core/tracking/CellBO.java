package ar.com.branonix.core.tracking;

/**
 * Datos de la celda de telefonia de una lectura por cellsite. Los valores son texto decimal.
 */
public class CellBO {

	private String cellId;
	private String LAC;
	private String MCC;
	private String MNC;

	public CellBO() {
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
