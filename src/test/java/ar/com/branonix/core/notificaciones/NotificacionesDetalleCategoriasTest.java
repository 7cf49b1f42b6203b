package ar.com.branonix.core.notificaciones;

import static ar.com.branonix.core.notificaciones.NotificacionesPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.R;
import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.data.Encuesta;
import ar.com.branonix.core.notificaciones.ui.NotificacionesRadioGroup;
import ar.com.branonix.core.notificaciones.ui.NotificacionesPerfilActivity;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import stubserver.Server;

/** The detail with its survey answer, and the category subscriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificacionesPrueba.App.class)
public class NotificacionesDetalleCategoriasTest {

	private static final String ENCUESTA = "{\"titulo\":\"Le conviene?\",\"opciones\":[{\"clave\":\"S\",\"leyenda\":\"Si\"},{\"clave\":\"N\",\"leyenda\":\"No\"}]}";

	private Server server;
	private NotificacionesPerfilActivity activity;

	@Before
	public void setUp() throws Exception {
		server = servidor("[" + notificacion("N1", "1", 30, null) + "," + notificacion("N2", "2", 20, ENCUESTA) + ","
				+ notificacion("N3", "3", 10, null) + "]");
		conectar(server);
		NotificacionesSync.getInstance().sincronizarDatos();
		esperar(() -> NotificacionesManager.getInstancia().getNotificacion("N2", true) != null);
		activity = Robolectric.buildActivity(NotificacionesPerfilActivity.class).setup().get();
		RecyclerView lista = activity.findViewById(R.id.my_recycler_view);
		esperar(() -> lista.getAdapter().getItemCount() == 2);
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 800);
	}

	@After
	public void tearDown() throws Exception {
		terminar(server);
	}

	@Test
	public void detalleMuestraLaEncuestaYEnviaLaRespuesta() throws Exception {
		RecyclerView lista = activity.findViewById(R.id.my_recycler_view);
		lista.findViewHolderForAdapterPosition(0).itemView.performClick();
		esperar(() -> dialogo() != null);
		AlertDialog dialogo = (AlertDialog) dialogo().getDialog();
		assertEquals("Titulo N2", shadowOf(dialogo).getTitle().toString());
		assertEquals("Texto de N2", ((TextView) dialogo.findViewById(R.id.txt_detalle_descri)).getText().toString());
		List<RadioButton> radios = FormsPrueba.vistas(dialogo.findViewById(R.id.rg_detalle_encuesta), RadioButton.class);
		assertEquals("Si", radios.get(0).getText().toString());
		radios.get(1).performClick();
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		File respuestas = new File(server.dataDir(), "notificaciones_respuestas.txt");
		esperar(() -> respuestas.exists() && "2".equals(NotificacionesManager.getInstancia().getNotificacion("N2", false)
				.getEncuesta().getOpcionSeleccionadaEstado()));
		assertTrue(new String(Files.readAllBytes(respuestas.toPath()), "UTF-8").startsWith("demo;N2;N;"));
		assertEquals("N", NotificacionesManager.getInstancia().getNotificacion("N2", false).getEncuesta().getOpcionSeleccionada().getClave());
	}

	@Test
	public void laEncuestaPuestaOtraVezNoRepiteLasOpciones() throws Exception {
		NotificacionesRadioGroup grupo = new NotificacionesRadioGroup(activity);
		Encuesta encuesta = NotificacionesManager.getInstancia().getNotificacion("N2", false).getEncuesta();
		grupo.setNotificacionesEncuesta(encuesta);
		grupo.setNotificacionesEncuesta(encuesta);
		assertEquals(2, grupo.getChildCount());
	}

	@Test
	public void categoriasSuscribeYElMenuLateralLaMuestra() throws Exception {
		shadowOf(activity).clickMenuItem(R.id.action_edit_categorias);
		esperar(() -> dialogo() != null);
		List<CheckBox> casillas = FormsPrueba.vistas(dialogo().getDialog().getWindow().getDecorView(), CheckBox.class);
		assertEquals(3, casillas.size());
		assertEquals("Seguridad", casillas.get(2).getText().toString());
		// the list reloads on a subscription only once it has been open for a second
		Thread.sleep(1100);
		casillas.get(2).performClick();

		esperar(() -> new File(server.dataDir(), "notificaciones_suscripciones.txt").exists()
				&& "0".equals(categoria("3").getEstadoEnvio()));
		assertTrue(categoria("3").isSuscripto());
		NavigationView nav = activity.findViewById(R.id.nav_view);
		boolean enMenu = false;
		for (int i = 0; i < nav.getMenu().size(); i++) {
			enMenu |= "Seguridad".contentEquals(nav.getMenu().getItem(i).getTitle());
		}
		assertTrue(enMenu);
		// now the server sends the category's notifications too
		esperar(() -> NotificacionesManager.getInstancia().getNotificacion("N3", true) != null);
	}

	private DialogFragment dialogo() {
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private static Categoria categoria(String id) {
		for (Categoria c : NotificacionesManager.getInstancia().getCategorias(false, false)) {
			if (c.getId().equals(id)) {
				return c;
			}
		}
		return null;
	}
}
