package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.print.PrintTestSupport.buscar;
import static ar.com.branonix.core.print.PrintTestSupport.pulsarOpcion;
import static ar.com.branonix.core.print.PrintTestSupport.semic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.actas.ui.MenuAjustesScreen;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.ui.custom.component.DkTextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Main menu → Ajustes → Configuración: the semiconstant list and its editor. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class ListConfiguracionTest {

	private static String texto(GridView grid, int i) {
		View fila = grid.getAdapter().getView(i, null, grid);
		return ((TextView) fila.findViewById(R.id.textView_semicons)).getText().toString();
	}

	private static int fila(GridView grid, String inicio) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (texto(grid, i).startsWith(inicio))
				return i;
		throw new AssertionError(inicio);
	}

	@Test
	public void editaUnaSemiconstanteYLaListaMuestraElValorNuevo() throws Exception {
		FormsPrueba.catalogo();
		semic("SYNC_EACH_MINUTES", "Minutos entre sincronizaciones", "30", false);
		semic("RS_ACCESO_MSG", "Mensaje de acceso", "Hola", true);

		ActasMainScreen menu = FormsPrueba.abrir(ActasMainScreen.class, new Intent());
		((View) buscar(menu.getWindow().getDecorView(), TextView.class, "Ajustes").getParent()).performClick();
		MenuAjustesScreen ajustes = FormsPrueba.siguiente(menu, MenuAjustesScreen.class);
		pulsarOpcion(ajustes, "Configuración");
		Intent i = shadowOf(ajustes).getNextStartedActivity();
		assertEquals(ListConfiguracion.class.getName(), i.getComponent().getClassName());
		ListConfiguracion lista = Robolectric.buildActivity(ListConfiguracion.class, i).setup().get();
		GridView grid = (GridView) lista.findViewById(R.id.gridview_semicons);
		int pos = fila(grid, "Minutos entre sincronizaciones");
		assertEquals("Minutos entre sincronizaciones: 30", texto(grid, pos));

		grid.getAdapter().getView(pos, null, grid).performClick();
		IntentForResult editar = shadowOf(lista).getNextStartedActivityForResult();
		FormConstantes form = Robolectric.buildActivity(FormConstantes.class, editar.intent).setup().get();
		View raiz = shadowOf(form).getContentView();
		buscar(raiz, DkTextField.class, null).setDkValor("15");
		buscar(raiz, Button.class, "Guardar").performClick();
		assertTrue(form.isFinishing());

		SemiConsBO guardada = new DkSemiconstManager().getSemiContsBO("SYNC_EACH_MINUTES");
		assertEquals("15", guardada.getValor());
		assertTrue(guardada.isUserChanged());
		shadowOf(lista).receiveResult(editar.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("Minutos entre sincronizaciones: 15", texto(grid, pos));

		// A read-only row opens without an editor or Guardar.
		grid.getAdapter().getView(fila(grid, "Mensaje de acceso"), null, grid).performClick();
		FormConstantes ro = Robolectric.buildActivity(FormConstantes.class,
				shadowOf(lista).getNextStartedActivityForResult().intent).setup().get();
		assertNull(buscar(shadowOf(ro).getContentView(), DkTextField.class, null));
		assertNull(buscar(shadowOf(ro).getContentView(), Button.class, "Guardar"));
	}

	@Test
	public void girarLaListaMientrasSeEditaMuestraElValorNuevo() throws Exception {
		FormsPrueba.catalogo();
		semic("SYNC_EACH_MINUTES", "Minutos entre sincronizaciones", "30", false);
		ActasMainScreen menu = FormsPrueba.abrir(ActasMainScreen.class, new Intent());
		((View) buscar(menu.getWindow().getDecorView(), TextView.class, "Ajustes").getParent()).performClick();
		MenuAjustesScreen ajustes = FormsPrueba.siguiente(menu, MenuAjustesScreen.class);
		pulsarOpcion(ajustes, "Configuración");
		ActivityController<ListConfiguracion> c = Robolectric
				.buildActivity(ListConfiguracion.class, shadowOf(ajustes).getNextStartedActivity()).setup();
		GridView grid = (GridView) c.get().findViewById(R.id.gridview_semicons);
		int pos = fila(grid, "Minutos entre sincronizaciones");
		grid.getAdapter().getView(pos, null, grid).performClick();
		IntentForResult editar = shadowOf(c.get()).getNextStartedActivityForResult();

		// the list is recreated (rotation) while the editor is open
		c.recreate();
		FormConstantes form = Robolectric.buildActivity(FormConstantes.class, editar.intent).setup().get();
		buscar(shadowOf(form).getContentView(), DkTextField.class, null).setDkValor("15");
		buscar(shadowOf(form).getContentView(), Button.class, "Guardar").performClick();
		shadowOf(c.get()).receiveResult(editar.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		grid = (GridView) c.get().findViewById(R.id.gridview_semicons);
		assertEquals("Minutos entre sincronizaciones: 15", texto(grid, pos));
	}
}
