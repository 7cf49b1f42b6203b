package ar.com.branonix.core.ui.custom.screen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ar.com.branonix.core.ui.custom.component.DkTextField;

@RunWith(RobolectricTestRunner.class)
public class LectorCodigosTest {

	private static DekaForm abrirFormulario(String entidad) {
		Intent intent = new Intent().putExtra("entidad", entidad).putExtra("titulo", entidad);
		DekaForm form = Robolectric.buildActivity(DekaForm.class, intent).setup().get();
		esperar(() -> buscar(form.getWindow().getDecorView(), DkTextField.class) != null || form.isFinishing()
				|| shadowOf(form).peekNextStartedActivityForResult() != null);
		return form;
	}

	/** Runs the main looper until the condition holds (the form loads from an AsyncTask). */
	static void esperar(java.util.function.BooleanSupplier condicion) {
		for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends View> T buscar(View v, Class<T> tipo) {
		if (tipo.isInstance(v)) return tipo.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = buscar(((ViewGroup) v).getChildAt(i), tipo);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void codigoDeBarrasEnCampoDeTexto() throws Exception {
		CatalogoDePrueba.semiconstante("CAMPO_DE_TEXTO_A_USAR", "2");
		CatalogoDePrueba.entidad("PRODUCTO", new String[] { "CODIGO", "S" });
		DekaForm form = abrirFormulario("PRODUCTO");
		DkTextField campo = buscar(form.getWindow().getDecorView(), DkTextField.class);
		campo.getEdt().performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
		android.widget.ListView lista = menu.getListView();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) System.out.println("item " + lista.getAdapter().getItem(i));
		shadowOf(lista).performItemClick(lista.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7791234567890", escanear(form, "7791234567890"));
		assertEquals("7791234567890", campo.getDkValor());
	}

	/**
	 * Takes the scan the form started, enters the code in the scanner stand-in and hands its
	 * answer back to the form. Returns what the scanner answered (null if it kept scanning).
	 */
	static String escanear(Activity form, String... codigos) {
		org.robolectric.shadows.ShadowActivity.IntentForResult pedido = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(IntentIntegrator.REQUEST_CODE, pedido.requestCode);
		CaptureActivity lector = Robolectric.buildActivity(CaptureActivity.class, new Intent(pedido.intent)).setup().get();
		for (String codigo : codigos) {
			((EditText) lector.findViewById(com.google.zxing.client.android.R.id.capture_codigo)).setText(codigo);
			lector.findViewById(com.google.zxing.client.android.R.id.capture_ok).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!lector.isFinishing()) return null;
		Intent respuesta = shadowOf(lector).getResultIntent();
		shadowOf(form).receiveResult(pedido.intent, shadowOf(lector).getResultCode(), respuesta);
		shadowOf(Looper.getMainLooper()).idle();
		return respuesta.getStringExtra("SCAN_RESULT");
	}
}
