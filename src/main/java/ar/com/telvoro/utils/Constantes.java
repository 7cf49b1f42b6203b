/*
 * Shared string constants: a log tag, action and key names, UDP and TCP update tokens, and a
 * zero-offset time zone ID.
 */
package ar.com.telvoro.utils;

public class Constantes {
	public static final String LOG_TAG = "TELVORO";

	public static final String ACTION_SENDERTRACK = "ACTION_SENDERTRACK";
	public static final String ACTION_ERROR = "ACTION_ERROR";
	public static final String ACTION_SALIR = "ACTION_SALIR";
	public static final String IMEI = "IMEI";
	public static final String TIEMPO = "TIEMPO";
	public static final String UDP_ACTION_UPD = "UPD";
	public static final String TCP_INICIO_ACTION_UPD = "##UPD##";
	public static final String TCP_FIN_ACTION_UPD = "**UPD**";
	/**
	 * Has the same value as UDP_ACTION_UPD, so the text alone cannot tell them apart.
	 */
	public static final String TCP_ACTION_UPD = "UPD";
	public static final String TCP_ACTION_UPDOK = "UPDOK";
	/**
	 * Uses the custom-ID form that java.util.TimeZone accepts, with an offset of zero hours.
	 */
	public static final String GMT_0 = "GMT+0:00";
}
