package ar.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ar.com.branonix.actas.ui.DkActas;
import ar.com.branonix.core.PermisosManagerActivity;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.ui.custom.screen.VerificarLineaActivity;

/** The app's start from a fresh install, as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class FormsStartTest {

	@Test
	public void instalacionNuevaLlegaAlRegistroDeLineaConLaBaseInicializada() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PermisosManagerActivity.PERMISOS);

		Forms splash = Robolectric.buildActivity(Forms.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 80 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash opens DkActas", next);
		assertEquals(DkActas.class.getName(), next.getComponent().getClassName());

		DkActas launcher = Robolectric.buildActivity(DkActas.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		Intent registro = shadowOf(launcher).getNextStartedActivity();
		assertEquals(VerificarLineaActivity.class.getName(), registro.getComponent().getClassName());

		SQLiteDatabase db = DBManager.getInstance().getDataBaseReadOnly();
		for (String tabla : new String[] {"CREDENCIALES", "ESTRUCTURA", "PERSPECTIVE", "DKLOGSYNC", "DKSEMIC", "DKAPPCONFIG"}) {
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] {tabla});
			assertTrue("tabla " + tabla, c.moveToFirst());
			c.close();
		}
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM DKAPPCONFIG WHERE NAME=?", new String[] {"SERVERTOMOBILE"});
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		c = db.rawQuery("SELECT COUNT(*) FROM DKSEMIC", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();
	}
}
