package ar.com.branonix.core.tracking;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.screen.CatalogoDePrueba;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;

/** Location fields and the gps formula functions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class PosicionEnFormularioTest {

	@Before
	public void catalogoCargado() throws Exception {
		catalogo();
		CatalogoDePrueba.entidad("VISITA", new String[] { "NOMBRE", "S" }, new String[] { "XGPSLAT", "S" },
				new String[] { "XGPSLON", "S" }, new String[] { "XGPSALT", "S" }, new String[] { "XGPSCELLID", "S" },
				new String[] { "LATINICIAL", "S", "", "=getgpslat()" });
	}

	@Test
	public void lecturaManualLlenaLosCamposYLaFormula() throws Exception {
		semiconstante("GPS_TIPO_LECTURA", "2");
		DekaForm form = CatalogoDePrueba.nuevoDesdeElMenu("VISITA");
		boton(form, "Tomar lectura").performClick();

		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		esperar(() -> !gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-34.5);
		fix.setLongitude(-58.25);
		fix.setAltitude(25);
		fix.setTime(System.currentTimeMillis());
		gps.simulateLocation(fix);
		DkTextField lat = componente(form, DkTextField.class, "XGPSLAT");
		esperar(() -> !"".equals(lat.getDkValor()));
		assertEquals("-34,5", lat.getDkValor());
		assertEquals("-58,25", componente(form, DkTextField.class, "XGPSLON").getDkValor());

		boton(form, "Confirmar").performClick();
		idle();
		Map<String, String> visita = filas("VISITA", null).get(0);
		assertEquals("-34,5", visita.get("XGPSLAT"));
		assertEquals("25,0", visita.get("XGPSALT"));

		// a formula reads the same fix (the new form does not read the GPS itself)
		semiconstante("GPS_TIPO_LECTURA", "0");
		DekaForm otra = CatalogoDePrueba.nuevoDesdeElMenu("VISITA");
		assertEquals("-34.5", componente(otra, DkTextField.class, "LATINICIAL").getDkValor());
	}

	@Test
	public void sinProveedorDeUbicacionLaPosicionEsLaCelda() throws Exception {
		semiconstante("GPS_TIPO_LECTURA", "1");
		ShadowLocationManager gps = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		gps.removeProvider(LocationManager.GPS_PROVIDER);
		gps.removeProvider(LocationManager.NETWORK_PROVIDER);
		ShadowTelephonyManager telefono = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));
		GsmCellLocation celda = new GsmCellLocation();
		celda.setLacAndCid(30, 400);
		telefono.setCellLocation(celda);
		telefono.setNetworkOperator("72207");

		DekaForm form = CatalogoDePrueba.nuevoDesdeElMenu("VISITA");
		esperar(() -> LbsManager.getInstance().getUltimaPosition() != null
				&& LbsManager.getInstance().getUltimaPosition().getCellBO() != null);
		boton(form, "Confirmar").performClick();
		idle();
		Map<String, String> visita = filas("VISITA", null).get(0);
		assertEquals("07|722|30|400", visita.get("XGPSCELLID"));
		assertEquals("", visita.get("XGPSLAT"));
	}

	static void esperar(java.util.function.BooleanSupplier condicion) throws InterruptedException {
		for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
	}
}
