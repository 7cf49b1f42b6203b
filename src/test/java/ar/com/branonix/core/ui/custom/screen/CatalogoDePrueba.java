package ar.com.branonix.core.ui.custom.screen;

import android.content.Intent;
import android.view.ViewGroup;

import ar.com.branonix.actas.ui.ActasMainScreen;

/**
 * One more entity for the scanner, location and map tests, written like FormsPrueba's catalogue,
 * and the main-menu steps that open its new form or its browser.
 */
public class CatalogoDePrueba {

	/**
	 * campos: {NOMINT, TIPODATO[, LISTCODE[, INITIALVALUE]]}; ID (key) and XSTATUS are added. The form and browser
	 * perspectives show the given fields in order.
	 */
	public static void entidad(String nombre, String[]... campos) throws Exception {
		FormsPrueba.entidad(nombre, nombre, "0", "0");
		FormsPrueba.campo(nombre, "ID", "S", "", "true", "", "=newguid()");
		FormsPrueba.campo(nombre, "XSTATUS", "S", "", "false", "", "");
		StringBuilder columnas = new StringBuilder("ID TEXT PRIMARY KEY, XSTATUS TEXT");
		StringBuilder items = new StringBuilder();
		for (String[] c : campos) {
			FormsPrueba.campo(nombre, c[0], c[1], "", "false", "", c.length > 3 ? c[3] : "");
			if (c.length > 2) FormsPrueba.lista(nombre, c[0], c[2], c[2]);
			columnas.append(", ").append(c[0]).append(" TEXT");
			items.append("<Field name=\"").append(c[0]).append("\" title=\"").append(c[0]).append("\"/>");
		}
		FormsPrueba.tabla(nombre, columnas.toString());
		FormsPrueba.perspectiva(nombre, "0", items.toString());
		FormsPrueba.perspectiva(nombre, "1", items.toString());
	}

	/** The "+" of an entity row of the main menu. */
	public static DekaForm nuevoDesdeElMenu(String entidad) {
		ActasMainScreen menu = FormsPrueba.abrir(ActasMainScreen.class, new Intent());
		ViewGroup fila = (ViewGroup) DekaFormTest.filaDelMenu(menu, entidad);
		fila.getChildAt(fila.getChildCount() - 1).performClick();
		return FormsPrueba.siguiente(menu, DekaForm.class);
	}

	/** Tapping an entity row of the main menu opens its browser. */
	public static DeKaBrowserFilter browserDesdeElMenu(String entidad) {
		ActasMainScreen menu = FormsPrueba.abrir(ActasMainScreen.class, new Intent());
		DekaFormTest.filaDelMenu(menu, entidad).performClick();
		return FormsPrueba.siguiente(menu, DeKaBrowserFilter.class);
	}
}
