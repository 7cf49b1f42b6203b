package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.actas.ui.MenuAjustesScreen;
import ar.com.branonix.core.ui.custom.component.DkTableRow;
import ar.com.branonix.core.ui.custom.component.DkTextFieldNumeric;

/** The tray, on the main menu, and the purge, on the Ajustes menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class FormBandejaTest {

	@Before
	public void catalogoConRegistros() throws Exception {
		catalogo();
	}

	@After
	public void sinSincronizacionPendiente() throws Exception {
		esperarSincronizacion();
	}

	static DkTableRow filaCon(android.app.Activity a, String texto) {
		for (DkTableRow f : vistas(a.getWindow().getDecorView(), DkTableRow.class))
			for (TextView t : vistas(f, TextView.class))
				if (texto.contentEquals(t.getText())) return f;
		throw new AssertionError("no hay fila " + texto);
	}

	@Test
	public void bandejaConsultaModificaYEliminaBorradores() throws Exception {
		fila("ACTA", "ID", "1", "NOMBRE", "Borrador Uno", "XSTATUS", "0", "XFECHA", "2026-01-01T10:00:00");
		fila("ACTA", "ID", "2", "NOMBRE", "Enviada Dos", "XSTATUS", "2", "XFECHA", "2026-01-02T10:00:00");
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		DekaFormTest.filaDelMenu(menu, "Bandeja").performClick();
		FormBandeja bandeja = siguiente(menu, FormBandeja.class);
		assertEquals(2, vistas(bandeja.getWindow().getDecorView(), DkTableRow.class).size());

		filaCon(bandeja, "1").requestFocus();
		shadowOf(bandeja).clickMenuItem(14);
		DekaForm borrador = siguiente(bandeja, DekaForm.class);
		assertEquals("Borrador Uno", componente(borrador, ar.com.branonix.core.ui.custom.component.DkTextField.class, "NOMBRE").getDkValor());

		filaCon(bandeja, "2").requestFocus();
		shadowOf(bandeja).clickMenuItem(15);
		siguiente(bandeja, DekaFormRO.class);
		shadowOf(bandeja).clickMenuItem(16);
		assertEquals(1, filas("ACTA", "ID=?", "2").size());

		filaCon(bandeja, "1").requestFocus();
		shadowOf(bandeja).clickMenuItem(16);
		idle();
		assertTrue(filas("ACTA", "ID=?", "1").isEmpty());
		assertEquals(1, vistas(bandeja.getWindow().getDecorView(), DkTableRow.class).size());
	}

	@Test
	public void depurarBorraLosEnviadosMasViejosQueLosDias() throws Exception {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String hace10 = iso.format(new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
		String hoy = iso.format(new Date());
		fila("ACTA", "ID", "1", "NOMBRE", "Vieja enviada", "XSTATUS", "2", "XFECHA", hace10);
		fila("ACTA", "ID", "2", "NOMBRE", "Nueva enviada", "XSTATUS", "2", "XFECHA", hoy);
		fila("ACTA", "ID", "3", "NOMBRE", "Vieja borrador", "XSTATUS", "0", "XFECHA", hace10);

		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		DekaFormTest.filaDelMenu(menu, "Ajustes").performClick();
		MenuAjustesScreen ajustes = siguiente(menu, MenuAjustesScreen.class);
		DekaFormTest.filaDelMenu(ajustes, "Depurar datos").performClick();
		FormDepurar depurar = siguiente(ajustes, FormDepurar.class);
		vistas(depurar.getWindow().getDecorView(), DkTextFieldNumeric.class).get(0).getEdt().setText("5");
		boton(depurar, "Depurar").performClick();
		idle();

		List<java.util.Map<String, String>> quedan = filas("ACTA", null);
		assertEquals(2, quedan.size());
		assertEquals("2", quedan.get(0).get("ID"));
		assertEquals("3", quedan.get(1).get("ID"));
	}
}
