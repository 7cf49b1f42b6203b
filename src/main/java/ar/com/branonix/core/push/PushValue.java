/*
 * Holder for the fields PushManager parses from a PushServiceDevice reply: service and device ids,
 * the registration flag, and the server's error code and message. Every field starts null, or
 * false for the flag, until its setter runs.
 */
package ar.com.branonix.core.push;

public class PushValue {
	private String pushServiceId;
	private boolean isRegistered;
	private String deviceId;
	private String pushServiceDeviceId;
	private String pushServiceAppId;
	/**
	 * PushManager compares it against codes 11 to 13; it stays null when the reply has no
	 * ErrorCode element.
	 */
	private String errorCode;
	private String errorMsg;

	public PushValue() {
	}

	public String getPushServiceId() {
		return pushServiceId;
	}

	public void setPushServiceId(String pushServiceId) {
		this.pushServiceId = pushServiceId;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPushServiceDeviceId() {
		return pushServiceDeviceId;
	}

	public void setPushServiceDeviceId(String pushServiceDeviceId) {
		this.pushServiceDeviceId = pushServiceDeviceId;
	}

	public String getPushServiceAppId() {
		return pushServiceAppId;
	}

	public void setPushServiceAppId(String pushServiceAppId) {
		this.pushServiceAppId = pushServiceAppId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

}
