/*
 * Stands in for the app's server (the ".aspx" services under Version's service URL), which is not to be
 * had here. One com.sun.net.httpserver.HttpServer on the loopback address; data files in a data folder
 * (stubs/data by default), read on every request, so editing them changes the next answers.
 *
 * Run:  java -cp <test classes>:<main classes> stubserver.Server <port> [dataDir, default stubs/data]
 * Test: Server s = Server.start(0, dataDir);  ... s.port() ...  s.stop();   (port 0 = a free port)
 * Point the app at it through its environment setting (manual URL = web base "http://127.0.0.1:<port>/";
 * the service base adds the build's service path, see GuardaConfiguracion.cambiarEntorno).
 *
 * HANDLER REGISTRY (how other calls fit in; add ONE line in the static block below per call):
 *   registrar("html/SyncPage.aspx", "GetUpdatedRecords", new SyncHandler());          // no token check
 *   registrarConSesion("html/SyncPage.aspx", "GetUpdatedRecords", new SyncHandler()); // 650 if token unknown
 * - The key is the last two segments of the request path (any base before them) plus the "mt"
 *   parameter, both compared case-insensitively ("Html/..." and "html/..." are the same page).
 *   mt "*" matches any mt of that page not registered on its own.
 * - A Handler gets (Server, Peticion) and returns the whole response body (String). A body starting
 *   with "{" goes out as application/json, anything else as text/xml; status 200 (404 for a page/mt
 *   with no handler, 500 when the handler throws).
 * - Peticion: metodo ("GET"/"POST"), pagina, params (query + form body, decoded; the GET query is
 *   only percent-decoded, since the app concatenates raw values), usuario (the user name owning
 *   params "userToken", or null) and dataDir.
 * - Helpers: Server.envelope(code, value) / envelope(code, value, domain) build the XML envelope the
 *   app parses (ResultadoParser: resultCode, percent-encoded value, isCompressed, resultSize,
 *   lastUpdatedDateData, domain). Server.sesionNoEncontrada() is the 650 SESSION NOT FOUND answer.
 *   server.usuarioDeToken(token) is the token check; server.cerrarSesiones() forgets every token
 *   (a test of session renewal uses it).
 * - A page with no handler is served from the file of the same path in the data folder, if there is
 *   one (the help and terms pages: ayuda/, terminos/).
 * - Login / registration live here (LoginHandler, RegistroHandler below), over usuarios.txt and
 *   dominios.txt (formats at the top of each file).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ar.com.branonix.core.util.AdmisCompatCriptor;

public class Server {

	/** One call of the app. */
	public interface Handler {
		String atender(Server server, Peticion peticion) throws Exception;
	}

	public static class Peticion {
		public String metodo;
		public String pagina;
		public Map<String, String> params = new HashMap<String, String>();
		public String usuario;
		public File dataDir;

		public String param(String nombre) {
			return params.get(nombre);
		}
	}

	private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<String, Handler>();
	private static final Map<String, Boolean> CON_SESION = new ConcurrentHashMap<String, Boolean>();

	static {
		registrar("html/SessionManager.aspx", "Login", new LoginHandler());
		registrar("html/RegistrationService.aspx", "DirectRegisterUser", new RegistroHandler());
		// sync, push / notifications: one registrar/registrarConSesion line each.
		registrarConSesion("html/SyncPage.aspx", "*", new SyncPage());
		registrar("html/AcabaseService.aspx", "*", new NotificacionesHandler());
		registrarConSesion("html/PushService.aspx", "*", new PushHandler());
	}

	public static void registrar(String pagina, String mt, Handler handler) {
		HANDLERS.put(clave(pagina, mt), handler);
	}

	public static void registrarConSesion(String pagina, String mt, Handler handler) {
		registrar(pagina, mt, handler);
		CON_SESION.put(clave(pagina, mt), Boolean.TRUE);
	}

	private static String clave(String pagina, String mt) {
		return (pagina + "?mt=" + mt).toLowerCase(Locale.ROOT);
	}

	private final HttpServer http;
	private final ExecutorService hilos;
	private final File dataDir;
	/** token -> user name */
	private final Map<String, String> sesiones = new ConcurrentHashMap<String, String>();

	private Server(HttpServer http, ExecutorService hilos, File dataDir) {
		this.http = http;
		this.hilos = hilos;
		this.dataDir = dataDir;
	}

	public static Server start(int port, File dataDir) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService hilos = Executors.newCachedThreadPool();
		final Server server = new Server(http, hilos, dataDir);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				server.atender(exchange);
			}
		});
		http.setExecutor(hilos);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		hilos.shutdownNow();
	}

	public File dataDir() {
		return dataDir;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		Server server = start(port, data);
		System.out.println("stubserver escuchando en http://127.0.0.1:" + server.port() + "/ datos: " + data.getAbsolutePath());
	}

	// ------------------------------------------------------------------ sessions

	public String nuevaSesion(String usuario) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sesiones.put(token, usuario);
		return token;
	}

	/** The user owning the token, or null when the token is unknown. */
	public String usuarioDeToken(String token) {
		return token == null ? null : sesiones.get(token);
	}

	public void cerrarSesiones() {
		sesiones.clear();
	}

	// ------------------------------------------------------------------ dispatch

	private void atender(HttpExchange exchange) throws IOException {
		int status = 200;
		String cuerpo;
		String tipo = null;
		try {
			Peticion p = leerPeticion(exchange);
			String clave = clave(p.pagina, p.param("mt") == null ? "" : p.param("mt"));
			Handler h = HANDLERS.get(clave);
			if (h == null) {
				clave = clave(p.pagina, "*");
				h = HANDLERS.get(clave);
			}
			File pagina = new File(dataDir, p.pagina);
			if (h == null && pagina.isFile()) {
				cuerpo = new String(Files.readAllBytes(pagina.toPath()), StandardCharsets.UTF_8);
				tipo = "text/html; charset=utf-8";
			} else if (h == null) {
				status = 404;
				cuerpo = "No handler for " + p.pagina + " mt=" + p.param("mt");
			} else {
				p.usuario = usuarioDeToken(p.param("userToken"));
				if (CON_SESION.containsKey(clave) && p.usuario == null) {
					cuerpo = sesionNoEncontrada();
				} else {
					cuerpo = h.atender(this, p);
				}
			}
		} catch (Exception e) {
			status = 500;
			cuerpo = e.toString();
			e.printStackTrace();
		}
		byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", tipo != null ? tipo : status != 200 ? "text/plain; charset=utf-8"
				: cuerpo.startsWith("{") ? "application/json; charset=utf-8" : "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Peticion leerPeticion(HttpExchange exchange) throws IOException {
		Peticion p = new Peticion();
		p.metodo = exchange.getRequestMethod();
		p.dataDir = dataDir;
		String path = exchange.getRequestURI().getPath();
		String[] partes = path.split("/");
		p.pagina = partes.length >= 2 ? partes[partes.length - 2] + "/" + partes[partes.length - 1] : path;
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String par : query.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) {
					p.params.put(par.substring(0, i), decodificarPorcentajes(par.substring(i + 1)));
				} else if (par.length() > 0) {
					p.params.put(par, "");
				}
			}
		}
		if ("POST".equalsIgnoreCase(p.metodo)) {
			String tipo = exchange.getRequestHeaders().getFirst("Content-Type");
			Charset charset = StandardCharsets.ISO_8859_1;
			if (tipo != null && tipo.toLowerCase(Locale.ROOT).contains("charset=")) {
				charset = Charset.forName(tipo.substring(tipo.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim());
			}
			String cuerpo = new String(leerTodo(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
			for (String par : cuerpo.split("&")) {
				int i = par.indexOf('=');
				if (i > 0) {
					p.params.put(URLDecoder.decode(par.substring(0, i), charset.name()),
							URLDecoder.decode(par.substring(i + 1), charset.name()));
				}
			}
		}
		return p;
	}

	private static byte[] leerTodo(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** %XX sequences only ('+' stays '+'), as UTF-8. */
	private static String decodificarPorcentajes(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ envelope

	public static String envelope(String code, String value) {
		return envelope(code, value, null);
	}

	public static String envelope(String code, String value, String domain) {
		String fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
		return "<result><resultCode>" + code + "</resultCode><value>" + codificar(value) + "</value>"
				+ "<isCompressed>false</isCompressed><resultSize>" + (value == null ? 0 : value.length()) + "</resultSize>"
				+ "<lastUpdatedDateData>" + fecha + "</lastUpdatedDateData>"
				+ (domain != null ? "<domain>" + escapar(domain) + "</domain>" : "") + "</result>";
	}

	public static String sesionNoEncontrada() {
		return envelope("650", "SESSION NOT FOUND");
	}

	/** Full percent-encoding (UTF-8, space as %20, '+' as %2B). */
	public static String codificar(String value) {
		if (value == null) {
			return "";
		}
		try {
			return java.net.URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String escapar(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ------------------------------------------------------------------ data files

	/**
	 * Rows of a ';'-separated data file (lines starting with '#' and blank lines skipped).
	 */
	public static List<String[]> leerFilas(File archivo) throws IOException {
		List<String[]> filas = new ArrayList<String[]>();
		if (archivo.exists()) {
			for (String linea : Files.readAllLines(archivo.toPath(), StandardCharsets.UTF_8)) {
				if (linea.trim().length() > 0 && !linea.trim().startsWith("#")) {
					filas.add(linea.split(";", -1));
				}
			}
		}
		return filas;
	}

	static synchronized void agregarFila(File archivo, String fila) throws IOException {
		Files.write(archivo.toPath(), (fila + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/** usuarios.txt: usuario;clave;dominio;packs (comma list);email;activo (S/N);vence (yyyy-MM-dd or empty) */
	static String[] buscarUsuario(File dataDir, String usuario) throws IOException {
		for (String[] u : leerFilas(new File(dataDir, "usuarios.txt"))) {
			if (u[0].equalsIgnoreCase(usuario)) {
				return u;
			}
		}
		return null;
	}

	/** dominios.txt: dominio;activo (S/N);packs (comma list);packs with self-registration (comma list) */
	static String[] buscarDominio(File dataDir, String dominio) throws IOException {
		for (String[] d : leerFilas(new File(dataDir, "dominios.txt"))) {
			if (d[0].equalsIgnoreCase(dominio)) {
				return d;
			}
		}
		return null;
	}

	static boolean contiene(String lista, String valor) {
		for (String s : lista.split(",")) {
			if (s.trim().equalsIgnoreCase(valor)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ login

	/**
	 * mt=Login&comp=0&mode=admis&domain=&packname=&UserName=<enc>&UserPwd=<enc>. User and password come
	 * encoded with the app's AdmisCompatCriptor. The value is a second XML document (LoginService).
	 */
	static class LoginHandler implements Handler {
		@Override
		public String atender(Server server, Peticion p) throws Exception {
			AdmisCompatCriptor criptor = new AdmisCompatCriptor();
			String usuario = criptor.performDecrypt(p.param("UserName") == null ? "" : p.param("UserName"));
			String clave = criptor.performDecrypt(p.param("UserPwd") == null ? "" : p.param("UserPwd"));
			String dominio = p.param("domain") == null ? "" : p.param("domain");
			String pack = p.param("packname") == null ? "" : p.param("packname");

			String codigo;
			String[] d = buscarDominio(p.dataDir, dominio);
			String[] u = buscarUsuario(p.dataDir, usuario);
			if (d == null) {
				codigo = "680";
			} else if (!"S".equalsIgnoreCase(d[1])) {
				codigo = "681";
			} else if (!contiene(d[2], pack)) {
				codigo = "686";
			} else if (u == null || !u[2].equalsIgnoreCase(dominio)) {
				codigo = "687";
			} else if (!"S".equalsIgnoreCase(u[5])) {
				codigo = "688";
			} else if (!contiene(u[3], pack)) {
				codigo = "685";
			} else if (!u[1].equalsIgnoreCase(clave)) {
				codigo = "691";
			} else if (u.length > 6 && u[6].length() > 0
					&& u[6].compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())) < 0) {
				codigo = "788";
			} else {
				codigo = "600";
			}
			StringBuilder sb = new StringBuilder("<LoginResult>");
			sb.append("<LoginSucceeded>").append("600".equals(codigo)).append("</LoginSucceeded>");
			sb.append("<ResultCode>").append(codigo).append("</ResultCode>");
			if ("600".equals(codigo)) {
				sb.append("<UserToken>").append(server.nuevaSesion(u[0])).append("</UserToken>");
				sb.append("<LoginDate>").append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()))
						.append("</LoginDate>");
				sb.append("<UserInfo><UserName>").append(escapar(u[0])).append("</UserName><UserData></UserData><email>")
						.append(escapar(u[4])).append("</email></UserInfo>");
			} else {
				sb.append("<ErrorInfo><Code>").append(codigo).append("</Code><Message>").append(mensajeLogin(codigo))
						.append("</Message><Data>").append(escapar(usuario)).append("</Data></ErrorInfo>");
			}
			sb.append("</LoginResult>");
			return envelope("600", sb.toString());
		}

		private static String mensajeLogin(String codigo) {
			switch (codigo) {
				case "680": return "DOMAIN NOT FOUND";
				case "681": return "DOMAIN INACTIVE";
				case "685": return "PACK INACTIVE FOR USER";
				case "686": return "PACK INACTIVE FOR DOMAIN";
				case "687": return "USER NOT EXISTS";
				case "688": return "USER NOT ACTIVE";
				case "691": return "PASSWORD INCORRECT";
				default: return "EXPIRATION DATE";
			}
		}
	}

	// ------------------------------------------------------------------ registration

	static final int CLAVE_MINIMA = 4;
	static final int CLAVE_MAXIMA = 50;

	/**
	 * Html/RegistrationService.aspx?mt=DirectRegisterUser&domain=&pack=&UserName=&password=<plain>
	 * &deviceid=&devcode=CEL&devicename=&daysToExpirate=&email=. The value is the 6xx code without the
	 * app's "1" prefix (630 = created); domain = the user's domain (the first domain offering the pack
	 * for self-registration when none is given).
	 */
	static class RegistroHandler implements Handler {
		@Override
		public String atender(Server server, Peticion p) throws Exception {
			String dominio = p.param("domain") == null ? "" : p.param("domain");
			String pack = p.param("pack") == null ? "" : p.param("pack");
			String usuario = p.param("UserName") == null ? "" : p.param("UserName");
			String clave = p.param("password") == null ? "" : p.param("password");
			String email = p.param("email") == null || "null".equals(p.param("email")) ? "" : p.param("email");
			String deviceid = p.param("deviceid") == null ? "" : p.param("deviceid");

			String[] d = null;
			if (dominio.length() == 0) {
				for (String[] fila : leerFilas(new File(p.dataDir, "dominios.txt"))) {
					if (d == null && "S".equalsIgnoreCase(fila[1]) && contiene(fila[3], pack)) {
						d = fila;
					}
				}
			} else {
				d = buscarDominio(p.dataDir, dominio);
			}
			String codigo;
			if (pack.length() == 0) {
				codigo = "692";
			} else if (deviceid.length() == 0) {
				codigo = "693";
			} else if (!"CEL".equals(p.param("devcode"))) {
				codigo = "694";
			} else if (d == null && dominio.length() > 0) {
				codigo = "681";
			} else if (d == null || !contiene(d[2], pack)) {
				codigo = "686";
			} else if (!contiene(d[3], pack)) {
				codigo = "683";
			} else if (usuario.length() == 0 || usuario.contains(";") || usuario.contains(" ")) {
				codigo = "689";
			} else if (clave.length() == 0) {
				codigo = "684";
			} else if (clave.length() < CLAVE_MINIMA) {
				codigo = "685";
			} else if (clave.length() > CLAVE_MAXIMA || clave.contains(";")) {
				codigo = "690";
			} else if (buscarUsuario(p.dataDir, usuario) != null) {
				codigo = "680";
			} else {
				String vence = "";
				if (p.param("daysToExpirate") != null && p.param("daysToExpirate").matches("\\d+")) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(p.param("daysToExpirate")));
					vence = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
				}
				agregarFila(new File(p.dataDir, "usuarios.txt"),
						usuario + ";" + clave + ";" + d[0] + ";" + pack + ";" + email.replace(";", "") + ";S;" + vence);
				codigo = "630";
			}
			return envelope("600", codigo, d != null ? d[0] : null);
		}
	}
}
