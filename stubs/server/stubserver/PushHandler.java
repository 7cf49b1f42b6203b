/*
 * Stands in for the push registration service of the server, html/PushService.aspx (GET, XML
 * envelope of Server.envelope whose URL-encoded value is a
 * <PushService><PushServiceDevice>...</PushServiceDevice></PushService> document).
 *   IsDeviceRegistered  the user's (DeviceId) registration: IsRegistered, the stored
 *                       PushServiceDeviceId ("" when none) and the app's PushServiceAppId (the
 *                       push sender id, from stubs/data/push.properties: senderId.<packName>, or
 *                       senderId); an unknown packName gets ErrorCode 12.
 *   RegisterDevice      stores RegisteredKey as the user's PushServiceDeviceId.
 * Registrations go to push_registros.txt in the data folder (packName;DeviceId;key, the last row
 * wins). Registered in Server with registrarConSesion("html/PushService.aspx", "*", ...).
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PushHandler implements Server.Handler {

	static final String ARCHIVO = "push.properties";
	static final String ARCHIVO_REGISTROS = "push_registros.txt";

	@Override
	public String atender(Server server, Server.Peticion p) throws Exception {
		File dataDir = p.dataDir;
		String mt = p.param("mt");
		String pack = p.param("packName");
		String deviceId = p.param("DeviceId");
		if (deviceId == null || deviceId.equals("")) {
			return Server.envelope("650", "ERROR: DeviceId");
		}
		if (!"Android".equalsIgnoreCase(p.param("Platform"))) {
			return Server.envelope("600", dispositivo(deviceId, "", false, "", "13", "Plataforma desconocida"));
		}
		String senderId = senderId(dataDir, pack);
		if (senderId == null) {
			return Server.envelope("600", dispositivo(deviceId, "", false, "", "12", "Aplicacion sin push"));
		}
		if ("RegisterDevice".equals(mt)) {
			String key = p.param("RegisteredKey");
			if (key == null || key.equals("")) {
				return Server.envelope("650", "ERROR: RegisteredKey");
			}
			Server.agregarFila(new File(dataDir, ARCHIVO_REGISTROS), pack + ";" + deviceId + ";" + key);
		} else if (!"IsDeviceRegistered".equals(mt)) {
			return Server.envelope("650", "ERROR: metodo desconocido " + mt);
		}
		String registrado = null;
		for (String[] fila : Server.leerFilas(new File(dataDir, ARCHIVO_REGISTROS))) {
			if (fila[0].equals(pack) && fila[1].equalsIgnoreCase(deviceId)) {
				registrado = fila[2];
			}
		}
		return Server.envelope("600", dispositivo(deviceId, registrado == null ? "" : registrado, registrado != null,
				senderId, "10", "No ha ocurrido ningún problema."));
	}

	private static String senderId(File dataDir, String pack) throws IOException {
		Properties props = new Properties();
		File f = new File(dataDir, ARCHIVO);
		if (f.exists()) {
			try (InputStream in = new FileInputStream(f)) {
				props.load(in);
			}
		}
		return props.getProperty("senderId." + pack, props.getProperty("senderId"));
	}

	private static String dispositivo(String deviceId, String regKey, boolean registrado, String senderId,
			String errorCode, String errorMsg) {
		return "<PushService><PushServiceDevice>"
				+ "<PushServiceId>" + Math.abs(deviceId.hashCode()) + "</PushServiceId>"
				+ "<IsRegistered>" + registrado + "</IsRegistered>"
				+ "<DeviceId>" + xml(deviceId) + "</DeviceId>"
				+ "<PushServiceDeviceId>" + xml(regKey) + "</PushServiceDeviceId>"
				+ "<PushServiceAppId>" + xml(senderId) + "</PushServiceAppId>"
				+ "<ErrorCode>" + errorCode + "</ErrorCode>"
				+ "<ErrorMsg>" + xml(errorMsg) + "</ErrorMsg>"
				+ "</PushServiceDevice></PushService>";
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
