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
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Shared set-up of the settings and printing tests (not a test itself). */
public final class PrintTestSupport {

	public static final String MAC = "00:11:22:33:44:55";

	private PrintTestSupport() {
	}

	/**
	 * Run under {@code @Config(application = FormsPrueba.App.class)}, which clears the app's
	 * singletons: turns the test's Bluetooth adapter on and adds the base tables.
	 */
	public static BluetoothAdapter prepararApp() throws Exception {
		BluetoothAdapter adapter = (BluetoothAdapter) DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER");
		shadowOf(adapter).setEnabled(true);
		new EntitiesBaseManager().crearTablasBase();
		return adapter;
	}

	/**
	 * The support library's FileProvider keeps the roots of the first context it saw in a static
	 * map; each test has new storage directories.
	 */
	public static void limpiarCacheFileProvider() throws Exception {
		java.lang.reflect.Field f = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((java.util.Map<?, ?>) f.get(null)).clear();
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
