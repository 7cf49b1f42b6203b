package ar.com.branonix.core.controlacceso;

import static ar.com.branonix.core.db.sync.SyncPrueba.esperar;
import static ar.com.branonix.core.db.sync.SyncPrueba.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import ar.com.R;
import ar.com.branonix.core.controlacceso.ui.ActivityFormControlAcceso;
import ar.com.branonix.core.db.sync.SyncManager;
import ar.com.branonix.core.db.sync.SyncPrueba;
import ar.com.branonix.core.notificaciones.NotificacionesPrueba;
import ar.com.branonix.core.notificaciones.ui.NotificacionesPerfilActivity;
import ar.com.branonix.core.ui.custom.screen.DeKaBrowserFilter;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import stubserver.Server;

/** The profile page (data, contact QR, last access) and the access control. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificacionesPrueba.App.class)
public class PerfilControlAccesoTest {

	private Server server;
	private NotificacionesPerfilActivity activity;

	@Before
	public void setUp() throws Exception {
		// the served catalogue has the profile (PERFILRRHH, with demo's row) and CONTROLACCESO
		server = SyncPrueba.servidor();
		SyncPrueba.conectar(server);
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		esperar(() -> "Ana Perez".equals(leer("SELECT NOMBRE FROM PERFILRRHH")));
		FormsPrueba.semiconstante("RS_ACCESO_MSG", "Ingreso registrado 08:00");

		activity = Robolectric.buildActivity(NotificacionesPerfilActivity.class).setup().get();
		((ViewPager) activity.findViewById(R.id.vp_notificaciones_perfil)).setCurrentItem(1);
		esperar(() -> "Ana Perez".equals(texto(R.id.txv_nombre)));
	}

	@After
	public void tearDown() throws Exception {
		NotificacionesPrueba.terminar(server);
	}

	@Test
	public void perfilMuestraDatosCodigoQRYUltimoAcceso() throws Exception {
		assertEquals("Analista", texto(R.id.txv_cargo));
		assertEquals("demo@empresa1.example", texto(R.id.txv_email));
		TextView acceso = activity.findViewById(R.id.txv_acceso);
		assertEquals(View.VISIBLE, acceso.getVisibility());
		assertEquals("Ingreso registrado 08:00", acceso.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.bg_layout_ingreso), ((ColorDrawable) acceso.getBackground()).getColor());

		Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img_cod)).getDrawable()).getBitmap();
		int[] pixeles = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixeles, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String contenido = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixeles))),
				Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
		assertTrue(contenido, contenido.startsWith("MECARD:N:Ana Perez;ORG:empresa1;TITLE:Analista;TEL:1155550000;"));

		// the profile menu edits the user's own record
		shadowOf(activity).clickMenuItem(R.id.edit_perfil);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(DekaForm.class.getName(), i.getComponent().getClassName());
		assertEquals("PERFILRRHH", i.getStringExtra("entidad"));
		assertEquals("demo", i.getStringExtra("id"));
	}

	@Test
	public void ingresoGuardaYSubeElRegistro() throws Exception {
		activity.findViewById(R.id.btn_acceso).performClick();
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityFormControlAcceso.class.getName(), i.getComponent().getClassName());
		ActivityFormControlAcceso form = FormsPrueba.abrir(ActivityFormControlAcceso.class, i);
		form.findViewById(R.id.btn_ingreso).performClick();
		esperar(() -> form.isFinishing());
		assertEquals("ING", valor("SELECT XQR FROM CONTROLACCESO"));
		esperar(() -> "2".equals(leer("SELECT XSTATUS FROM CONTROLACCESO")));

		// Licencias opens its browser; a user with usarQR goes through the QR form
		activity.findViewById(R.id.btn_liciencias).performClick();
		i = shadowOf(activity).getNextStartedActivity();
		assertEquals(DeKaBrowserFilter.class.getName(), i.getComponent().getClassName());
		assertEquals("LICENCIAS", i.getStringExtra("entidad"));
		SessionManager.getInstance().getUsuario().setUsarQR(true);
		activity.findViewById(R.id.btn_acceso).performClick();
		i = shadowOf(activity).getNextStartedActivity();
		assertEquals(DekaForm.class.getName(), i.getComponent().getClassName());
		assertEquals("CONTROLACCESO", i.getStringExtra("entidad"));
	}

	/** The value, or null while the sync has not made the table yet. */
	private static String leer(String sql) {
		try {
			return valor(sql);
		} catch (Exception e) {
			return null;
		}
	}

	private String texto(int id) {
		TextView t = activity.findViewById(id);
		return t == null ? null : t.getText().toString();
	}
}
