package ar.com.branonix.core.ui.custom.screen;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;

/**
 * Writes a catalogue (XENTI, ESTRUCTURA, PERSPECTIVE, the entity table) and semiconstants straight
 * into the app's database, as the structure download would leave them.
 */
public class CatalogoDePrueba {

	private static int uvalue = 1;

	public static SQLiteDatabase base() throws Exception {
		DBManager.getInstance().initDB();
		new EntitiesBaseManager().crearTablasBase();
		return DBManager.getInstance().getDataBase();
	}

	public static void semiconstante(String nombre, String valor) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("NAME", nombre);
		cv.put("CAPTION", nombre);
		cv.put("READONLY", 0);
		cv.put("TOSERVER", 0);
		cv.put("DTYPE", "S");
		cv.put("FORMAT", "");
		cv.put("IDENTITY", 0);
		cv.put("VALOR", valor);
		cv.put("USERCHANGED", 1);
		base().insertWithOnConflict("DKSEMIC", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * campos: {NOMINT, TIPODATO, LISTCODE}; ID (key) and XSTATUS are added. The form and browser
	 * perspectives show the given fields in order.
	 */
	public static void entidad(String nombre, String[]... campos) throws Exception {
		SQLiteDatabase db = base();
		db.delete("XENTI", "NOMBRE=?", new String[] { nombre });
		db.delete("ESTRUCTURA", "XENTIDAD=?", new String[] { nombre });
		db.delete("PERSPECTIVE", "XENTIDAD=?", new String[] { nombre });
		db.execSQL("DROP TABLE IF EXISTS " + nombre);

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
			campo(db, nombre, c[0], c[1], c.length > 2 ? c[2] : "", "false", "");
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
}
