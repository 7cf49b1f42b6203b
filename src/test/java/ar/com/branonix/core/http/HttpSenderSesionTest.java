package ar.com.branonix.core.http;

import static ar.com.branonix.actas.ui.LoginPrueba.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.branonix.actas.ui.DkActas;
import ar.com.branonix.actas.ui.LoginPrueba;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.manager.LoginManager;

/** A call answered 650 SESSION NOT FOUND logs in again and is repeated once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginPrueba.App.class)
public class HttpSenderSesionTest {

	@BeforeClass
	public static void servidor() throws Exception {
		LoginPrueba.iniciarServidor();
	}

	@AfterClass
	public static void parar() {
		server.stop();
	}

	@Test
	public void sesionPerdidaSeRenuevaYLaLlamadaSeRepite() throws Exception {
		Robolectric.buildActivity(DkActas.class).setup();
		LoginManager.getInstance().login("demo", "demo1234", "empresa1", true);
		String anterior = LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken();
		assertEquals("demo", server.usuarioDeToken(anterior));

		server.cerrarSesiones();
		Resultado r = HttpSender.getInstance().directGetSyncronizationTablesList(anterior, "2001-01-01", true);
		assertEquals("600", r.getCode());
		String nuevo = LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken();
		assertNotEquals(anterior, nuevo);
		assertEquals("demo", server.usuarioDeToken(nuevo));
	}
}
