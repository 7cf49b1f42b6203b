package ar.com.branonix.core.notificaciones;

import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import ar.com.branonix.core.Threads;
import ar.com.branonix.core.db.sync.SyncPrueba;
import stubserver.Server;

/**
 * Support of the notification, push and profile tests (not a test), on top of the sync tests'
 * SyncPrueba (server over a copy of stubs/data, app pointed at it and logged in as "demo"): the
 * server's notifications, and the singletons of this part cleared between tests.
 */
public class NotificacionesPrueba {

	/** The app's Application with the singletons of a previous test cleared first. */
	public static class App extends FormsPrueba.App {
		@Override
		public void onCreate() {
			limpiar("ar.com.branonix.core.notificaciones.NotificacionesSync", "instancia");
			limpiar("ar.com.branonix.core.controlacceso.SessionManager", "instancia");
			limpiar("ar.com.branonix.core.ui.custom.screen.AbstractMainActivityScreen", "handlerMainActivity");
			// receivers of a previous test's screens would still get this test's broadcasts
			limpiar("android.support.v4.content.LocalBroadcastManager", "mInstance");
			super.onCreate();
		}
	}

	static void limpiar(String clase, String campo) {
		try {
			Field f = Class.forName(clase).getDeclaredField(campo);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the server over a copy of stubs/data, with these notifications. */
	public static Server servidor(String notificacionesJson) throws Exception {
		Server server = SyncPrueba.servidor();
		notificaciones(server.dataDir(), notificacionesJson);
		return server;
	}

	public static void notificaciones(File dir, String json) throws Exception {
		Files.write(new File(dir, "notificaciones.json").toPath(), json.getBytes("UTF-8"));
	}

	/** One notification as the server's data file holds it, updated `horas` hours ago. */
	public static String notificacion(String id, String categoria, int horas, String encuesta) {
		String f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - horas * 3600000L));
		return "{\"id\":\"" + id + "\",\"titulo\":\"Titulo " + id + "\",\"subtitulo\":\"Sub " + id + "\",\"estado\":\"1\","
				+ "\"categoria\":\"" + categoria + "\",\"descri\":\"Texto de " + id + "\",\"empresa\":\"empresa1\","
				+ "\"fecha\":\"" + f + "\",\"link\":\"\",\"feccre\":\"" + f + "\",\"fecupd\":\"" + f + "\","
				+ "\"encuesta\":" + (encuesta == null ? "\"\"" : "\"" + encuesta.replace("\"", "\\\"") + "\"") + "}";
	}

	/** Base tables, the app pointed at the server (manual environment) and logged in as demo. */
	public static void conectar(Server server) throws Exception {
		SyncPrueba.conectar(server);
	}

	/** Lets the syncs a test started end (they would go on into the next test), then stops the server. */
	public static void terminar(Server server) throws Exception {
		Field f = NotificacionesSync.class.getDeclaredField("enCurso");
		f.setAccessible(true);
		esperar(() -> !(Boolean) f.get(NotificacionesSync.getInstance()) && !Threads.isThreadSyncActivos());
		server.stop();
	}

	/** Runs the main looper until the condition holds (background work posts to it). */
	public static void esperar(Callable<Boolean> condicion) throws Exception {
		SyncPrueba.esperar(condicion);
	}
}
