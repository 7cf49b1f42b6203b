package ar.com.branonix.core.config;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ar.com.branonix.core.R;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import ar.com.branonix.core.util.Version;

/** The environment chosen on FormConfigEntorno is applied now and at every later start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class GuardaConfiguracionTest {

	@Test
	public void entornoElegidoSeAplicaYSeRecuerdaAlIniciar() {
		Context ctx = RuntimeEnvironment.getApplication();
		GuardaConfiguracion gc = new GuardaConfiguracion("dkactas");

		gc.cambiarEntorno(Version.ENTORNO_TEST, null);
		assertEquals(ctx.getString(R.string.core_version_url_test), Version.getUrllocal());
		assertEquals(ctx.getString(R.string.core_version_urlweb_test), Version.getUrl_weblocal());

		gc.cambiarEntorno(Version.ENTORNO_CONF_MANUAL, "http://127.0.0.1:8181/");
		assertEquals("http://127.0.0.1:8181/mserver.services/", Version.getUrllocal());
		assertEquals("http://127.0.0.1:8181/", Version.getUrl_weblocal());

		// next start: Version begins with the build's production URLs, the start re-applies the setting
		Version.setUrllocal(Version.getURLProduccion());
		Version.setUrl_weblocal(Version.getURLWEBProduccion());
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals("http://127.0.0.1:8181/mserver.services/", Version.getUrllocal());
		assertEquals(Version.ENTORNO_CONF_MANUAL, new GuardaConfiguracion("dkactas").getEntorno());

		gc.cambiarEntorno(Version.ENTORNO_PRODUCCION, null);
		assertEquals(ctx.getString(R.string.core_version_url_produccion), Version.getUrllocal());
	}
}
