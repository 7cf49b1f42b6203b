package ar.com.branonix.core.print;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the settings and printing tests (not a test itself). */
public final class PrintTestSupport {

	public static final String MAC = "00:11:22:33:44:55";

	private PrintTestSupport() {
	}

	/**
	 * Robolectric keeps the app's singletons between tests: point them at this test's application,
	 * Bluetooth adapter (on) and a fresh database holding the base tables.
	 */
	public static BluetoothAdapter prepararApp() throws Exception {
		DkCoreContext ctx = DkCoreContext.getInstance();
		ctx.updateValueInContext("APP_CONTEXT", RuntimeEnvironment.getApplication());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ctx.updateValueInContext("BLUETOOTH_ADAPTER", adapter);
		shadowOf(adapter).setEnabled(true);
		Field f = DBManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		EntitiesBaseManager ebm = new EntitiesBaseManager();
		for (String t : new String[] {"DKSEMIC", "DKAPPCONFIG", "ESTRUCTURA", "PERSPECTIVE", "TABRELA", "XENTI"})
			ebm.crearTablaBase(t, null);
		return adapter;
	}

	public static void semic(String name, String caption, String valor, boolean readonly) {
		SemiConsBO s = new SemiConsBO();
		s.setName(name);
		s.setCaption(caption);
		s.setDtype("S");
		s.setFormat("");
		s.setValor(valor);
		s.setReadonly(readonly);
		new DkSemiconstManager().saveSemicons(s);
	}

	/**
	 * Reads what the app writes to the printer's RFCOMM socket until {@code fin} arrives (the
	 * printer thread keeps the socket open for 5 s after writing).
	 */
	public static String leerImpresora(BluetoothAdapter adapter, String fin) throws Exception {
		BluetoothSocket socket = adapter.getRemoteDevice(MAC)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		InputStream in = shadowOf(socket).getOutputStreamSink();
		StringBuilder sb = new StringBuilder();
		long limite = System.currentTimeMillis() + 30000;
		while (!sb.toString().endsWith(fin) && System.currentTimeMillis() < limite) {
			if (in.available() > 0) {
				byte[] buf = new byte[in.available()];
				int n = in.read(buf);
				sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
			} else {
				Thread.sleep(20);
			}
		}
		return sb.toString();
	}

	/** Clicks the row of an AbstractListMenuScreen whose title is {@code texto}. */
	public static void pulsarOpcion(android.app.Activity menu, String texto) {
		ScrollView sv = (ScrollView) menu.findViewById(R.id.container_navigation);
		ViewGroup filas = (ViewGroup) sv.getChildAt(0);
		for (int i = 0; i < filas.getChildCount(); i++) {
			View fila = filas.getChildAt(i);
			TextView t = (TextView) fila.findViewById(R.id.txv_titlemenu);
			if (t != null && texto.contentEquals(t.getText())) {
				fila.performClick();
				return;
			}
		}
		throw new AssertionError("no hay opcion " + texto);
	}

	/** First view of the given class (and text, when not null) under {@code v}. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T buscar(View v, Class<T> tipo, String texto) {
		if (tipo.isInstance(v) && (texto == null || (v instanceof TextView && texto.contentEquals(((TextView) v).getText()))))
			return (T) v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T r = buscar(g.getChildAt(i), tipo, texto);
				if (r != null)
					return r;
			}
		}
		return null;
	}
}
