/*
 * Stands in for the notifications service of the server, html/AcabaseService.aspx (form POST,
 * JSON envelope {"result":{"resultCode","value","isCompressed","resultSize","lastUpdatedDateData"}}).
 *   GetNotify        notifications of the user's subscribed categories whose fecupd is strictly after
 *                    fecUpd (yyyy-MM-ddTHH:mm:ss-03:00), oldest first, at most `records`.
 *   GetNotifiCateg   categories whose fecupd day is on or after fecUpd (yyyy-MM-dd), with the user's
 *                    own subscription; lastUpdatedDateData = now.
 *   EncuestaResp     stores the answer `encuestaresp` to the survey of `notifid`; refused (650) when the
 *                    notification has no survey or no option with that key.
 *   CategSuscribe / CategUnsuscribe   store the user's subscription to `category`.
 * Notifications and categories come from notificaciones.json and notificaciones_categorias.json in
 * the data folder, read on every request. Subscriptions go to notificaciones_suscripciones.txt
 * (usuario;categoria;1|0, the last row wins) and answers to notificaciones_respuestas.txt
 * (usuario;notifid;clave;imei). The user is the owner of the session token; an unknown token gets
 * the JSON form of 650 SESSION NOT FOUND (the app reads this page as JSON, so the session check is
 * made here: registered in Server with registrar("html/AcabaseService.aspx", "*", ...)).
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NotificacionesHandler implements Server.Handler {

	static final String ARCHIVO_NOTIFICACIONES = "notificaciones.json";
	static final String ARCHIVO_CATEGORIAS = "notificaciones_categorias.json";
	static final String ARCHIVO_SUSCRIPCIONES = "notificaciones_suscripciones.txt";
	static final String ARCHIVO_RESPUESTAS = "notificaciones_respuestas.txt";

	private final ObjectMapper mapper = new ObjectMapper();

	@Override
	public String atender(Server server, Server.Peticion p) throws Exception {
		File dataDir = p.dataDir;
		String mt = p.param("mt");
		if (p.usuario == null) {
			return sobre("650", "SESSION NOT FOUND", null);
		}
		if ("GetNotify".equals(mt)) {
			return getNotify(dataDir, p.usuario, p.param("fecUpd"), p.param("records"));
		} else if ("GetNotifiCateg".equals(mt)) {
			return getCategorias(dataDir, p.usuario, p.param("fecUpd"));
		} else if ("EncuestaResp".equals(mt)) {
			return encuestaResp(dataDir, p.usuario, p.param("notifid"), p.param("encuestaresp"), p.param("imei"));
		} else if ("CategSuscribe".equals(mt) || "CategUnsuscribe".equals(mt)) {
			return suscribir(dataDir, p.usuario, p.param("category"), "CategSuscribe".equals(mt));
		}
		return sobre("650", "ERROR: metodo desconocido " + mt, null);
	}

	private String getNotify(File dataDir, String usuario, String fecUpd, String records) throws IOException {
		final Date desde;
		int cantidad;
		try {
			desde = iso(fecUpd);
			cantidad = records == null ? 1 : Integer.parseInt(records);
		} catch (ParseException | NumberFormatException | NullPointerException e) {
			return sobre("600", "ERROR: fecUpd/records invalidos", null);
		}
		List<Map<String, Object>> categorias = leer(dataDir, ARCHIVO_CATEGORIAS);
		Map<String, Boolean> propias = suscripciones(dataDir, usuario);
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Map<String, Object> n : leer(dataDir, ARCHIVO_NOTIFICACIONES)) {
			Map<String, Object> categoria = buscar(categorias, String.valueOf(n.get("categoria")));
			if (categoria != null && suscripto(propias, categoria) && fecupd(n).after(desde)) {
				lista.add(n);
			}
		}
		Collections.sort(lista, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return fecupd(a).compareTo(fecupd(b));
			}
		});
		return sobre("600", null, new ArrayList<>(lista.subList(0, Math.min(cantidad, lista.size()))));
	}

	private String getCategorias(File dataDir, String usuario, String fecUpd) throws IOException {
		if (fecUpd == null || !fecUpd.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return sobre("600", "ERROR: fecUpd invalido", null);
		}
		Map<String, Boolean> propias = suscripciones(dataDir, usuario);
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Map<String, Object> c : leer(dataDir, ARCHIVO_CATEGORIAS)) {
			if (String.valueOf(c.get("fecupd")).substring(0, 10).compareTo(fecUpd) >= 0) {
				Map<String, Object> copia = new LinkedHashMap<>(c);
				copia.put("suscripto", suscripto(propias, c) ? "1" : "0");
				lista.add(copia);
			}
		}
		return sobre("600", null, lista);
	}

	private String encuestaResp(File dataDir, String usuario, String idNotificacion, String clave, String imei)
			throws IOException {
		Map<String, Object> n = buscar(leer(dataDir, ARCHIVO_NOTIFICACIONES), idNotificacion);
		if (n != null && clave != null && !"".equals(n.get("encuesta"))) {
			Map<?, ?> encuesta = mapper.readValue(String.valueOf(n.get("encuesta")), Map.class);
			for (Object o : (List<?>) encuesta.get("opciones")) {
				if (clave.equals(String.valueOf(((Map<?, ?>) o).get("clave")))) {
					Server.agregarFila(new File(dataDir, ARCHIVO_RESPUESTAS), usuario + ";" + idNotificacion + ";" + clave + ";" + imei);
					return sobre("600", "OK", null);
				}
			}
		}
		return sobre("650", "ERROR: respuesta de encuesta rechazada", null);
	}

	private String suscribir(File dataDir, String usuario, String idCategoria, boolean suscribir) throws IOException {
		if (idCategoria == null || buscar(leer(dataDir, ARCHIVO_CATEGORIAS), idCategoria) == null) {
			return sobre("650", "ERROR: categoria inexistente", null);
		}
		Server.agregarFila(new File(dataDir, ARCHIVO_SUSCRIPCIONES), usuario + ";" + idCategoria + ";" + (suscribir ? "1" : "0"));
		return sobre("600", "OK", null);
	}

	/** The user's own subscription changes, the last row of each category winning. */
	static Map<String, Boolean> suscripciones(File dataDir, String usuario) throws IOException {
		Map<String, Boolean> propias = new HashMap<>();
		for (String[] fila : Server.leerFilas(new File(dataDir, ARCHIVO_SUSCRIPCIONES))) {
			if (fila[0].equalsIgnoreCase(usuario)) {
				propias.put(fila[1], "1".equals(fila[2]));
			}
		}
		return propias;
	}

	private static boolean suscripto(Map<String, Boolean> propias, Map<String, Object> categoria) {
		if (categoria == null) {
			return false;
		}
		String id = String.valueOf(categoria.get("id"));
		if (propias.containsKey(id)) {
			return propias.get(id);
		}
		return "1".equals(String.valueOf(categoria.get("suscripto")));
	}

	private static Map<String, Object> buscar(List<Map<String, Object>> lista, String id) {
		for (Map<String, Object> m : lista) {
			if (String.valueOf(m.get("id")).equals(id)) {
				return m;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> leer(File dataDir, String archivo) throws IOException {
		File f = new File(dataDir, archivo);
		if (!f.exists()) {
			return new ArrayList<>();
		}
		return mapper.readValue(f, List.class);
	}

	/** Dates in the data files have no zone; the app reads them as -03:00. */
	private static Date fecupd(Map<String, Object> n) {
		try {
			return iso(n.get("fecupd") + "-03:00");
		} catch (ParseException e) {
			throw new IllegalStateException("fecupd invalido en " + n.get("id"), e);
		}
	}

	private static Date iso(String fecha) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(fecha);
	}

	private String sobre(String codigo, String valor, List<Map<String, Object>> lista) throws IOException {
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("resultCode", codigo);
		r.put("value", lista != null ? lista : valor);
		r.put("isCompressed", "0");
		r.put("resultSize", String.valueOf(lista != null ? lista.size() : valor.length()));
		r.put("lastUpdatedDateData", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
		return mapper.writeValueAsString(Collections.singletonMap("result", r));
	}
}
