/*
 * Carries one parsed server reply as strings, plus valorObject for a JSON value that is neither
 * text nor a number; both parsers fill it field by field.
 */
package ar.com.branonix.core.http;

public class Resultado {

	private String code;

	private String valor;
	private String compress_flag;
	private String result_size;
	/**
	 * Set only by the JSON parser, when value is a map, list, boolean or null; valor then stays
	 * null.
	 */
	private Object valorObject;
	private String masInfo;

	private String lastUpdatedDateDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getCompress_flag() {
		return compress_flag;
	}

	public void setCompress_flag(String compress_flag) {
		this.compress_flag = compress_flag;
	}

	public String getResult_size() {
		return result_size;
	}

	public void setResult_size(String result_size) {
		this.result_size = result_size;
	}

	public String getMasInfo() {
		return masInfo;
	}

	public void setMasInfo(String masInfo) {
		this.masInfo = masInfo;
	}

	public String getLastUpdatedDateDate() {
		return lastUpdatedDateDate;
	}

	public void setLastUpdatedDateDate(String lastUpdatedDateDate) {
		this.lastUpdatedDateDate = lastUpdatedDateDate;
	}

	public Object getValorObject() {
		return valorObject;
	}

	public void setValorObject(Object valorObject) {
		this.valorObject = valorObject;
	}

	/**
	 * Joins whichever of code and valor are non-null: "100" and "OK" give "100 OK", only "100"
	 * gives "100", and neither gives an empty string.
	 */
	public String toString() {

		String result = "";

		if ((code != null) && (valor != null)) {
			result = code + " " + valor;
		} else if ((code == null) && (valor == null)) {
			result = "";
		} else if (code == null) {
			result = valor;
		} else if (valor == null) {
			result = code;
		}
		return result;

	}

}
