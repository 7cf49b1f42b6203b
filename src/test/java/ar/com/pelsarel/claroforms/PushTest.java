package ar.com.pelsarel.claroforms;

import static ar.com.branonix.core.notificaciones.NotificacionesPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.android.gcm.GCMRegistrar;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.notificaciones.NotificacionesPrueba;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import ar.com.telvoro.service.TrackingService;
import stubserver.Server;

/** Push registration from the main menu, and the commands a push carries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificacionesPrueba.App.class)
public class PushTest {

	private Server server;
	private final List<Intent> servicios = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = servidor("[" + notificacion("N1", "1", 30, null) + "]");
		conectar(server);
	}

	@After
	public void tearDown() throws Exception {
		terminar(server);
	}

	@Test
	public void elMenuRegistraElDispositivoEnElServidor() throws Exception {
		FormsPrueba.abrir(ActasMainScreen.class, new Intent());
		// the push service stand-in answers with the REGISTRATION broadcast; Android starts the service
		Intent registro = esperarServicio(MyGCMIntentService.class, MyGCMIntentService.REGISTER_ACTION);
		Robolectric.buildService(MyGCMIntentService.class, registro).create().startCommand(0, 1);

		String id = GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
		assertTrue(id, id.startsWith("123456789012:"));
		File registros = new File(server.dataDir(), "push_registros.txt");
		esperar(() -> registros.exists());
		assertEquals("dkactas;demo;" + id, new String(Files.readAllBytes(registros.toPath()), "UTF-8").trim());
	}

	@Test
	public void unPushActualizaElLoginIniciaElTrackingYSincroniza() throws Exception {
		String token = LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken();
		push("atualizar_login");
		esperar(() -> !token.equals(LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken()));

		push("InitTrack");
		// the receiver starts tracking on every push; the command starts it once more
		esperar(() -> contar(TrackingService.class) == 3);

		push("syncsimple_dkactas");
		esperar(() -> NotificacionesManager.getInstancia().getNotificacion("N1", true) != null);
	}

	@Test
	public void unPushSinMensajeNoFalla() throws Exception {
		MyGCMIntentService servicio = Robolectric.buildService(MyGCMIntentService.class).create().get();
		// e.g. GCM telling that messages were deleted on the server: no mensajeEnviado extra
		servicio.onHandleIntent(new Intent(MyGCMIntentService.RECIVE_ACTION).putExtra("message_type", "deleted_messages"));
		servicio.onHandleIntent(new Intent(MyGCMIntentService.RECIVE_ACTION));
	}

	/** A push as GCM delivers it: the broadcast, then the service the receiver asked for. */
	private void push(String comando) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(MyGCMIntentService.RECIVE_ACTION).setPackage(app.getPackageName())
				.addCategory(app.getPackageName()).putExtra(MyGCMIntentService.MENSAJE_ENVIADO, comando));
		Intent i = esperarServicio(MyGCMIntentService.class, MyGCMIntentService.RECIVE_ACTION);
		Robolectric.buildService(MyGCMIntentService.class, i).create().startCommand(0, 1);
	}

	private Intent esperarServicio(Class<?> clase, String accion) throws Exception {
		Intent[] r = new Intent[1];
		esperar(() -> {
			leerServicios();
			for (Intent i : servicios) {
				if (i.getComponent().getClassName().equals(clase.getName()) && accion.equals(i.getAction())) {
					r[0] = i;
					servicios.remove(i);
					return true;
				}
			}
			return false;
		});
		return r[0];
	}

	private int contar(Class<?> clase) {
		leerServicios();
		int n = 0;
		for (Intent i : servicios) {
			n += i.getComponent().getClassName().equals(clase.getName()) ? 1 : 0;
		}
		return n;
	}

	private void leerServicios() {
		Intent i;
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			servicios.add(i);
		}
	}
}
