package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.R;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import ar.com.branonix.core.ui.custom.component.DkTextField;

/** Barcode into a text field, and the QR-only form. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class LectorCodigosTest {

	@Before
	public void catalogoCargado() throws Exception {
		catalogo();
	}

	@Test
	public void codigoDeBarrasEnCampoDeTexto() throws Exception {
		semiconstante("CAMPO_DE_TEXTO_A_USAR", "2");
		List<Object> sonidos = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> {
			sonidos.add(fuente);
			return new ShadowMediaPlayer.MediaInfo(150, 0);
		});
		DekaForm form = DekaFormTest.nuevaActa();
		DkTextField nombre = componente(form, DkTextField.class, "NOMBRE");

		// long press on the field: its context menu has the scan option
		nombre.getEdt().performLongClick();
		idle();
		ListView menu = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals("Leer código de barras", menu.getAdapter().getItem(0).toString());
		shadowOf(menu).performItemClick(0);

		assertEquals("7791234567890", escanear(form, "7791234567890"));
		assertEquals("7791234567890", nombre.getDkValor());
		for (int i = 0; i < 40 && sonidos.isEmpty(); i++) Thread.sleep(50);
		assertEquals("beep", 1, sonidos.size());
	}

	@Test
	public void cerrarElLectorConservaElTextoDelCampo() throws Exception {
		semiconstante("CAMPO_DE_TEXTO_A_USAR", "2");
		DekaForm form = DekaFormTest.nuevaActa();
		DkTextField nombre = componente(form, DkTextField.class, "NOMBRE");
		nombre.getEdt().setText("Juan");
		nombre.getEdt().performLongClick();
		idle();
		shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);

		// Back in the scanner: nothing read, the typed text stays
		assertNull(escanear(form));
		assertEquals("Juan", nombre.getDkValor());
	}

	@Test
	public void formularioSoloQR() throws Exception {
		CatalogoDePrueba.entidad("ACCESO", new String[] { "XQR", "F", "A1|B2" });
		DekaForm form = CatalogoDePrueba.nuevoDesdeElMenu("ACCESO");
		assertNull("rejected: scanning goes on", escanear(form, "ZZ"));
		assertEquals("Codigo Incorrecto", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		form = CatalogoDePrueba.nuevoDesdeElMenu("ACCESO");
		assertEquals("A1", escanear(form, "ZZ", "A1"));
		assertTrue(form.isFinishing());
		assertEquals("1", filas("ACCESO", "XQR=?", "A1").get(0).get("XSTATUS"));
	}

	@Test
	public void cerrarElLectorQRCierraElFormulario() throws Exception {
		CatalogoDePrueba.entidad("ACCESO", new String[] { "XQR", "F", "A1|B2" });
		DekaForm form = CatalogoDePrueba.nuevoDesdeElMenu("ACCESO");
		assertNull(escanear(form));
		assertTrue(form.isFinishing());
		assertTrue(filas("ACCESO", null).isEmpty());
	}

	/**
	 * Takes the scan the form started, enters the codes in the scanner stand-in and hands its
	 * answer back to the form (no codes: Back). Returns the code the scanner answered, null if it
	 * kept scanning or was closed.
	 */
	static String escanear(Activity form, String... codigos) {
		ShadowActivity.IntentForResult pedido = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, pedido.requestCode);
		CaptureActivity lector = Robolectric.buildActivity(CaptureActivity.class, new Intent(pedido.intent)).setup().get();
		for (String codigo : codigos) {
			((EditText) lector.findViewById(R.id.capture_codigo)).setText(codigo);
			lector.findViewById(R.id.capture_ok).performClick();
			idle();
		}
		if (codigos.length == 0) lector.onBackPressed();
		if (!lector.isFinishing()) return null;
		Intent respuesta = shadowOf(lector).getResultIntent();
		shadowOf(form).receiveResult(pedido.intent, shadowOf(lector).getResultCode(), respuesta);
		idle();
		return respuesta == null ? null : respuesta.getStringExtra("SCAN_RESULT");
	}
}
