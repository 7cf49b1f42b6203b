package ar.com.branonix.core.ui.custom.screen.helper;

import static ar.com.branonix.core.print.PrintTestSupport.MAC;
import static ar.com.branonix.core.print.PrintTestSupport.leerImpresora;
import static ar.com.branonix.core.print.PrintTestSupport.prepararApp;
import static ar.com.branonix.core.print.PrintTestSupport.semic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.database.sqlite.SQLiteDatabase;

import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.print.PrinterManager;
import ar.com.branonix.core.ui.custom.screen.FormImpresora;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Printing a sent record: GestorImpresion fills the entity's print perspective with the record,
 * its foreign key, list text, logical marks and child rows, and the CPCL reaches the printer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class GestorImpresionTest {

	private static final String PLANTILLA = "<template><head>"
			+ "<print font=\"7\" size=\"0\" text=\"ACTA {0} {1}\"><field>NOMBRE</field><field>TIPO</field></print>"
			+ "<print font=\"7\" size=\"0\" text=\"Inspector: {0}\"><field>INSPPRN:NOMBRE</field></print>"
			+ "<print font=\"7\" size=\"0\" text=\"Pagada{0}\"><field>PAGADA</field></print>"
			+ "</head><detail>"
			+ "<print font=\"7\" size=\"0\" text=\"- {0}{1}\"><field>DESCRIP</field><field>OK</field></print>"
			+ "</detail><footer>"
			+ "<newline/><print font=\"7\" size=\"1\" text=\"Fin {0}\"><field>ID</field></print>"
			+ "</footer></template>";

	private int uvalue = 1;

	private void campo(SQLiteDatabase db, String entidad, String nomint, String tipo, String clave, String tabrel,
			String codigos, String textos) {
		db.execSQL("INSERT INTO ESTRUCTURA (UVALUE, XENTIDAD, NOMBRE, NOMINT, TITULO, TIPODATO, CLAVE, TABREL, LISTCODE, LISTTEXT)"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?)",
				new Object[] {uvalue++, entidad, nomint, nomint, nomint, tipo, clave, tabrel, codigos, textos});
	}

	@Test
	public void imprimeRegistroConClaveForaneaListaLogicosEHijos() throws Exception {
		BluetoothAdapter adapter = prepararApp();
		semic("USE_PRINTER", "Usar impresora", "true", false);
		new PrinterManager().saveAsDefaultPrinter("Zebra", MAC, "Zebra QL");
		assertTrue(FormImpresora.sePuedeUsarLaImpresora());
		assertTrue(FormImpresora.estaConfiguradaLaImpresora());

		SQLiteDatabase db = DBManager.getInstance().getDataBase();
		campo(db, "ACTAPRN", "ID", "S", "true", null, null, null);
		campo(db, "ACTAPRN", "NOMBRE", "S", "false", null, null, null);
		campo(db, "ACTAPRN", "TIPO", "F", "false", null, "1|2", "Leve|Grave");
		campo(db, "ACTAPRN", "PAGADA", "L", "false", null, null, null);
		campo(db, "ACTAPRN", "INSPECTOR", "T", "false", "INSPPRN", null, null);
		campo(db, "INSPPRN", "ID", "S", "true", null, null, null);
		campo(db, "INSPPRN", "NOMBRE", "S", "false", null, null, null);
		campo(db, "ITEMPRN", "ID", "S", "true", null, null, null);
		campo(db, "ITEMPRN", "ACTAID", "S", "false", null, null, null);
		campo(db, "ITEMPRN", "DESCRIP", "S", "false", null, null, null);
		campo(db, "ITEMPRN", "OK", "L", "false", null, null, null);
		db.execSQL("INSERT INTO TABRELA (TABLA1, TABLA2, TIPO, REFTABLA1, REFTABLA2) VALUES (?,?,?,?,?)",
				new Object[] {"ACTAPRN", "ITEMPRN", "parte", "ID", "ACTAID"});
		db.execSQL("INSERT INTO PERSPECTIVE (UVALUE, XENTIDAD, TYPE, DEFINITION) VALUES (?,?,?,?)",
				new Object[] {1, "ACTAPRN", "4", PLANTILLA});
		db.execSQL("CREATE TABLE ACTAPRN (ID TEXT, NOMBRE TEXT, TIPO TEXT, PAGADA TEXT, INSPECTOR TEXT, STATUS TEXT)");
		db.execSQL("CREATE TABLE INSPPRN (ID TEXT, NOMBRE TEXT)");
		db.execSQL("CREATE TABLE ITEMPRN (ID TEXT, ACTAID TEXT, DESCRIP TEXT, OK TEXT)");
		db.execSQL("INSERT INTO ACTAPRN VALUES (?,?,?,?,?,?)", new Object[] {"7", "A-1", "2", "1", "3", "2"});
		db.execSQL("INSERT INTO INSPPRN VALUES (?,?)", new Object[] {"3", "Perez"});
		db.execSQL("INSERT INTO ITEMPRN VALUES (?,?,?,?)", new Object[] {"1", "7", "Luces", "1"});
		db.execSQL("INSERT INTO ITEMPRN VALUES (?,?,?,?)", new Object[] {"2", "7", "Frenos", "0"});

		new GestorImpresion().imprimirRegistro("ACTAPRN", "7");

		// Head from the record, one detail block per child (check mark, then cross), footer.
		assertEquals("! 0 200 200 236 1\r\n"
				+ "TEXT 7 0 4 26 ACTA A-1 Grave\r\n"
				+ "TEXT 7 0 4 51 Inspector: Perez\r\n"
				+ "TEXT 7 0 4 76 Pagada\r\nLINE 76 88 86 99 2\r\nLINE 86 99 96 78 2\r\n"
				+ "TEXT 7 0 4 101 - Luces\r\nLINE 88 113 98 124 2\r\nLINE 98 124 108 103 2\r\n"
				+ "TEXT 7 0 4 126 - Frenos\r\nLINE 100 128 120 149 2\r\nLINE 100 149 120 128 2\r\n"
				+ "TEXT 7 0 4 151 \r\n"
				+ "TEXT 7 1 4 176 Fin 7\r\n"
				+ "FORM\r\nPRINT\r\n", leerImpresora(adapter, "PRINT\r\n"));
	}
}
