package ar.com.branonix.core.print;

import static ar.com.branonix.core.print.PrintTestSupport.MAC;
import static ar.com.branonix.core.print.PrintTestSupport.leerImpresora;
import static ar.com.branonix.core.print.PrintTestSupport.prepararApp;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;

import ar.com.branonix.core.ui.custom.screen.FormsPrueba;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Printer rules: Citizen plain text and the errors reported back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class PrinterManagerTest {

	private final Vector<String> respuestas = new Vector<String>();

	private final I_Printer cliente = new I_Printer() {
		public void printerResponse(String respuesta) {
			respuestas.add(respuesta);
		}
	};

	private static Hashtable<String, String> datos() {
		Hashtable<String, String> d = new Hashtable<String, String>();
		d.put("campo1", " TEST");
		return d;
	}

	@Test
	public void citizenImprimeTextoPlanoDeLaCabecera() throws Exception {
		BluetoothAdapter adapter = prepararApp();
		new PrinterManager().print(cliente, "Citizen_cmp", MAC, null, datos());
		assertEquals("IMPRESION DE PRUEBA\r\nResultado: TEST\r\n\r\n", leerImpresora(adapter, "TEST\r\n\r\n"));
		assertEquals(0, respuestas.size());
	}

	@Test
	public void erroresDePlantillaDatosYModelo() throws Exception {
		prepararApp();
		PrinterManager pm = new PrinterManager();
		pm.print(cliente, "Zebra", MAC, "SINPLANTILLA", datos());
		pm.print(cliente, "Citizen_cmp", MAC, "SINPLANTILLA", datos());
		pm.print(cliente, "Zebra", MAC, null, new Hashtable<String, String>());
		pm.print(cliente, "Epson", MAC, null, datos());
		assertEquals("[error.printer.missing_template, error.printer.missing_template, "
				+ "error.printer.no_data, error.printer.not_supported]", respuestas.toString());
	}
}
