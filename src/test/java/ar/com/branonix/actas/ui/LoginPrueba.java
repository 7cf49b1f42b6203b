package ar.com.branonix.actas.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import ar.com.branonix.core.PermisosManagerActivity;
import ar.com.branonix.core.auth.BB_AuthenticationHandler;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import ar.com.branonix.core.util.Version;
import stubserver.Server;

/**
 * Support of the login/registration tests (not a test): the replacement server on a free loopback
 * port over a copy of stubs/data, and the app pointed at it through its environment setting
 * (manual URL), as FormConfigEntorno stores it.
 */
public class LoginPrueba {

	public static Server server;

	/** The app's Application, singletons of a previous test cleared, aimed at the server. */
	public static class App extends ar.com.FormsApplication {
		@Override
		public void onCreate() {
			FormsPrueba.resetear();
			FormsPrueba.contextoYa(getApplicationContext());
			try {
				Field f = BB_AuthenticationHandler.class.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			super.onCreate();
			apuntarA(server.port());
			shadowOf(this).grantPermissions(PermisosManagerActivity.PERMISOS);
		}
	}

	public static void apuntarA(int puerto) {
		new GuardaConfiguracion("dkactas").cambiarEntorno(Version.ENTORNO_CONF_MANUAL, "http://127.0.0.1:" + puerto + "/");
	}

	public static void iniciarServidor() throws Exception {
		final Path origen = Paths.get("stubs/data");
		final Path data = Files.createTempDirectory("stubdata");
		try (Stream<Path> archivos = Files.walk(origen)) {
			for (Path p : (Iterable<Path>) archivos::iterator) {
				if (!p.equals(origen)) {
					Files.copy(p, data.resolve(origen.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		server = Server.start(0, data.toFile());
	}

	/** Runs the main looper until the condition holds (work done on the app's own threads). */
	public static void esperar(Callable<Boolean> condicion) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timeout");
	}

	/** Waits for the next activity the given one starts. */
	public static Intent siguiente(final Activity a) throws Exception {
		final Intent[] r = new Intent[1];
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				r[0] = shadowOf(a).getNextStartedActivity();
				return r[0] != null;
			}
		});
		return r[0];
	}
}
