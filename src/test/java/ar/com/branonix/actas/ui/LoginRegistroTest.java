package ar.com.branonix.actas.ui;

import static ar.com.branonix.actas.ui.LoginPrueba.esperar;
import static ar.com.branonix.actas.ui.LoginPrueba.server;
import static ar.com.branonix.actas.ui.LoginPrueba.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.R;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.sync.ConfigDataManager;
import ar.com.branonix.core.db.sync.DateSynManager;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.ui.custom.screen.VerificarLineaActivity;

/** Login and registration jobs from the app's start, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoginPrueba.App.class)
public class LoginRegistroTest {

	@BeforeClass
	public static void servidor() throws Exception {
		LoginPrueba.iniciarServidor();
	}

	@AfterClass
	public static void parar() {
		server.stop();
	}

	/** The app's start (launcher after the splash): the screen it opens. */
	private static Intent iniciar() throws Exception {
		return siguiente(Robolectric.buildActivity(DkActas.class).setup().get());
	}

	private VerificarLineaActivity abrirVerificarLinea() throws Exception {
		Intent i = iniciar();
		assertEquals(VerificarLineaActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(VerificarLineaActivity.class, i).setup().get();
	}

	private void verificar(VerificarLineaActivity a, String linea) {
		((EditText) a.findViewById(R.id.edt_nrolinea)).setText(linea);
		((CheckBox) a.findViewById(R.id.ckb_terminos)).setChecked(true);
		a.findViewById(R.id.btn_verificarlinea).performClick();
	}

	private static void esperarVisible(final View v) throws Exception {
		esperar(new Callable<Boolean>() {
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	@Test
	public void registroPorLineaLlegaALaPrimeraSincronizacion() throws Exception {
		VerificarLineaActivity a = abrirVerificarLinea();
		verificar(a, "1144445555");
		Intent i = siguiente(a);
		assertEquals(FormSincronizacionActas.class.getName(), i.getComponent().getClassName());

		CredencialesBO c = LoginDataManager.getInstance().getCredencialesFromDB();
		assertEquals("1144445555", c.getUsuario());
		assertEquals("claro", c.getEmpresa());
		assertNotNull(server.usuarioDeToken(c.getUsertoken()));
		assertTrue(new String(Files.readAllBytes(new File(server.dataDir(), "usuarios.txt").toPath()))
				.contains("1144445555;1144445555;claro;dkactas"));
	}

	@Test
	public void registroPorLineaErrores() throws Exception {
		VerificarLineaActivity a = abrirVerificarLinea();
		TextView error = (TextView) a.findViewById(R.id.tv_devname_error);

		// too short for ValidationUtil: its message on the field, nothing sent
		verificar(a, "12ab");
		assertEquals("549##########", ((EditText) a.findViewById(R.id.edt_nrolinea)).getError().toString());

		// a line already registered (stubs/data): the server's 680, through AuthenticationError
		verificar(a, "1133334444");
		esperarVisible(error);
		assertTrue(error.getText().toString(), error.getText().toString().contains(a.getString(R.string.s_error_user_exist)));

		// server unreachable: the connection error is shown
		ServerSocket libre = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		libre.close();
		LoginPrueba.apuntarA(libre.getLocalPort());
		error.setVisibility(View.GONE);
		verificar(a, "1166667777");
		esperarVisible(error);
		assertTrue(error.getText().toString(), error.getText().toString().contains("HTTP ERROR"));
	}

	@Test
	public void loginAutomaticoEnElInicioSiguiente() throws Exception {
		iniciar();
		// credentials stored by an earlier login, then the next start
		LoginDataManager.getInstance().guardarCredencialesEnDB(new CredencialesBO("demo", "demo1234", "empresa1", "dkactas"));
		Intent i = iniciar();
		assertEquals(FormSincronizacionActas.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("modo", -1));
		assertEquals("demo", server.usuarioDeToken(LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken()));

		// once synced, the next start opens the main menu
		new DateSynManager().guardarFechaSyncStructureEnDB("2024-05-02 10:00:00");
		i = iniciar();
		assertEquals(ActasMainScreen.class.getName(), i.getComponent().getClassName());
	}

	/** An installed app: configured (wizard over) and synced once. */
	private static void appConfigurada() throws Exception {
		iniciar();
		new GuardaConfiguracion("dkactas").setConfiguracion(true);
		DkCoreContext.getInstance().updateValueInContext("WIZARDMODE", Boolean.FALSE);
		new DateSynManager().guardarFechaSyncStructureEnDB("2024-05-02 10:00:00");
	}

	private FormCoreLoginActas abrirCredencialesDesdeAjustes() throws Exception {
		Intent ajustes = new Intent().putExtra("titulo", "Ajustes");
		MenuAjustesScreen menu = Robolectric.buildActivity(MenuAjustesScreen.class, ajustes).setup().get();
		ViewGroup filas = (ViewGroup) ((ViewGroup) menu.findViewById(R.id.container_navigation)).getChildAt(0);
		for (int n = 0; n < filas.getChildCount(); n++) {
			View fila = filas.getChildAt(n);
			if (menu.getString(R.string.menu_credenciales).equals(((TextView) fila.findViewById(R.id.txv_titlemenu)).getText().toString())) {
				fila.performClick();
			}
		}
		Intent i = siguiente(menu);
		assertEquals(1, i.getIntExtra("modo", -1));
		return Robolectric.buildActivity(FormCoreLoginActas.class, i).setup().get();
	}

	private void login(FormCoreLoginActas a, String usuario, String clave, String empresa) {
		((EditText) a.findViewById(R.id.edt_username)).setText(usuario);
		((EditText) a.findViewById(R.id.edt_pass)).setText(clave);
		((EditText) a.findViewById(R.id.edt_empresa)).setText(empresa);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void loginDesdeAjustesCredenciales() throws Exception {
		appConfigurada();
		FormCoreLoginActas a = abrirCredencialesDesdeAjustes();
		((CheckBox) a.findViewById(R.id.chk_guardarCredenciales)).setChecked(true);
		// typed as stored on the server (usuarios.txt); the app sends it lowercased
		login(a, "Demo", "Demo1234", "Empresa1");
		Intent i = siguiente(a);
		assertEquals(ActasMainScreen.class.getName(), i.getComponent().getClassName());
		CredencialesBO c = LoginDataManager.getInstance().getCredencialesFromDB();
		assertEquals("demo", c.getUsuario());
		assertEquals("empresa1", c.getEmpresa());
		assertEquals("demo", server.usuarioDeToken(c.getUsertoken()));
	}

	@Test
	public void loginErrores() throws Exception {
		appConfigurada();
		FormCoreLoginActas a = abrirCredencialesDesdeAjustes();
		TextView error = (TextView) a.findViewById(R.id.tv_login_error);

		login(a, "demo", "otra", "empresa1");
		esperarVisible(error);
		assertEquals("Login: Password " + a.getString(R.string.s_error_password_incorrecta), error.getText().toString());

		error.setVisibility(View.GONE);
		login(a, "demo", "", "empresa1");
		esperarVisible(error);
		assertEquals("Login: " + a.getString(R.string.s_error_campos_requeridos), error.getText().toString());
		assertNull(LoginDataManager.getInstance().getCredencialesFromDB());
	}

	@Test
	public void autoregistroYAsistente() throws Exception {
		iniciar();
		FormRegistrar r = Robolectric.buildActivity(FormRegistrar.class).setup().get();
		TextView error = (TextView) r.findViewById(R.id.tv_login_error);
		((EditText) r.findViewById(R.id.edt_username)).setText("nuevo");
		((EditText) r.findViewById(R.id.edt_pw)).setText("clave123");
		((EditText) r.findViewById(R.id.edt_confirm_pw)).setText("clave124");
		((EditText) r.findViewById(R.id.edt_domain)).setText("claro");
		((EditText) r.findViewById(R.id.edt_email)).setText("nuevo@claro.example");
		r.findViewById(R.id.login_btn).performClick();
		esperarVisible(error);
		assertEquals(r.getString(R.string.s_msg_newuser_passdistintas), error.getText().toString());

		((EditText) r.findViewById(R.id.edt_confirm_pw)).setText("clave123");
		r.findViewById(R.id.login_btn).performClick();
		Intent i = siguiente(r);
		assertEquals(FormWizardStart.class.getName(), i.getComponent().getClassName());
		assertEquals("nuevo", server.usuarioDeToken(LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken()));

		FormWizardStart inicio = Robolectric.buildActivity(FormWizardStart.class, i).setup().get();
		inicio.findViewById(R.id.btn_continuar).performClick();
		FormWizardSemic semic = Robolectric.buildActivity(FormWizardSemic.class, siguiente(inicio)).setup().get();
		((EditText) semic.findViewById(R.id.edt_wizard_idactas)).setText("150");
		((EditText) semic.findViewById(R.id.edt_wizard_ptovta)).setText("7");
		((EditText) semic.findViewById(R.id.edt_wizard_depuradias)).setText("5");
		semic.findViewById(R.id.btn_continuar).performClick();
		i = siguiente(semic);
		assertEquals(FormImpresoraActas.class.getName(), i.getComponent().getClassName());
		assertEquals(150, Integer.parseInt(new DkSemiconstManager().getValorDeSemiconstante(DkActasConstantes.DKSEMIC_IDACTA, false)));
		assertEquals(7, Integer.parseInt(new DkSemiconstManager().getValorDeSemiconstante(DkActasConstantes.DKSEMIC_PTOVTA, false)));
		assertEquals("5", new ConfigDataManager().getDiasDepurarFromDB());

		FormImpresoraActas impresora = Robolectric.buildActivity(FormImpresoraActas.class, i).setup().get();
		impresora.findViewById(R.id.i_btn_continuar).performClick();
		i = siguiente(impresora);
		assertEquals(FormSincronizacionActas.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("modo", -1));
	}

	@Test
	public void autoregistroConEspacioYSimbolos() throws Exception {
		iniciar();
		FormRegistrar r = Robolectric.buildActivity(FormRegistrar.class).setup().get();
		((EditText) r.findViewById(R.id.edt_username)).setText("espacio");
		((EditText) r.findViewById(R.id.edt_pw)).setText("mi clave&1");
		((EditText) r.findViewById(R.id.edt_confirm_pw)).setText("mi clave&1");
		((EditText) r.findViewById(R.id.edt_domain)).setText("claro");
		((EditText) r.findViewById(R.id.edt_email)).setText("a+b@claro.example");
		r.findViewById(R.id.login_btn).performClick();
		// the server stores the exact password and email, and the login after the registration works
		Intent i = siguiente(r);
		assertTrue(new String(Files.readAllBytes(new File(server.dataDir(), "usuarios.txt").toPath()))
				.contains("espacio;mi clave&1;claro;dkactas;a+b@claro.example;S;"));
		assertEquals(FormWizardStart.class.getName(), i.getComponent().getClassName());
		assertEquals("espacio", server.usuarioDeToken(LoginDataManager.getInstance().getCredencialesFromDB().getUsertoken()));
	}
}
