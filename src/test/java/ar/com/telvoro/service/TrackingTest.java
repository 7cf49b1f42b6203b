package ar.com.telvoro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import ar.com.branonix.core.tracking.ManagerTrackService;
import ar.com.branonix.core.util.Version;
import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.main.DBAdapter;
import ar.com.telvoro.main.ManagerDB;
import ar.com.telvoro.main.ManagerSenderDatos;
import ar.com.telvoro.tcp.TCPClient;
import ar.com.telvoro.udp.UdpClient;
import ar.com.zalnoro.lbs.GPS;
import ar.com.zalnoro.lbs.LBSManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.TrackServer;

/** Tracking over TCP (configuration) and UDP (positions) against the stand-in TrackServer. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	private Application app;
	private File datos;
	private TrackServer server;
	private ServiceController<TrackingService> servicio;
	private String urlWeb;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		reiniciarSingletons();
		datos = File.createTempFile("tracking", ".properties");
		escribirDatos(1, "usuario1");
		server = TrackServer.start(0, 0, datos);
		urlWeb = Version.getUrl_weblocal();
		ManagerTrackService.getInstance(app).crearEntidadesDB();
		// The tracker's own setting: hosts and ports in its Configuracion table.
		Configuracion c = ConfiguracionManager.getInstance().getConfiguracion();
		c.setTcpHost("127.0.0.1");
		c.setUdpHost("127.0.0.1");
		c.setTcpPort(server.tcpPort());
		c.setUdpPort(server.udpPort());
		ConfiguracionManager.getInstance().guardarConfiguracion(c);
	}

	@After
	public void tearDown() throws Exception {
		if (servicio != null)
			servicio.destroy();
		server.stop();
		Version.setUrl_weblocal(urlWeb);
		reiniciarSingletons();
	}

	@Test
	public void alIniciarPideLaConfiguracionYArrancaElTracking() throws Exception {
		escribirDatos(1, "*");
		// While unconfigured, each start takes the tracking host from the environment URL, without its port.
		Version.setUrl_weblocal("http://127.0.0.1:8080/");
		// First run: the phone-state permission is not granted yet when the reply arrives.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		app.onCreate();

		esperar(() -> server.recibidosTcp().size() == 2);
		assertTrue(server.recibidosTcp().get(0).matches("\\$B,,dktrack@1\\.0,UPD,1000,1,[-0-9: ]{19},\\$E"));
		assertTrue(server.recibidosTcp().get(1).startsWith("$B,,dktrack@1.0,UPDOK,1000,1,"));
		Configuracion c = ManagerDB.getInstance().getConfiguracion();
		assertEquals("127.0.0.1", c.getTcpHost());
		assertEquals("127.0.0.1", c.getUdpHost());
		assertEquals(server.tcpPort(), c.getTcpPort());
		assertEquals(1000, c.getIntervalSend());
		assertEquals(1000, c.getIntervalSave());
		assertTrue(c.getLastUpdatedDate() > 0);
		esperar(() -> servicioIniciado());
	}

	@Test
	public void cadaPosicionSeGuardaYSeEnviaPorUdp() throws Exception {
		configurar("usuario1");
		iniciarTracking();
		simularFix(-34.6, -58.4);
		esperar(() -> filas().size() == 1 && filas().get(0)[2].equals("1"));
		String[] fila = filas().get(0);
		String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(fila[1])));
		assertEquals("$B,usuario1,1,1,null,A25,S3,H90,-34.6,-58.4,dktrack@1.0," + fecha + ",$E" + server.udpPort(),
				server.recibidosUdp().get(0));
		assertEquals("$B,ACK=OK,$E", fila[3]);

		// The save interval is the configured 1 s (not 1000 s): the next fix makes packet 2.
		Thread.sleep(1100);
		simularFix(-34.7, -58.5);
		esperar(() -> filas().size() == 2 && filas().get(1)[2].equals("1"));
		assertTrue(server.recibidosUdp().get(1).startsWith("$B,usuario1,2,1,null,A25,S3,H90,-34.7,-58.5,"));
	}

	@Test
	public void ackRechazadoDejaElDatoSinEnviar() throws Exception {
		configurar("usuario1");
		ManagerTrackService.getInstance(app).updateUserCanfig("otro");
		iniciarTracking();
		simularFix(-34.6, -58.4);
		esperar(() -> server.recibidosUdp().size() == 1);
		// The refused record stays unsent, so the next pass sends it again.
		ManagerSenderDatos.getInstance().nuevosDatosGuardados();
		esperar(() -> server.recibidosUdp().size() == 2);
		assertEquals(server.recibidosUdp().get(0), server.recibidosUdp().get(1));
		assertTrue(server.recibidosUdp().get(0).startsWith("$B,otro,1,"));
		assertEquals("0", filas().get(0)[2]);
	}

	@Test
	public void updActionPideNuevaConfiguracion() throws Exception {
		configurar("usuario1");
		escribirDatos(2, "usuario1");
		iniciarTracking();
		simularFix(-34.6, -58.4);
		esperar(() -> ManagerDB.getInstance().getConfiguracion().getIntervalSend() == 2000
				&& server.recibidosTcp().size() == 4);
		assertTrue(server.recibidosTcp().get(2).startsWith("$B,usuario1,XXXXXX,UPD,1000,1,"));
		assertTrue(server.recibidosTcp().get(3).startsWith("$B,usuario1,dktrack@1.0,UPDOK,"));
		esperar(() -> filas().get(0)[2].equals("1"));
	}

	/** As after a login: the user goes into the configuration, then the configuration is requested. */
	private void configurar(String usuario) throws Exception {
		ManagerTrackService mts = ManagerTrackService.getInstance(app);
		mts.updateUserCanfig(usuario);
		mts.obtenerConfiguracionTracking();
		esperar(() -> server.recibidosTcp().size() == 2);
		assertTrue(server.recibidosTcp().get(0).startsWith("$B," + usuario + ",dktrack@1.0,UPD,"));
		esperar(() -> ManagerDB.getInstance().getConfiguracion().getLastUpdatedDate() > 0);
	}

	private void iniciarTracking() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		servicio = Robolectric.buildService(TrackingService.class).create().startCommand(0, 1);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		esperar(() -> !shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	private void simularFix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(25.4);
		l.setSpeed(3.2f);
		l.setBearing(90f);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	private boolean servicioIniciado() {
		android.content.Intent i = shadowOf(app).getNextStartedService();
		return i != null && TrackingService.class.getName().equals(i.getComponent().getClassName());
	}

	/** DATOS rows: id, fecha, enviado, errorenvio. */
	private List<String[]> filas() {
		List<String[]> r = new ArrayList<String[]>();
		Cursor c = DBAdapter.getInstance().getDataBase().rawQuery("SELECT id, fecha, enviado, errorenvio FROM DATOS ORDER BY id", null);
		while (c.moveToNext())
			r.add(new String[] { c.getString(0), c.getString(1), c.getString(2), c.getString(3) });
		c.close();
		return r;
	}

	private void escribirDatos(int intervalo, String dispositivos) throws Exception {
		try (FileWriter w = new FileWriter(datos)) {
			w.write("url=\nport=\nintervalo=" + intervalo + "\ndispositivos=" + dispositivos + "\n");
		}
	}

	private static void esperar(BooleanSupplier condicion) throws InterruptedException {
		long fin = System.currentTimeMillis() + 15000;
		while (!condicion.getAsBoolean()) {
			assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** Robolectric keeps static fields between tests: start the tracker's singletons afresh. */
	private static void reiniciarSingletons() throws Exception {
		Object[][] campos = { { TCPClient.class, "instance" }, { UdpClient.class, "instance" },
				{ ConfiguracionManager.class, "_instance" }, { ConfiguracionManager.class, "configuracion" },
				{ ProcesadorDatos.class, "instance" }, { SenderDatos.class, "instance" },
				{ TrackingService.class, "posicionActual" }, { DBAdapter.class, "instance" },
				{ ManagerDB.class, "instance" }, { ManagerSenderDatos.class, "instance" },
				{ ManagerTrackService.class, "_instance" }, { LBSManager.class, "instance" },
				{ GPS.class, "instancia" }, { LocalBroadcastManager.class, "mInstance" } };
		for (Object[] c : campos) {
			Field f = ((Class<?>) c[0]).getDeclaredField((String) c[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
