package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.print.PrintTestSupport.buscar;
import static ar.com.branonix.core.print.PrintTestSupport.limpiarCacheFileProvider;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.abrir;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.catalogo;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.actas.ui.DkActasConstantes;
import ar.com.branonix.actas.ui.FormCoreLoginActas;
import ar.com.branonix.actas.ui.FormSincronizacionActas;
import ar.com.branonix.core.R;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.util.Version;
import ar.com.telvoro.main.DBAdapter;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main menu → Acerca de / Ayuda, the hidden environment screen, and leaving with the EXIT flag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class FormConfigEntornoTest {

	interface Paso {
		void run() throws Exception;
	}

	/** Runs a step that ends in System.exit(0), stopping the exit so the test can look at what it left. */
	private static void hastaSalir(Paso paso) throws Exception {
		SecurityManager previo = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkPermission(Permission p, Object c) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			paso.run();
			fail("no llamo a System.exit");
		} catch (Throwable t) {
			while (!(t instanceof SecurityException) && t.getCause() != null)
				t = t.getCause();
			assertEquals("exit 0", t.getMessage());
		} finally {
			System.setSecurityManager(previo);
		}
	}

	private static GuardaConfiguracion config() {
		return new GuardaConfiguracion(DkActasConstantes.PACK);
	}

	@Before
	public void catalogoCargado() throws Exception {
		catalogo();
		limpiarCacheFileProvider();
	}

	/** Leaves no FileProvider roots of this test to the next one. */
	@After
	public void sinRaicesDelFileProvider() throws Exception {
		limpiarCacheFileProvider();
	}

	@Test
	public void acercaDeMuestraLaVersionEnviaLaBaseYZorvakAbreElEntorno() throws Exception {
		LoginDataManager.getInstance().guardarCredencialesEnDB(new CredencialesBO("usuario", "clave", "empresa", "dkactas"));
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		((android.view.View) buscar(menu.getWindow().getDecorView(), TextView.class, "Acerca de...").getParent()).performClick();
		FormAcercaDe acerca = siguiente(menu, FormAcercaDe.class);
		assertEquals("Versión 2.5.2.5", ((TextView) acerca.findViewById(R.id.tvappversion)).getText().toString());

		shadowOf(acerca).clickMenuItem(R.id.action_email);
		Intent selector = null;
		for (int i = 0; i < 200 && selector == null; i++) {
			Thread.sleep(50);
			selector = shadowOf(acerca).getNextStartedActivity();
		}
		Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
		assertEquals("soporte@empresa.example", envio.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> adjuntos = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, adjuntos.size());
		assertEquals("ar.com.fileprovider", adjuntos.get(0).getAuthority());

		for (char c : "zorvak".toCharArray())
			acerca.onKeyUp(KeyEvent.KEYCODE_A + (c - 'a'),
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A + (c - 'a')));
		siguiente(acerca, FormConfigEntorno.class);
	}

	@Test
	public void ayudaAbreElNavegadorEnLaPaginaDeAyuda() throws Exception {
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		((android.view.View) buscar(menu.getWindow().getDecorView(), TextView.class, "Ayuda").getParent()).performClick();
		DkNavegador nav = siguiente(menu, DkNavegador.class);
		WebView web = (WebView) shadowOf(nav).getContentView();
		assertEquals(Version.getUrlAyuda(), shadowOf(web).getLastLoadedUrl());
		assertTrue(Version.getUrlAyuda().endsWith("ayuda/ayuda_ClaroForms.html"));

		// The login's terms link opens it on the terms page.
		FormCoreLoginActas login = abrir(FormCoreLoginActas.class, new Intent());
		login.findViewById(R.id.btn_terminosycondiciones).performClick();
		DkNavegador terminos = siguiente(login, DkNavegador.class);
		assertEquals(Version.getUrlTerminos(), shadowOf((WebView) shadowOf(terminos).getContentView()).getLastLoadedUrl());
	}

	@Test
	public void copiaYEnviaLasBasesDeDatos() throws Exception {
		LoginDataManager.getInstance().guardarCredencialesEnDB(new CredencialesBO("usuario", "clave", "empresa", "dkactas"));
		DBAdapter.getInstance().getDataBase();
		FormConfigEntorno entorno = abrir(FormConfigEntorno.class, new Intent());
		entorno.findViewById(R.id.btn_copiardb).performClick();
		File sd = Environment.getExternalStorageDirectory();
		assertTrue(new File(sd, DkActasConstantes.DATABASE_NAME + ".txt").length() > 0);
		assertTrue(new File(sd, DBAdapter.DATABASE_NAME + ".txt").length() > 0);

		((EditText) entorno.findViewById(R.id.edt_senddb_email)).setText("yo@empresa.example");
		entorno.findViewById(R.id.send_db_btn).performClick();
		Intent envio = shadowOf(entorno).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
		assertEquals("yo@empresa.example", envio.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		ArrayList<Uri> adjuntos = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("content://ar.com.fileprovider/external/" + DkActasConstantes.DATABASE_NAME + ".txt",
				adjuntos.get(0).toString());
		assertEquals(3, adjuntos.size());
	}

	@Test
	public void cambiarEntornoDesdeElLoginBorraLosDatosSaleYElProximoInicioLoUsa() throws Exception {
		FormCoreLoginActas login = abrir(FormCoreLoginActas.class, new Intent().putExtra("modo", 0));
		((EditText) login.findViewById(R.id.edt_username)).setText("DK");
		((EditText) login.findViewById(R.id.edt_pass)).setText("changeme");
		((EditText) login.findViewById(R.id.edt_empresa)).setText("empresa");
		((android.widget.CheckBox) login.findViewById(R.id.ckb_terminos)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		Intent abrirEntorno = null;
		for (int i = 0; i < 100 && abrirEntorno == null; i++) {
			Thread.sleep(50);
			FormsPrueba.idle();
			abrirEntorno = shadowOf(login).getNextStartedActivity();
		}
		final FormConfigEntorno entorno = abrir(FormConfigEntorno.class, abrirEntorno);

		((RadioButton) entorno.findViewById(R.id.rbmanual)).setChecked(true);
		assertTrue(entorno.findViewById(R.id.edt_urlmanual).isEnabled());
		((EditText) entorno.findViewById(R.id.edt_urlmanual)).setText("http://127.0.0.1:8080/");
		entorno.findViewById(R.id.change_env_btn).performClick();
		final AlertDialog confirmar = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String urlAntes = Version.getUrllocal(), webAntes = Version.getUrl_weblocal(), entornoAntes = Version.getEntornolocal();
		try {
			hastaSalir(() -> {
				confirmar.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				FormsPrueba.idle();
			});
			assertEquals(Version.ENTORNO_CONF_MANUAL, config().getEntorno());
			assertEquals("1", config().getValue("EXIT"));
			assertFalse(config().estaConfigurada());
			assertFalse(RuntimeEnvironment.getApplication().getDatabasePath(DkActasConstantes.DATABASE_NAME).exists());
			assertTrue(entorno.isFinishing());
			assertTrue(shadowOf(entorno).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

			// Next start: the application reads the stored environment back into Version.
			Version.setUrllocal(Version.getURLProduccion());
			RuntimeEnvironment.getApplication().onCreate();
			assertEquals("http://127.0.0.1:8080/mserver.services/", Version.getUrllocal());
		} finally {
			Version.setUrllocal(urlAntes);
			Version.setUrl_weblocal(webAntes);
			Version.setEntornolocal(entornoAntes);
		}
	}

	@Test
	public void alVolverAlMenuConLaMarcaExitLaApagaYSale() throws Exception {
		final ActivityController<ActasMainScreen> menu = Robolectric.buildActivity(ActasMainScreen.class).setup();
		config().addNewValue("EXIT", "1");
		menu.pause().stop();
		hastaSalir(() -> menu.restart());
		assertEquals("0", config().getValue("EXIT"));
	}

	@Test
	public void conLaBaseVaciaSincronizarAbreLaSincronizacionSinSalir() throws Exception {
		LoginDataManager.getInstance().guardarCredencialesEnDB(new CredencialesBO("usuario", "clave", "empresa", "dkactas"));
		FormsPrueba.base().delete("XENTI", null, null);
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// hastaSalir fails when the step does not call System.exit
		AssertionError sinSalida = assertThrows(AssertionError.class, () -> hastaSalir(() -> {
			dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			FormsPrueba.idle();
		}));
		assertTrue(sinSalida.getMessage(), sinSalida.getMessage().contains("no llamo a System.exit"));
		Intent sync = shadowOf(menu).getNextStartedActivity();
		assertEquals(FormSincronizacionActas.class.getName(), sync.getComponent().getClassName());
		assertEquals(0, sync.getIntExtra("modo", -1));
	}
}
