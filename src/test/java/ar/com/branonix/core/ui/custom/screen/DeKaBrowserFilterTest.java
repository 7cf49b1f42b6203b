package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import ar.com.R;
import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.core.ui.custom.component.DkBusquedaTxtf;
import ar.com.branonix.core.ui.custom.component.DkCombobox;
import ar.com.branonix.core.ui.custom.component.DkSpinner;
import ar.com.branonix.core.ui.custom.component.DkTextField;

/** Browsing (search, open, confirm, delete, status flow) and the foreign key field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class DeKaBrowserFilterTest {

	@Before
	public void catalogoConRegistros() throws Exception {
		catalogo();
		fila("ACTA", "ID", "1", "NOMBRE", "Borrador Uno", "XSTATUS", "0", "XFECHA", "2026-01-01T10:00:00");
		fila("ACTA", "ID", "2", "NOMBRE", "Enviada Dos", "XSTATUS", "2", "XFECHA", "2026-01-02T10:00:00");
		fila("ACTA", "ID", "3", "NOMBRE", "Otra Tres", "XSTATUS", "0", "XFECHA", "2026-01-03T10:00:00");
	}

	@After
	public void sinSincronizacionPendiente() throws Exception {
		esperarSincronizacion();
	}

	/** The browser of an entity, reached by tapping its row of the main menu. */
	static DeKaBrowserFilter navegador(String entidad) {
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		DekaFormTest.filaDelMenu(menu, entidad).performClick();
		return siguiente(menu, DeKaBrowserFilter.class);
	}

	static GridView grilla(DeKaBrowserFilter b) {
		return (GridView) b.findViewById(R.id.gridview);
	}

	/** The text of every row shown. */
	static List<String> filasMostradas(DeKaBrowserFilter b) {
		List<String> r = new ArrayList<>();
		GridView g = grilla(b);
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			for (TextView t : vistas(g.getAdapter().getView(i, null, g), TextView.class))
				sb.append(t.getText()).append(' ');
			r.add(sb.toString().trim());
		}
		return r;
	}

	static void buscar(DeKaBrowserFilter b, String texto) {
		((TextView) b.findViewById(R.id.edt_browserbuscar)).setText(texto);
		b.findViewById(R.id.img_browserbuscar).performClick();
		idle();
	}

	static int posicion(DeKaBrowserFilter b, String texto) {
		List<String> f = filasMostradas(b);
		for (int i = 0; i < f.size(); i++)
			if (f.get(i).contains(texto)) return i;
		throw new AssertionError(texto + " no esta en " + f);
	}

	/** Long-press on a row and choice of a context menu item. */
	static void menuDeFila(DeKaBrowserFilter b, String texto, int opcion) {
		int pos = posicion(b, texto);
		GridView g = grilla(b);
		g.getOnItemLongClickListener().onItemLongClick(g, null, pos, pos);
		b.onContextItemSelected(new RoboMenuItem(opcion));
		idle();
	}

	@Test
	public void navegarBuscarYAbrirSegunEstado() throws Exception {
		DeKaBrowserFilter b = navegador("Actas");
		assertEquals(3, filasMostradas(b).size());
		buscar(b, "tres");
		assertEquals(1, filasMostradas(b).size());
		assertTrue(filasMostradas(b).get(0).contains("Otra Tres"));
		buscar(b, "2");
		assertTrue(filasMostradas(b).toString(), filasMostradas(b).size() == 1 && filasMostradas(b).get(0).contains("Enviada Dos"));
		buscar(b, "");
		assertEquals(3, filasMostradas(b).size());

		GridView g = grilla(b);
		g.performItemClick(null, posicion(b, "Borrador Uno"), 0);
		DekaForm borrador = siguiente(b, DekaForm.class);
		assertFalse(borrador instanceof DekaFormRO);
		assertEquals("Borrador Uno", componente(borrador, DkTextField.class, "NOMBRE").getDkValor());

		g.performItemClick(null, posicion(b, "Enviada Dos"), 0);
		DekaFormRO enviada = siguiente(b, DekaFormRO.class);
		assertTrue(vistas(enviada.getWindow().getDecorView(), TextView.class).stream()
				.anyMatch(t -> "Enviada Dos".contentEquals(t.getText())));
	}

	@Test
	public void unaFilaSinFechaSeMuestra() throws Exception {
		fila("ACTA", "ID", "4", "NOMBRE", "Sin Fecha", "XSTATUS", "0");
		// the query of a browser whose perspective shows the date
		assertTrue(new ar.com.branonix.core.db.storage.flow.DKCrudRealManager().findAllByTableFilterFormBrowser("ACTA", null, null,
				ar.com.branonix.core.db.sync.DKDBConstantes.OPERADOR_AND, false, new String[] { "NOMBRE", "XFECHA" }, null)
				.toString().contains("Sin Fecha"));
	}

	@Test
	public void borradorSeConfirmaOSeEliminaDesdeElMenuDeLaFila() throws Exception {
		DeKaBrowserFilter b = navegador("Actas");
		menuDeFila(b, "Otra Tres", 19);
		assertEquals("1", filas("ACTA", "ID=?", "3").get(0).get("XSTATUS"));

		menuDeFila(b, "Borrador Uno", 16);
		assertTrue(filas("ACTA", "ID=?", "1").isEmpty());
		assertEquals(2, filasMostradas(b).size());
		assertFalse(filasMostradas(b).toString().contains("Borrador Uno"));

		menuDeFila(b, "Enviada Dos", 16);
		assertEquals(1, filas("ACTA", "ID=?", "2").size());
	}

	@Test
	public void girarConElFormularioAbiertoMuestraElRegistroEditado() throws Exception {
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		DekaFormTest.filaDelMenu(menu, "Actas").performClick();
		ActivityController<DeKaBrowserFilter> c = Robolectric
				.buildActivity(DeKaBrowserFilter.class, shadowOf(menu).getNextStartedActivity()).setup();
		idle();
		grilla(c.get()).performItemClick(null, posicion(c.get(), "Borrador Uno"), 0);
		DekaForm form = siguiente(c.get(), DekaForm.class);
		componente(form, DkTextField.class, "NOMBRE").getEdt().setText("Borrador Editado");
		boton(form, "Borrador").performClick();
		idle();

		// the browser is recreated (rotation) before the form's result comes back
		c.recreate();
		idle();
		devolver(c.get(), form);
		assertTrue(filasMostradas(c.get()).toString(), filasMostradas(c.get()).toString().contains("Borrador Editado"));
	}

	/** Status flow: the combo filters the browser; a record offers only its allowed next statuses. */
	@Test
	public void flujoDeEstadosFiltraYLimitaLasTransiciones() throws Exception {
		fila("TAREA", "ID", "11", "DESCRIP", "Tarea pendiente", "ESTADO", "1", "XSTATUS", "2");
		fila("TAREA", "ID", "12", "DESCRIP", "Tarea en curso", "ESTADO", "2", "XSTATUS", "2");
		fila("TAREA", "ID", "13", "DESCRIP", "Tarea cerrada", "ESTADO", "3", "XSTATUS", "2");
		DeKaBrowserFilter b = navegador("Tareas");
		DkCombobox combo = (DkCombobox) b.findViewById(R.id.spinner_flow);
		assertEquals(3, combo.getAdapter().getCount());
		assertEquals(List.of("Tarea pendiente"), filasMostradas(b));
		combo.setSelection(1);
		idle();
		assertEquals(List.of("Tarea en curso"), filasMostradas(b));

		grilla(b).performItemClick(null, 0, 0);
		DekaForm tarea = siguiente(b, DekaForm.class);
		DkSpinner estado = componente(tarea, DkSpinner.class, "ESTADO");
		// only the next status of "En curso"
		assertEquals(1, estado.getSpinner().getAdapter().getCount());
		assertEquals("Cerrada", estado.getSpinner().getAdapter().getItem(0));
		boton(tarea, "Confirmar").performClick();
		idle();
		assertEquals("3", filas("TAREA", "ID=?", "12").get(0).get("ESTADO"));

		combo.setSelection(2);
		idle();
		assertEquals(2, filasMostradas(b).size());
		grilla(b).performItemClick(null, posicion(b, "Tarea cerrada"), 0);
		siguiente(b, DekaFormRO.class);

		// a new record starts in the initial status (INITIALVALUE "=STATUS_1") and offers only it
		shadowOf(b).clickMenuItem(13);
		DekaForm nueva = siguiente(b, DekaForm.class);
		DkSpinner inicial = componente(nueva, DkSpinner.class, "ESTADO");
		assertEquals(1, inicial.getSpinner().getAdapter().getCount());
		assertEquals("Pendiente", inicial.getSpinner().getAdapter().getItem(0));
		componente(nueva, DkTextField.class, "DESCRIP").getEdt().setText("Tarea nueva");
		boton(nueva, "Confirmar").performClick();
		idle();
		assertEquals("1", filas("TAREA", "DESCRIP=?", "Tarea nueva").get(0).get("ESTADO"));
	}

	/** Foreign key field: one match fills the field; several open the selection browser, whose choice comes back. */
	@Test
	public void claveForaneaUnaCoincidenciaOSeleccion() throws Exception {
		fila("CLIENTE", "ID", "21", "NOMBRE", "Juan Perez");
		fila("CLIENTE", "ID", "22", "NOMBRE", "Juana Diaz");
		fila("CLIENTE", "ID", "23", "NOMBRE", "Pedro Gomez");
		DekaForm form = DekaFormTest.nuevaActa();
		DkBusquedaTxtf cliente = componente(form, DkBusquedaTxtf.class, "CLIENTE");
		TextView texto = (TextView) cliente.findViewById(R.id.edt_buscar);
		texto.setText("pedro");
		cliente.findViewById(R.id.img_buscar).performClick();
		idle();
		assertEquals("23", cliente.getValue());

		texto.setText("jua");
		cliente.findViewById(R.id.img_buscar).performClick();
		idle();
		DeKaBrowserFilter seleccion = siguiente(form, DeKaBrowserFilter.class);
		assertEquals(2, filasMostradas(seleccion).size());
		grilla(seleccion).performItemClick(null, posicion(seleccion, "Juana Diaz"), 0);
		idle();
		assertTrue(seleccion.isFinishing());
		devolver(form, seleccion);
		assertEquals("22", cliente.getValue());
		assertEquals("Juana Diaz", texto.getText().toString());
	}
}
