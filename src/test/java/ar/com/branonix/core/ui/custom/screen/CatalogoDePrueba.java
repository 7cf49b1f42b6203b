package ar.com.branonix.core.ui.custom.screen;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.ViewGroup;

import ar.com.branonix.actas.ui.ActasMainScreen;

/**
 * One more entity for the scanner, location and map tests, written like FormsPrueba's catalogue,
 * and the main-menu steps that open its new form or its browser.
 */
public class CatalogoDePrueba {

	private static int uvalue = 5000;

	/**
	 * campos: {NOMINT, TIPODATO[, LISTCODE[, INITIALVALUE]]}; ID (key) and XSTATUS are added. The form and browser
	 * perspectives show the given fields in order.
	 */
	public static void entidad(String nombre, String[]... campos) throws Exception {
		SQLiteDatabase db = FormsPrueba.base();

		ContentValues x = new ContentValues();
		x.put("NOMBRE", nombre);
		x.put("DESCRIP", nombre);
		x.put("LOADORDER", "1");
		x.put("SYNCMODE", "1");
		x.put("TABLAMAESTRA", "0");
		x.put("SERVERTOMOBILE", "false");
		x.put("SERVERTOMOBILENEW", "0");
		db.insert("XENTI", null, x);

		campo(db, nombre, "ID", "S", "", "true", "=newguid()");
		campo(db, nombre, "XSTATUS", "S", "", "false", "");
		StringBuilder ddl = new StringBuilder("CREATE TABLE " + nombre + " (RECORDGUID TEXT NOT NULL DEFAULT '', ID TEXT PRIMARY KEY, XSTATUS TEXT");
		StringBuilder items = new StringBuilder("<Perspective><Items>");
		for (String[] c : campos) {
			campo(db, nombre, c[0], c[1], c.length > 2 ? c[2] : "", "false", c.length > 3 ? c[3] : "");
			ddl.append(", ").append(c[0]).append(" TEXT");
			items.append("<Field name=\"").append(c[0]).append("\" title=\"").append(c[0]).append("\"/>");
		}
		db.execSQL(ddl.append(", DATOEXTRAAPP TEXT)").toString());
		String definicion = items.append("</Items></Perspective>").toString();
		for (String tipo : new String[] { "0", "1" }) {
			ContentValues p = new ContentValues();
			p.put("UVALUE", uvalue++);
			p.put("XENTIDAD", nombre);
			p.put("TYPE", tipo);
			p.put("DEFINITION", definicion);
			db.insert("PERSPECTIVE", null, p);
		}
	}

	private static void campo(SQLiteDatabase db, String entidad, String nomint, String tipo, String listCode, String clave, String inicial) {
		ContentValues cv = new ContentValues();
		cv.put("UVALUE", uvalue++);
		cv.put("XENTIDAD", entidad);
		cv.put("NOMBRE", nomint);
		cv.put("NOMINT", nomint);
		cv.put("TITULO", nomint);
		cv.put("TIPODATO", tipo);
		cv.put("DECIMALCOUNT", "0");
		cv.put("LONGIT", "30");
		cv.put("ISDESC", "false");
		cv.put("CLAVE", clave);
		cv.put("REQUER", "false");
		cv.put("RANGEMIN", "0");
		cv.put("RANGEMAX", "0");
		cv.put("TABREL", "");
		cv.put("READONLY", "false");
		cv.put("ISSTATUSFLOW", "false");
		cv.put("FORMAT", "");
		cv.put("LISTCODE", listCode);
		cv.put("LISTTEXT", listCode);
		cv.put("INITIALVALUE", inicial);
		cv.put("SENTENCE", "");
		cv.put("TRUETEXT", "");
		cv.put("FALSETEXT", "");
		db.insert("ESTRUCTURA", null, cv);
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
