package ar.com.branonix.actas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.telvoro.service.TrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BOOT_COMPLETED reaches both manifest receivers: tracking starts twice and the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiversTest {

	@Test
	public void alArrancarElTelefonoIniciaElTrackingYLaPantallaPrincipal() {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null)
			; // services started by the application itself
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		for (int i = 0; i < 2; i++)
			assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
		Intent pantalla = shadowOf(app).getNextStartedActivity();
		assertEquals(ActasMainScreen.class.getName(), pantalla.getComponent().getClassName());
		assertTrue((pantalla.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
