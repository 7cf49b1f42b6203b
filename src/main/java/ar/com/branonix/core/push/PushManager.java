/*
 * Talks to the push registration server through HttpSender and hands incoming push messages to
 * registered listeners. Both public queries send a request and branch on the response code: a 600
 * response's XML body is parsed into a PushValue, server error codes 11, 12 and 13 become
 * exceptions, and code 650 yields null. One shared instance keeps a Vector of listeners, changed
 * only through synchronized add and remove methods. callbackMensajePush walks a copy of that list
 * and notifies each listener in turn.
 */
package ar.com.branonix.core.push;

import android.util.Log;

import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.servicio.Servicio;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PushManager {

	public static final String PUSH_SERVIDOR_LOGIN = "atualizar_login";
	public static final String PUSH_SERVIDOR_NOTIFICACION = "Notificaciones";
	public static final String PUSH_SERVIDOR_INITTRACK = "InitTrack";
	public static final String PUSH_SERVIDOR_NOTIFYPOSITION = "NotifyPosition";
	public static final String PUSH_SERVIDOR_INVITATION_REGISTERED = "Invitation_Registered";
	public static final String PUSH_SERVIDOR_INVITATION_CONFIRMED = "Invitation_Confirmed";
	public static final String PUSH_SERVIDOR_INVITATION_DELETED = "Invitation_Deleted";
	
	public static final String PUSH_SYNCSIMPLE = "syncsimple_";
	
	/**
	 * Response codes from HttpSender: with 600 the value holds XML to parse, with 650 both queries
	 * return null, and any other non-null code throws.
	 */
	public static final String RESULTADO_SERVIDOR_600 = "600";
	public static final String RESULTADO_SERVIDOR_650 = "650";

	/**
	 * Compared with the ErrorCode element of the parsed reply: 10 passes through, while 11, 12 and
	 * 13 raise exceptions.
	 */
	private static final String RESULTADO_SERVIDOR_OK = "10";
	private static final String RESULTADO_SERVIDOR_MSJ_OK = "No ha ocurrido ningún problema.";

	private static final String RESULTADO_SERVIDOR_DEVICE_NOT_FOUND = "11";
	private static final String RESULTADO_SERVIDOR_MSJ_DEVICE_NOT_FOUND = "No se ha encontrado el dispositivo.";

	private static final String RESULTADO_SERVIDOR_APP_PUSH_NOT_FOUND = "12";
	private static final String RESULTADO_SERVIDOR_MSJ_APP_PUSH_NOT_FOUND = "No se encontró el registro de push para el id de push que tiene asignado el dispositivo.";

	private static final String RESULTADO_SERVIDOR_PLATFORM_NOT_FOUND = "13";
	private static final String RESULTADO_SERVIDOR_MSJ_PLATFORM_NOT_FOUND = "No se encuentra la plataforma en la tabla de servicios de push.";

	/**
	 * One HttpSender is shared by both server requests.
	 */
	private HttpSender httpSender = HttpSender.getInstance();

	private static PushManager instance = null;
	/**
	 * Listeners in registration order, with no duplicates as judged by contains, which uses
	 * equals.
	 */
	private Vector<PushListener> listenersActivos = new Vector<PushListener>();

	/**
	 * Created lazily under the class lock, so concurrent first calls all get one instance.
	 */
	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	private PushManager() {

	}

	/**
	 * Registers the given key with the server; result and failure rules are those of
	 * registeredDeviceServer.
	 */
	public PushValue registeredDevice(String registeredKey) throws Exception {
		PushValue result;
		result = registeredDeviceServer(registeredKey);
		return result;
	}

	/**
	 * Uses the stored user name as the device id; with no stored credentials or no user it returns
	 * null without contacting the server.
	 */
	public PushValue isDeviceRegistered() throws Exception {
		PushValue result;
		CredencialesBO cbo = LoginDataManager.getInstance()
				.getCredencialesFromDB();
		result = null;
		if (cbo != null && cbo.getUsuario() != null) {
			result = isDeviceRegisteredServer(cbo.getUsuario());
		}
		return result;
	}

	/**
	 * Returns the parsed PushValue for code 600 and null for 650, and throws for a null response,
	 * a null code, any other code or server error codes 11 to 13.
	 */
	private PushValue isDeviceRegisteredServer(String deviceId)
			throws Exception {
		PushValue result;
		String logMetodo = "isDeviceRegisteredServer()";
		Document document = null;
		Resultado resultadoWEB = httpSender
				.directPushIsDeviceRegistered(deviceId);

		if (resultadoWEB == null) {
			Log.i("DKCORE", "ERROR : Fallo en el envio hacia el servidor.");
			throw new Exception("Error : " + "resultadoWEB es null.");
		} else if (resultadoWEB.getCode() == null) {
			Log.i("DKCORE", "ERROR : Fallo en el envio hacia el servidor. "
					+ resultadoWEB.getValor());
			throw new Exception("Error : " + resultadoWEB.getValor());
		} else if (resultadoWEB.getCode().equals(RESULTADO_SERVIDOR_600)) {
			String valorDecoding = new String(resultadoWEB.getValor()
					.getBytes());
			// Every exception raised in this block is caught and rethrown with the transformation
			// message, keeping the original as cause. This covers the error-code throws below and
			// a NullPointerException from a null document or a missing ErrorCode.
			try {
				document = procesarDocument(valorDecoding);
				result = procesarPush(document);
				if (result.getErrorCode().equals(
						RESULTADO_SERVIDOR_APP_PUSH_NOT_FOUND)) {
					Log.i("DKCORE", "ERROR : " + result.getErrorCode() + " : "
							+ result.getErrorMsg());
					throw new Exception("Error : " + result.getErrorCode()
							+ " : " + result.getErrorMsg());
				} else if (result.getErrorCode().equals(
						RESULTADO_SERVIDOR_DEVICE_NOT_FOUND)) {
					Log.i("DKCORE", "ERROR : " + result.getErrorCode() + " : "
							+ result.getErrorMsg());
					throw new Exception("Error : " + result.getErrorCode()
							+ " : " + result.getErrorMsg());
				} else if (result.getErrorCode().equals(
						RESULTADO_SERVIDOR_PLATFORM_NOT_FOUND)) {
					Log.i("DKCORE", "ERROR :  " + result.getErrorCode() + " : "
							+ result.getErrorMsg());
					throw new Exception("Error : " + result.getErrorCode()
							+ " : " + result.getErrorMsg());
				}
			} catch (Exception e) {
				String temp = "ERROR : Fallo en la transformacion de XML a PushValue. ";
				Log.d("DKCORE", getClass().getName() + "  " + logMetodo
						+ " PushValue " + temp + e.toString(), e);
				Crashlytics.logException(e);
				throw new Exception(temp, e);
			}
		} else if (resultadoWEB.getCode().equals(RESULTADO_SERVIDOR_650)) {
			// 650 is not treated as an error: the caller gets null.
			result = null;
		} else {
			Log.i("DKCORE", "ERROR : Fallo en el pedido hacia el servidor. "
					+ resultadoWEB.getCode() + " : " + resultadoWEB.getValor());
			throw new Exception("Error : " + resultadoWEB.getCode() + " : "
					+ resultadoWEB.getValor());
		}

		return result;
	}

	/**
	 * Same response handling as isDeviceRegisteredServer, applied to the register request.
	 */
	private PushValue registeredDeviceServer(String registeredKey)
			throws Exception {
		PushValue result;
		String logMetodo = "registeredDeviceServer(String registeredKey)";
		Document document = null;
		Resultado resultadoWEB = httpSender
				.directPushRegisterDevice(registeredKey);

		if (resultadoWEB == null) {
			Log.i("DKCORE", "ERROR : Fallo en el envio hacia el servidor.");
			throw new Exception("Error : " + "resultadoWEB es null.");
		} else if (resultadoWEB.getCode() == null) {
			Log.i("DKCORE", "ERROR : Fallo en el envio hacia el servidor. "
					+ resultadoWEB.getValor());
			throw new Exception("Error : " + resultadoWEB.getValor());
		} else if (resultadoWEB.getCode().equals(RESULTADO_SERVIDOR_600)) {
			String valorDecoding = new String(resultadoWEB.getValor()
					.getBytes());
			try {

				document = procesarDocument(valorDecoding);

				result = procesarPush(document);
				if (result.getErrorCode().equals(
						RESULTADO_SERVIDOR_APP_PUSH_NOT_FOUND)) {
					Log.i("DKCORE", "ERROR : " + result.getErrorCode() + " : "
							+ result.getErrorMsg());
					throw new Exception("Error : " + result.getErrorCode()
							+ " : " + result.getErrorMsg());
				} else if (result.getErrorCode().equals(
						RESULTADO_SERVIDOR_DEVICE_NOT_FOUND)) {
					Log.i("DKCORE", "ERROR : " + result.getErrorCode() + " : "
							+ result.getErrorMsg());
					throw new Exception("Error : " + result.getErrorCode()
							+ " : " + result.getErrorMsg());
				} else if (result.getErrorCode().equals(
						RESULTADO_SERVIDOR_PLATFORM_NOT_FOUND)) {
					Log.i("DKCORE", "ERROR :  " + result.getErrorCode() + " : "
							+ result.getErrorMsg());
					throw new Exception("Error : " + result.getErrorCode()
							+ " : " + result.getErrorMsg());
				}
			} catch (Exception e) {
				// Unlike the query above, the rethrown exception carries only the message and not
				// the original cause.
				String temp = "ERROR : Fallo en la transformacion de XML a PushValue. ";
				Log.d("DKCORE", getClass().getName() + "  " + logMetodo
						+ " PushValue " + temp + e.toString());
				Crashlytics.logException(e);
				throw new Exception(temp);
			}
		} else if (resultadoWEB.getCode().equals(RESULTADO_SERVIDOR_650)) {
			result = null;
		} else {
			Log.i("DKCORE", "ERROR : Fallo en el pedido hacia el servidor. "
					+ resultadoWEB.getCode() + " : " + resultadoWEB.getValor());
			throw new Exception("Error : " + resultadoWEB.getCode() + " : "
					+ resultadoWEB.getValor());
		}

		return result;
	}

	/**
	 * Parses the text as UTF-8 XML, refusing DOCTYPE declarations where the parser supports that
	 * feature; any parse failure is logged and reported, and null is returned.
	 */
	private Document procesarDocument(String xml) {
		Document document = null;
		ByteArrayInputStream b = null;
		try {
			b = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("DKCORE", e.getMessage(), e);
			Crashlytics.logException(e);
		}
		try {
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			factory = DocumentBuilderFactory.newInstance();
			// no se aceptan DOCTYPE (evita entidades externas) si el parser lo soporta
			try {
				// Parsers without this feature throw ParserConfigurationException, which is
				// ignored so parsing still goes ahead.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			builder = factory.newDocumentBuilder();
			document = builder.parse(b);
		} catch (Throwable t) {
			Log.i("DKCORE", t.getMessage());
			Crashlytics.logException(t);
		}
		if (document == null) {
			document = null;
		}
		return document;
	}

	/**
	 * Builds a PushValue from the PushServiceDevice children of the root element, skipping unknown
	 * elements. A field whose element is absent stays null, or false for the flag, and when
	 * several PushServiceDevice elements exist later ones overwrite earlier values. A null
	 * document gives null.
	 */
	private PushValue procesarPush(Document document) {
		PushValue result;

		if (document == null) {
			result = null;
		} else {
			Element rootNode = document.getDocumentElement();
			rootNode.normalize();
			result = new PushValue();

			NodeList hijos = rootNode.getChildNodes();
			Node nodopush;
			NodeList hijopush;
			Node nodo;

			for (int m = 0; m < hijos.getLength(); m++) {
				nodopush = hijos.item(m);
				if ((nodopush.getNodeType() == Node.ELEMENT_NODE)
						&& (nodopush.getNodeName()
								.equals("PushServiceDevice"))) {
					hijopush = nodopush.getChildNodes();
					for (int x = 0; x < hijopush.getLength(); x++) {
						nodo = hijopush.item(x);
						if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName().equals("PushServiceId"))) {
							result.setPushServiceId(nodo.getTextContent());
						} else if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName().equals("IsRegistered"))) {
							// Only the exact text "true" counts as registered; "True" or " true"
							// gives false.
							result.setRegistered(nodo.getTextContent().equals(
									"true"));
						} else if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName().equals("DeviceId"))) {
							result.setDeviceId(nodo.getTextContent());
						} else if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName().equals(
										"PushServiceDeviceId"))) {
							result.setPushServiceDeviceId(nodo.getTextContent());
						} else if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName()
										.equals("PushServiceAppId"))) {
							result.setPushServiceAppId(nodo.getTextContent());
						} else if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName().equals("ErrorCode"))) {
							result.setErrorCode(nodo.getTextContent());
						} else if ((nodo.getNodeType() == Node.ELEMENT_NODE)
								&& (nodo.getNodeName().equals("ErrorMsg"))) {
							result.setErrorMsg(nodo.getTextContent());
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns false only for null; a listener that is already registered is not added again but
	 * still yields true.
	 */
	public synchronized boolean addListenerPush(PushListener listener) {
		boolean retorno = true;
		boolean result = false;

		String logMetodo = "addListenerPushActivo";

		Log.i("DKCORE", " inicio. LBSListener : "
				+ (listener == null ? null : listener.getClass()));

		if (listener == null) {
			retorno = result;
		} else {
			if (!listenersActivos.contains(listener)) {
				listenersActivos.addElement(listener);
				if (listenersActivos.size() == 1) {
				}
				Log.i("DKCORE", logMetodo
						+ " Se registro un LBSListener-activo  para    : "
						+ listener.getClass());

			} else {

				Log.i("DKCORE", logMetodo
						+ " YA estaba registrado (no se agrego) el LBSListener-activo para    : "
						+ listener.getClass());
			}
			Log.i("DKCORE", logMetodo + " Cantidad de Listener Registrados : "
					+ listenersActivos.size());
		}

		return retorno;
	}

	/**
	 * Returns true only when the listener was in the list and has been removed; null or an unknown
	 * listener gives false.
	 */
	public synchronized boolean removeListenerActivo(PushListener listener) {
		boolean result = false;
		String logMetodo = "removeListenerActivo";
		Log.i("DKCORE", logMetodo
				+ " inicio. LBSListener : "
				+ (listener == null ? null : listener.getClass()));

		boolean resultado;
		if (listener == null) {
			resultado = result;
		} else {
			boolean removido;
			if (listenersActivos.contains(listener)) {
				listenersActivos.removeElement(listener);
				Log.i("DKCORE", logMetodo
						+ " Se des-registro un LBSListener-activo para    : "
						+ listener.getClass());
				removido = true;
			} else {
				Log.i("DKCORE", logMetodo
						+ " NO se des-registro (no estaba en la lista) el LBSListener-activo para    : "
						+ listener.getClass());
				removido = false;
			}
			Log.i("DKCORE", logMetodo + " Cantidad de Listener-activo registrados : " + listenersActivos.size());

			resultado = removido;
		}

		return resultado;
	}
	
	/**
	 * Passes the message to every registered listener in registration order and cancels
	 * notification 1 after each one; with no listeners nothing is called. The method itself is not
	 * synchronized.
	 */
	public void callbackMensajePush(String mensaje){
		String logMetodo = "callbackMensajePush";
		PushListener listener;

		// activo.
		Vector<PushListener> copiaListeners = new Vector<PushListener>(listenersActivos);
		for (int i = 0; i < copiaListeners.size(); i++) {

			listener = copiaListeners.elementAt(i);
			Log.i("DKCORE", logMetodo
					+ " LBSManager - aviso push - inicio - activo : " + listener.getClass());

			// The listener's return value is ignored, and an exception thrown here stops the
			// remaining listeners.
			listener.notificarRecepcionPush(mensaje);
			Servicio.cancelNotification(1);

			
			Log.i("DKCORE", logMetodo
					+ " LBSManager - aviso push - fin - activo : " + listener.getClass());
		}

	}
	
	/**
	 * Cancels notification 1 without notifying any listener.
	 */
	public void cleanerNotifiPush(){
		Servicio.cancelNotification(1);
	}

}
