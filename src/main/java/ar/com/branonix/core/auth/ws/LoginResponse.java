/*
 * Holds a login reply's text result and int size, readable and writable through typed getters and
 * setters or through accessors keyed by the item names "loginResult" and "resultSize".
 */
package ar.com.branonix.core.auth.ws;

public class LoginResponse {
	private String loginResult;
	private int resultSize;

	public void setLoginResult(String loginResult) {
		this.loginResult = loginResult;
	}

	public String getLoginResult() {
		return loginResult;
	}

	public void setResultSize(int resultSize) {
		this.resultSize = resultSize;
	}

	public int getResultSize() {
		return resultSize;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Class getType(String dataItemName) {
		Class type;

		if ("loginResult".equals(dataItemName)) {
			type = String.class;
		} else if ("resultSize".equals(dataItemName)) {
			type = Integer.class;
		} else {
			throw new IllegalArgumentException("Invalid data item name "
					+ dataItemName);
		}

		return type;
	}

	/**
	 * resultSize comes back boxed as an Integer; an unknown name throws, as in getType.
	 */
	public Object getValue(String dataItemName) {
		Object value;

		if ("loginResult".equals(dataItemName)) {
			value = loginResult;
		} else if ("resultSize".equals(dataItemName)) {
			value = new Integer(resultSize);
		} else {
			throw new IllegalArgumentException("Invalid data item name "
					+ dataItemName);
		}

		return value;
	}

	/**
	 * Unknown names are ignored without error; a value of the wrong type throws
	 * ClassCastException, and a null value for resultSize throws NullPointerException on unboxing.
	 */
	public void setValue(String dataItemName, Object value) {
		if ("loginResult".equals(dataItemName)) {
			loginResult = (String) value;
		}

		if ("resultSize".equals(dataItemName)) {
			resultSize = ((Integer) value).intValue();
		}
	}

	/**
	 * resultSize is parsed from text, so non-numeric or null input throws NumberFormatException;
	 * unknown names are ignored.
	 */
	public void setAsString(String dataItemName, String value) {
		if ("loginResult".equals(dataItemName)) {
			loginResult = value;
		}

		if ("resultSize".equals(dataItemName)) {
			resultSize = Integer.parseInt(value);
		}
	}

	/**
	 * Every name, known or not, reports writable.
	 */
	public boolean isReadOnly(String dataItemName) {
		return false;
	}
}
