package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.print.PrintTestSupport.MAC;
import static ar.com.branonix.core.print.PrintTestSupport.buscar;
import static ar.com.branonix.core.print.PrintTestSupport.leerImpresora;
import static ar.com.branonix.core.print.PrintTestSupport.prepararApp;
import static ar.com.branonix.core.print.PrintTestSupport.pulsarOpcion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import ar.com.branonix.actas.ui.FormImpresoraActas;
import ar.com.branonix.actas.ui.MenuAjustesScreen;
import ar.com.branonix.core.R;
import ar.com.branonix.core.print.ActivityTempBluetooth;
import ar.com.branonix.core.print.PrinterManager;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Ajustes → Impresora: choosing, saving and testing the Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class FormImpresoraTest {

	private BluetoothAdapter adapter;

	@Before
	public void setUp() throws Exception {
		adapter = prepararApp();
	}

	private FormImpresoraActas abrirDesdeAjustes() {
		MenuAjustesScreen ajustes = Robolectric.buildActivity(MenuAjustesScreen.class,
				new Intent().putExtra("titulo", "Ajustes")).setup().get();
		pulsarOpcion(ajustes, "Impresora");
		Intent i = shadowOf(ajustes).getNextStartedActivity();
		assertEquals(FormImpresoraActas.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(FormImpresoraActas.class, i).setup().get();
	}

	private static String puerto(Activity a) {
		return ((EditText) a.findViewById(R.id.edt_puerto)).getText().toString();
	}

	private static void elegir(Activity a, String desc) {
		buscar(a.getWindow().getDecorView(), RadioButton.class, desc).performClick();
	}

	@Test
	public void eligeImpresoraEmparejadaYLaGuarda() {
		BluetoothDevice zebra = adapter.getRemoteDevice(MAC);
		shadowOf(zebra).setName("Zebra QL");
		shadowOf(adapter).setBondedDevices(Collections.singleton(zebra));

		FormImpresoraActas form = abrirDesdeAjustes();
		elegir(form, "Zebra (CPCL)");
		form.findViewById(R.id.i_btn_guardar).performClick();
		assertEquals("Debe buscar el puerto de la impresora antes de guardar", ShadowToast.getTextOfLatestToast());

		form.findViewById(R.id.i_btn_puerto).performClick();
		IntentForResult buscar = shadowOf(form).getNextStartedActivityForResult();
		BluetoothDeviceListActivity lista = Robolectric.buildActivity(BluetoothDeviceListActivity.class, buscar.intent).setup().get();
		ListView lv = (ListView) shadowOf(lista).getContentView();
		assertEquals("Zebra QL\n" + MAC, lv.getAdapter().getItem(0));
		shadowOf(lv).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
		shadowOf(form).receiveResult(buscar.intent, Activity.RESULT_OK, shadowOf(lista).getResultIntent());
		assertEquals("Zebra QL\n" + MAC, puerto(form));

		form.findViewById(R.id.i_btn_guardar).performClick();
		assertTrue(form.isFinishing());
		PrinterManager pm = new PrinterManager();
		assertEquals("Zebra", pm.getDefaultPrinter());
		assertEquals(MAC, pm.getDefaultPrinterPort());
		assertEquals("Zebra QL", pm.getDefaultPrinterName());

		// Reopened: leaving the stored printer and choosing it again restores "name\naddress",
		// so saving again does not crash.
		FormImpresoraActas otra = abrirDesdeAjustes();
		assertEquals("Zebra QL\n" + MAC, puerto(otra));
		elegir(otra, "Citizen CMP");
		assertEquals("", puerto(otra));
		elegir(otra, "Zebra (CPCL)");
		assertEquals("Zebra QL\n" + MAC, puerto(otra));
		otra.findViewById(R.id.i_btn_guardar).performClick();
		assertEquals(MAC, pm.getDefaultPrinterPort());

		// "Sin Impresora" clears the stored printer.
		FormImpresoraActas tercera = abrirDesdeAjustes();
		shadowOf(tercera).clickMenuItem(10);
		assertEquals("", pm.getDefaultPrinter());
		assertEquals("", pm.getDefaultPrinterPort());
	}

	@Test
	public void listaDeDispositivosCanceladaNoDevuelveDatos() {
		BluetoothDeviceListActivity lista = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
		lista.onBackPressed();
		assertTrue(lista.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lista).getResultCode());
		assertNull(shadowOf(lista).getResultIntent());
	}

	@Test
	public void imprimirTestEnZebraEnciendeBluetoothYEnviaCpcl() throws Exception {
		new PrinterManager().saveAsDefaultPrinter("Zebra", MAC, "Zebra QL");
		shadowOf(adapter).setEnabled(false);
		FormImpresoraActas form = abrirDesdeAjustes();
		form.findViewById(R.id.i_btn_test).performClick();

		// The printer thread (after any job still in its 5 s pause) finds the adapter off and asks
		// the system to turn it on.
		Intent pedido = null;
		for (int i = 0; i < 400 && pedido == null; i++) {
			Thread.sleep(50);
			pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(ActivityTempBluetooth.class.getName(), pedido.getComponent().getClassName());
		ActivityTempBluetooth temp = Robolectric.buildActivity(ActivityTempBluetooth.class, pedido).setup().get();
		IntentForResult habilitar = shadowOf(temp).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, habilitar.intent.getAction());
		shadowOf(adapter).setEnabled(true);
		shadowOf(temp).receiveResult(habilitar.intent, Activity.RESULT_OK, null);
		assertTrue(temp.isFinishing());

		assertEquals("! 0 200 200 106 1\r\n"
				+ "CENTER\r\n"
				+ "TEXT 7 0 4 26 IMPRESION DE PRUEBA\r\n"
				+ "TEXT 7 0 4 51 Resultado: TEST\r\n"
				+ "TEXT 7 0 4 76 \r\n"
				+ "LEFT\r\n"
				+ "FORM\r\nPRINT\r\n", leerImpresora(adapter, "PRINT\r\n"));
	}

	@Test
	public void imprimeUnActaEnviadaDesdeElNavegador() throws Exception {
		FormsPrueba.catalogo();
		FormsPrueba.semiconstante("USE_PRINTER", "true");
		new PrinterManager().saveAsDefaultPrinter("Zebra", MAC, "Zebra QL");
		FormsPrueba.fila("ACTA", "ID", "2", "NOMBRE", "Enviada Dos", "XSTATUS", "2", "XFECHA", "2026-01-02T10:00:00");
		FormsPrueba.fila("PERSPECTIVE", "UVALUE", "900", "XENTIDAD", "ACTA", "TYPE", "4", "DEFINITION",
				"<template><head><print font=\"7\" size=\"0\" text=\"ACTA {0}\"><field>NOMBRE</field></print></head></template>");

		DeKaBrowserFilter navegador = DeKaBrowserFilterTest.navegador("Actas");
		DeKaBrowserFilterTest.menuDeFila(navegador, "Enviada Dos", 17);
		assertEquals("! 0 200 200 56 1\r\nTEXT 7 0 4 26 ACTA Enviada Dos\r\nFORM\r\nPRINT\r\n",
				leerImpresora(adapter, "PRINT\r\n"));
	}
}
