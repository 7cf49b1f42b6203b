package ar.com.branonix.core.notificaciones;

import static ar.com.branonix.core.notificaciones.NotificacionesPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ar.com.branonix.core.notificaciones.data.Categoria;
import stubserver.Server;

/** Rules of the notification sync: order, cursor, a refused survey answer, a re-delivered notification. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificacionesPrueba.App.class)
public class NotificacionesReglasTest {

	private static final String ENCUESTA = "{\"titulo\":\"Le conviene?\",\"opciones\":[{\"clave\":\"S\",\"leyenda\":\"Si\"}]}";

	private Server server;
	private final AtomicInteger fines = new AtomicInteger();
	private final AtomicInteger nuevas = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		server = servidor("[" + notificacion("N1", "1", 30, null) + "," + notificacion("N2", "2", 20, ENCUESTA) + "]");
		conectar(server);
		IntentFilter filtro = new IntentFilter(NotificacionesManager.ACTION_FIN_SYNC_NOTIFICACION);
		filtro.addAction(NotificacionesManager.ACTION_NOTIFICACION_NUEVA);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				(intent.getAction().equals(NotificacionesManager.ACTION_FIN_SYNC_NOTIFICACION) ? fines : nuevas).incrementAndGet();
			}
		}, filtro);
	}

	@After
	public void tearDown() throws Exception {
		terminar(server);
	}

	private void sincronizar() throws Exception {
		int antes = fines.get();
		NotificacionesSync.getInstance().sincronizarDatos();
		esperar(() -> fines.get() > antes);
	}

	@Test
	public void categoriasAntesQueNotificacionesYElCursorAvanza() throws Exception {
		// on a fresh install the categories come down first, so the notifications are kept
		sincronizar();
		assertNotNull(manager().getNotificacion("N1", true));
		assertNotNull(manager().getNotificacion("N2", true));
		// the cursor moved past N2: an older one is not asked again, a newer one is
		notificaciones(server.dataDir(), "[" + notificacion("N0", "1", 40, null) + "," + notificacion("N3", "1", 1, null) + "]");
		sincronizar();
		assertNull(manager().getNotificacion("N0", true));
		assertNotNull(manager().getNotificacion("N3", true));
	}

	@Test
	public void respuestaRechazadaQuedaPendienteYNotificacionRepetidaNoSeCuentaDosVeces() throws Exception {
		sincronizar();
		manager().modificarRespuestaEncuesta("N2", "X");
		esperar(() -> fines.get() >= 2);
		assertEquals("1", manager().getNotificacion("N2", false).getEncuesta().getOpcionSeleccionadaEstado());

		// N1 sent again (updated later): still one row, still one unread, no second "new" broadcast
		int antes = nuevas.get();
		notificaciones(server.dataDir(), "[" + notificacion("N1", "1", 1, null) + "]");
		sincronizar();
		assertEquals(antes, nuevas.get());
		assertEquals(2, manager().getNotificaciones(new Date(), 10, true, null).size());
		assertEquals(1, categoria("1").getNoLeidas());
	}

	private static NotificacionesManager manager() {
		return NotificacionesManager.getInstancia();
	}

	private static Categoria categoria(String id) {
		for (Categoria c : manager().getCategorias(false, false)) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}
}
