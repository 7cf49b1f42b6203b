package ar.com.branonix.core.auth;

/**
 * Error block of a server answer: the login ResultCode and the ErrorInfo Code/Message/Data, or the
 * errorcode/errormsg/Email of a password recovery.
 */
public class ErrorValue {

	private String resultCode;
	private String code;
	private String message;
	private String data;

	public ErrorValue() {
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setData(String data) {
		this.data = data;
	}
}
