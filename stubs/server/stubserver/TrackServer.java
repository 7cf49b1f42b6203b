/*
 * Stands in for the tracking server of the app's background tracker (ar.com.telvoro: TCPClient,
 * UdpClient, SenderDatos), which is not part of this project.
 *
 * TCP: one "$B,<imei>,<firmware>,<ACTION>,<page size>,<page>,<date>,$E" frame per connection.
 *   UPD   -> ",##UPD##{"UPD":[{"url":..,"port":..,"intervalo":..}]}**UPD**" built from the data file
 *            (empty url/port = this server's own address and TCP port);
 *   UPDOK -> the device has taken the configuration sent to it; answered "E:000000" (nothing to update).
 *   A device not listed in the data file, or another action, gets "E:550021" / "E:550000".
 * UDP: each track datagram "$B,<imei>,<packet>,<event>,...,<lat>,<lon>,<firmware>,<date>,$E<port>"
 *   is kept and answered "$B,ACK=<code>,$E": OK, E01 for a device not listed, E02 for a malformed
 *   frame. A device that has not taken (UPDOK) the configuration the data file gives now is also asked
 *   to fetch it again: "$B,ACK=OK,UPDACTION=UPD,UPDURL=<host>:<port>,$E".
 * The data file is read on every request, so editing it changes the next answers.
 *
 * Run: java -cp <test classes> stubserver.TrackServer <tcpPort> <udpPort> [stubs/data/tracking.properties]
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class TrackServer {

	private final ServerSocket tcp;
	private final DatagramSocket udp;
	private final File dataFile;
	private final List<String> recibidosTcp = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> recibidosUdp = Collections.synchronizedList(new ArrayList<String>());
	/** imei -> configuration last sent to it / last acknowledged by it (UPDOK) */
	private final Map<String, String> enviadas = new ConcurrentHashMap<String, String>();
	private final Map<String, String> configurados = new ConcurrentHashMap<String, String>();
	private volatile String hostLocal = "localhost";
	private volatile boolean activo = true;

	private TrackServer(ServerSocket tcp, DatagramSocket udp, File dataFile) {
		this.tcp = tcp;
		this.udp = udp;
		this.dataFile = dataFile;
	}

	/** Starts both listeners on loopback; port 0 picks a free port. */
	public static TrackServer start(int tcpPort, int udpPort, File dataFile) throws IOException {
		return start(InetAddress.getLoopbackAddress(), tcpPort, udpPort, dataFile);
	}

	static TrackServer start(InetAddress bind, int tcpPort, int udpPort, File dataFile) throws IOException {
		ServerSocket tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(bind, tcpPort));
		TrackServer server = new TrackServer(tcp, new DatagramSocket(new InetSocketAddress(bind, udpPort)), dataFile);
		Thread t = new Thread(server::atenderTcp, "TrackServer-tcp");
		t.setDaemon(true);
		t.start();
		Thread u = new Thread(server::atenderUdp, "TrackServer-udp");
		u.setDaemon(true);
		u.start();
		return server;
	}

	public int tcpPort() {
		return tcp.getLocalPort();
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	/** TCP frames received, in order. */
	public List<String> recibidosTcp() {
		synchronized (recibidosTcp) {
			return new ArrayList<String>(recibidosTcp);
		}
	}

	/** UDP datagrams received, in order. */
	public List<String> recibidosUdp() {
		synchronized (recibidosUdp) {
			return new ArrayList<String>(recibidosUdp);
		}
	}

	public void stop() {
		activo = false;
		try {
			tcp.close();
		} catch (IOException ignored) {
		}
		udp.close();
	}

	private Properties datos() throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(dataFile)) {
			p.load(in);
		}
		return p;
	}

	private boolean aceptado(Properties datos, String imei) {
		String lista = datos.getProperty("dispositivos", "*").trim();
		return lista.equals("*") || Arrays.asList(lista.split("\\s*,\\s*")).contains(imei);
	}

	private String url(Properties datos) {
		String url = datos.getProperty("url", "").trim();
		return url.isEmpty() ? hostLocal : url;
	}

	private int port(Properties datos) {
		String port = datos.getProperty("port", "").trim();
		return port.isEmpty() ? tcpPort() : Integer.parseInt(port);
	}

	/** The UPD configuration JSON the data file gives now. */
	private String configuracion(Properties datos) {
		int intervalo = Integer.parseInt(datos.getProperty("intervalo", "60").trim());
		return "{\"UPD\":[{\"url\":\"" + url(datos) + "\",\"port\":" + port(datos) + ",\"intervalo\":" + intervalo + "}]}";
	}

	// ---- TCP ----

	private void atenderTcp() {
		while (activo) {
			try (Socket s = tcp.accept()) {
				s.setSoTimeout(5000);
				hostLocal = s.getLocalAddress().getHostAddress();
				String trama = leerTrama(s.getInputStream());
				recibidosTcp.add(trama);
				log("TCP <- " + trama);
				String respuesta = responderTcp(trama);
				log("TCP -> " + respuesta);
				OutputStream out = s.getOutputStream();
				out.write(respuesta.getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				if (activo)
					log("TCP error: " + e);
			}
		}
	}

	/** Reads until the "$E" terminator or the end of the stream. */
	private static String leerTrama(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
			if (buf.toString("UTF-8").contains("$E"))
				break;
		}
		return buf.toString("UTF-8");
	}

	String responderTcp(String trama) throws IOException {
		String[] campos = trama.split(",", -1);
		if (!trama.startsWith("$B,") || campos.length < 8)
			return "E:550000";
		String imei = campos[1];
		String accion = campos[3];
		Properties datos = datos();
		if (!aceptado(datos, imei))
			return "E:550021";
		if (accion.equals("UPD")) {
			String config = configuracion(datos);
			enviadas.put(imei, config);
			return "$B," + imei + ",##UPD##" + config + "**UPD**,$E";
		}
		if (accion.equals("UPDOK") && enviadas.containsKey(imei)) {
			configurados.put(imei, enviadas.get(imei));
			return "E:000000";
		}
		return "E:550000";
	}

	// ---- UDP ----

	private void atenderUdp() {
		byte[] b = new byte[2048];
		while (activo) {
			try {
				DatagramPacket p = new DatagramPacket(b, b.length);
				udp.receive(p);
				String trama = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				recibidosUdp.add(trama);
				log("UDP <- " + trama);
				String respuesta = responderUdp(trama);
				log("UDP -> " + respuesta);
				byte[] r = respuesta.getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (activo)
					log("UDP error: " + e);
			}
		}
	}

	String responderUdp(String trama) throws IOException {
		int fin = trama.lastIndexOf(",$E");
		String[] campos = trama.substring(0, Math.max(fin, 0)).split(",", -1);
		// $B, imei, packet, event, variable data..., altitude, speed, course, lat, lon, firmware, date
		if (!trama.startsWith("$B,") || fin < 0 || campos.length < 12 || !valida(campos))
			return "$B,ACK=E02,$E";
		String imei = campos[1];
		Properties datos = datos();
		if (!aceptado(datos, imei))
			return "$B,ACK=E01,$E";
		if (!configuracion(datos).equals(configurados.get(imei)))
			return "$B,ACK=OK,UPDACTION=UPD,UPDURL=" + url(datos) + ":" + port(datos) + ",$E";
		return "$B,ACK=OK,$E";
	}

	private static boolean valida(String[] campos) {
		int n = campos.length;
		try {
			Integer.parseInt(campos[2]);
			Integer.parseInt(campos[3]);
			double lat = Double.parseDouble(campos[n - 4]);
			double lon = Double.parseDouble(campos[n - 3]);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setLenient(false);
			sdf.parse(campos[n - 1]);
			return Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
		} catch (NumberFormatException | ParseException e) {
			return false;
		}
	}

	private static void log(String s) {
		System.out.println("[TrackServer] " + s);
	}

	public static void main(String[] args) throws IOException {
		File data = new File(args.length > 2 ? args[2] : "stubs/data/tracking.properties");
		TrackServer s = start(new InetSocketAddress(0).getAddress(), Integer.parseInt(args[0]), Integer.parseInt(args[1]), data);
		log("TCP " + s.tcpPort() + ", UDP " + s.udpPort() + ", datos " + data.getAbsolutePath());
		try {
			Thread.currentThread().join();
		} catch (InterruptedException e) {
			s.stop();
		}
	}
}
