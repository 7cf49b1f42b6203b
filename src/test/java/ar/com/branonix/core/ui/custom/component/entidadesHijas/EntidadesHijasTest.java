package ar.com.branonix.core.ui.custom.component.entidadesHijas;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ar.com.R;
import ar.com.branonix.core.ui.custom.component.DkTableRow;
import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.component.TableItem;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;

/**
 * Children of a "parte" relation, saved with their parent, in both modes of
 * raw/botoneshijos: ITEMACTA in the inline table (ACTA_ITEMACTA=1), NOTA in the child browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class EntidadesHijasTest {

	@Before
	public void catalogoCargado() throws Exception {
		catalogo();
	}

	@After
	public void sinSincronizacionPendiente() throws Exception {
		esperarSincronizacion();
	}

	static DekaForm nuevaActa() {
		return ar.com.branonix.core.ui.custom.screen.DekaFormTest.nuevaActa();
	}

	static void escribir(DekaForm form, String campo, String texto) {
		componente(form, DkTextField.class, campo).getEdt().setText(texto);
	}

	/** A new child through the "+" of the ITEMACTA table, confirmed and handed back to the parent. */
	static void nuevoItem(DekaForm form, String descripcion) {
		componente(form, DkBotonHijoField.class, "ITEMACTA").findViewById(R.id.img_items).performClick();
		DekaFormHijo hijo = siguiente(form, DekaFormHijo.class);
		escribir(hijo, "DESCRIP", descripcion);
		boton(hijo, "Confirmar").performClick();
		idle();
		assertEquals(3, shadowOf(hijo).getResultCode());
		devolver(form, hijo);
	}

	@Test
	public void hijosEnTablaSeGuardanConElPadre() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Con items");
		nuevoItem(form, "Tornillo");
		nuevoItem(form, "Tuerca");
		assertEquals(2, vistas(form.getWindow().getDecorView(), DkTableRow.class).size());

		boton(form, "Confirmar").performClick();
		idle();
		String id = filas("ACTA", "NOMBRE=?", "Con items").get(0).get("ID");
		List<Map<String, String>> items = filas("ITEMACTA", "ACTA=?", id);
		assertEquals(2, items.size());
		assertEquals("Tornillo", items.get(0).get("DESCRIP"));
	}

	@Test
	public void hijoEliminadoDeLaTablaSeBorraAlGuardar() throws Exception {
		fila("ACTA", "ID", "5", "NOMBRE", "Con hijos", "XSTATUS", "0", "CANTIDAD", "2");
		fila("ITEMACTA", "ID", "51", "ACTA", "5", "DESCRIP", "Tornillo", "XSTATUS", "0", "CANT", "1");
		fila("ITEMACTA", "ID", "52", "ACTA", "5", "DESCRIP", "Tuerca", "XSTATUS", "0", "CANT", "1");
		android.content.Intent abrirActa = new android.content.Intent().putExtra("entidad", "ACTA")
				.putExtra("titulo", "Actas").putExtra("id", "5");
		DekaForm form = abrir(DekaForm.class, abrirActa);
		List<DkTableRow> filas = vistas(form.getWindow().getDecorView(), DkTableRow.class);
		assertEquals(2, filas.size());
		DkTableRow tuerca = filas.stream().filter(f -> vistas(f, android.widget.TextView.class).stream()
				.anyMatch(t -> "Tuerca".contentEquals(t.getText()))).findFirst().get();
		tuerca.requestFocus();
		TableItem tabla = (TableItem) tuerca.getParent();
		ContextMenuBuilder menu = new ContextMenuBuilder(form);
		tabla.createContextMenu(menu);
		menu.performIdentifierAction(16, 0);
		idle();
		assertEquals(1, vistas(form.getWindow().getDecorView(), DkTableRow.class).size());

		boton(form, "Confirmar").performClick();
		idle();
		assertEquals(1, filas("ITEMACTA", "ID=?", "51").size());
		assertTrue(filas("ITEMACTA", "ID=?", "52").isEmpty());
	}

	/** "Modificar" and "Consultar" with no row selected warn instead of opening a form. */
	@Test
	public void modificarYConsultarSinSeleccionAvisan() throws Exception {
		DekaForm form = nuevaActa();
		componente(form, DkBotonHijoField.class, "NOTA").findViewById(R.id.img_items).performClick();
		DekaBrowserFilterHijo navegador = siguiente(form, DekaBrowserFilterHijo.class);
		for (int menu : new int[] { 14, 15 }) {
			ShadowAlertDialog.reset();
			shadowOf(navegador).clickMenuItem(menu);
			idle();
			assertNull(shadowOf(navegador).getNextStartedActivity());
			assertEquals("Debe seleccionar un registro en la tabla",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void hijosDelNavegadorVuelvenPorBroadcastYSeGuardan() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Con notas");
		componente(form, DkBotonHijoField.class, "NOTA").findViewById(R.id.img_items).performClick();
		DekaBrowserFilterHijo navegador = siguiente(form, DekaBrowserFilterHijo.class);
		shadowOf(navegador).clickMenuItem(13);
		DekaFormHijo hijo = siguiente(navegador, DekaFormHijo.class);
		escribir(hijo, "TEXTO", "Primera nota");
		boton(hijo, "Confirmar").performClick();
		idle();
		devolver(navegador, hijo);
		shadowOf(navegador).clickMenuItem(22);
		idle();
		assertEquals("Primera nota", componente(form, DkBotonHijoField.class, "NOTA").getHijos().get(0).get("TEXTO"));

		boton(form, "Confirmar").performClick();
		idle();
		String id = filas("ACTA", "NOMBRE=?", "Con notas").get(0).get("ID");
		assertEquals("Primera nota", filas("NOTA", "ACTA=?", id).get(0).get("TEXTO"));
	}
}
