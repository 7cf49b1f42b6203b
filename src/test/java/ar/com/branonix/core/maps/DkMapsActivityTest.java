package ar.com.branonix.core.maps;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import ar.com.branonix.core.ui.custom.screen.CatalogoDePrueba;
import ar.com.branonix.core.ui.custom.screen.DeKaBrowserFilter;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;

/** The browser's Mapa item lists the records' positions and streets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class DkMapsActivityTest {

	@Test
	public void mapaDelBrowserListaPosicionesYCalles() throws Exception {
		catalogo();
		CatalogoDePrueba.entidad("PUNTO", new String[] { "NOMBRE", "S" }, new String[] { "XGPSLATLON", "S" },
				new String[] { "XGPSSTREET", "S" });
		fila("PUNTO", "ID", "1", "XSTATUS", "2", "NOMBRE", "Plaza", "XGPSLATLON", "-34.608,-58.372", "XGPSSTREET",
				"Av. de Mayo 500");
		fila("PUNTO", "ID", "2", "XSTATUS", "2", "NOMBRE", "Puerto", "XGPSLATLON", "-34.611,-58.363", "XGPSSTREET",
				"Alicia M. de Justo 1000");

		DeKaBrowserFilter browser = CatalogoDePrueba.browserDesdeElMenu("PUNTO");
		RoboMenu menu = new RoboMenu(browser);
		browser.onCreateOptionsMenu(menu);
		assertEquals("Mapa", menu.findItem(32).getTitle());
		browser.onOptionsItemSelected(menu.findItem(32));
		DkMapsActivity mapa = siguiente(browser, DkMapsActivity.class);

		ListView lista = vistas(mapa.getWindow().getDecorView(), ListView.class).get(0);
		assertEquals(2, lista.getAdapter().getCount());
		assertEquals("1: -34.608,-58.372\nAv. de Mayo 500", lista.getAdapter().getItem(0));
		assertEquals("2: -34.611,-58.363\nAlicia M. de Justo 1000", lista.getAdapter().getItem(1));
	}
}
