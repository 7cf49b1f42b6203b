package ar.com.branonix.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HttpUtils {

	/**
	 * Decodes a URL-encoded (UTF-8) text, as the server encodes the value of its answers.
	 */
	public static String URLdecode(String texto) {
		try {
			return URLDecoder.decode(texto, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
