package ar.com.branonix.core.db.sync;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import ar.com.branonix.actas.ui.DkActasConstantes;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.LoginService;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import ar.com.branonix.core.util.Session;
import ar.com.branonix.core.util.Version;
import stubserver.Server;

/**
 * Support of the sync tests (not a test): the replacement server on a free loopback port over a
 * copy of stubs/data, the app pointed at it through its manual environment and logged in as
 * "demo", and helpers to read the app's database.
 */
public class SyncPrueba {

	/** Starts the server over a copy of stubs/data (the tests may change their copy). */
	public static Server servidor() throws Exception {
		Path origen = new File("stubs/data").toPath();
		Path dir = Files.createTempDirectory("sync");
		try (Stream<Path> s = Files.walk(origen)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path destino = dir.resolve(origen.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(destino);
				else Files.copy(p, destino, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return Server.start(0, dir.toFile());
	}

	/** Base tables and semiconstants, the app pointed at the server and logged in as demo. */
	public static void conectar(Server server) throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FormsPrueba.base();
		new EntitiesBaseManager().crearTablasBase();
		new DkSemiconstManager().initTablaSemic(true);
		new ConfigDataManager().initTablaConfig(true);
		new GuardaConfiguracion(DkActasConstantes.PACK).cambiarEntorno(Version.ENTORNO_CONF_MANUAL,
				"http://127.0.0.1:" + server.port() + "/");
		// HttpSender reads the URL once, as at the app's start
		Field sender = HttpSender.class.getDeclaredField("httpSender");
		sender.setAccessible(true);
		sender.set(null, null);
		String error = new LoginService(new CredencialesBO("demo", "demo1234", "empresa1", DkActasConstantes.PACK)).tryLogin();
		if (error != null && !error.equals("") && !error.equals("600")) {
			throw new AssertionError("login: " + error);
		}
	}

	/** Adds records to the server's copy of registros.xml (read again by the server when it changes). */
	public static void cambiarEnServidor(Server server, String registros) throws Exception {
		File f = new File(server.dataDir(), "sync/registros.xml");
		String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		Files.write(f.toPath(), xml.replace("</Registros>", registros + "\n</Registros>").getBytes("UTF-8"));
	}

	/** Server time as it dates the records it serves. */
	public static String ahora() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	/** A sync page call made straight to the server with the session's token; returns the decoded value. */
	public static String get(Server server, String query) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.port() + "/html/SyncPage.aspx?" + query + "&userToken="
				+ Session.getInstance().getCredencialesBO().getUsertoken());
		String r = new String(url.openStream().readAllBytes(), "UTF-8");
		return URLDecoder.decode(r.substring(r.indexOf("<value>") + 7, r.indexOf("</value>")), "UTF-8");
	}

	/** First value of the query. */
	public static String valor(String sql, String... args) throws Exception {
		Cursor c = DBManager.getInstance().getDataBase().rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static int contar(String tabla) throws Exception {
		return Integer.parseInt(valor("SELECT COUNT(*) FROM " + tabla));
	}

	/** Runs the main looper until the condition holds (background work posts to it). */
	public static void esperar(Callable<Boolean> condicion) throws Exception {
		long fin = System.currentTimeMillis() + 20000;
		while (!condicion.call()) {
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("tiempo agotado");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
