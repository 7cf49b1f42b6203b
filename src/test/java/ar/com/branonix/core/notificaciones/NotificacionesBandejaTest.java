package ar.com.branonix.core.notificaciones;

import static ar.com.branonix.core.notificaciones.NotificacionesPrueba.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ar.com.R;
import ar.com.branonix.core.notificaciones.ui.NotificacionesListaFragment;
import ar.com.branonix.core.notificaciones.ui.NotificacionesPerfilActivity;
import stubserver.Server;

/** The inbox (list, pull-to-refresh, drawer by category, swipe to delete/undo and to unread). */
@RunWith(RobolectricTestRunner.class)
@Config(application = NotificacionesPrueba.App.class)
public class NotificacionesBandejaTest {

	private Server server;
	private NotificacionesPerfilActivity activity;
	private RecyclerView lista;

	@Before
	public void setUp() throws Exception {
		server = servidor("[" + notificacion("N1", "1", 30, null) + "]");
		conectar(server);
	}

	@After
	public void tearDown() throws Exception {
		terminar(server);
	}

	@Test
	public void bandeja() throws Exception {
		NotificacionesSync.getInstance().sincronizarDatos();
		esperar(() -> manager().getNotificacion("N1", true) != null);

		activity = Robolectric.buildActivity(NotificacionesPerfilActivity.class).setup().get();
		lista = activity.findViewById(R.id.my_recycler_view);
		esperar(() -> lista.getAdapter().getItemCount() == 1);

		// pull-to-refresh brings the new one, on top
		notificaciones(server.dataDir(), "[" + notificacion("N1", "1", 30, null) + "," + notificacion("N2", "2", 2, null) + "]");
		SwipeRefreshLayout swipe = activity.findViewById(R.id.notificacionSwipeRefreshLayout);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) fragment()).onRefresh();
		esperar(() -> !swipe.isRefreshing());
		assertEquals("Titulo N2", titulo(0));
		assertEquals("Titulo N1", titulo(1));

		// drawer: unread counts, and a category filters the list
		NavigationView nav = activity.findViewById(R.id.nav_view);
		assertEquals("2", contador(nav, "Todas"));
		assertEquals("1", contador(nav, "General"));
		nav.getMenu().performIdentifierAction(item(nav, "General").getItemId(), 0);
		esperar(() -> lista.getAdapter().getItemCount() == 1);
		assertEquals("Titulo N1", titulo(0));
		nav.getMenu().performIdentifierAction(R.id.nav_todas, 0);
		esperar(() -> lista.getAdapter().getItemCount() == 2);

		// swipe left deletes; "Deshacer" puts it back
		deslizar(0, ItemTouchHelper.LEFT);
		esperar(() -> lista.getAdapter().getItemCount() == 1);
		assertNull(manager().getNotificacion("N2", true));
		assertEquals("1", contador(nav, "Todas"));
		View deshacer = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action);
		assertEquals("Deshacer", ((TextView) deshacer).getText().toString());
		deshacer.performClick();
		esperar(() -> lista.getAdapter().getItemCount() == 2);
		assertNotNull(manager().getNotificacion("N2", true));
		assertEquals("2", contador(nav, "Todas"));

		// tapping reads it; swipe right marks it unread again
		titulo(1);
		lista.findViewHolderForAdapterPosition(1).itemView.performClick();
		esperar(() -> manager().getNotificacion("N1", true).isLeido());
		assertEquals("1", contador(nav, "Todas"));
		deslizar(1, ItemTouchHelper.RIGHT);
		esperar(() -> !manager().getNotificacion("N1", true).isLeido());
		assertEquals("2", contador(nav, "Todas"));
	}

	@Test
	public void borrarConLaMismaFecha() throws Exception {
		// two notifications with the same fecha (updated at different times, so both sync)
		String n1 = notificacion("N1", "1", 5, null);
		String fecha = n1.replaceAll(".*\"fecha\":\"([^\"]*)\".*", "$1");
		String n2 = notificacion("N2", "1", 4, null).replaceFirst("\"fecha\":\"[^\"]*\"", "\"fecha\":\"" + fecha + "\"");
		notificaciones(server.dataDir(), "[" + n1 + "," + n2 + "]");
		NotificacionesSync.getInstance().sincronizarDatos();
		esperar(() -> manager().getNotificacion("N2", true) != null);

		activity = Robolectric.buildActivity(NotificacionesPerfilActivity.class).setup().get();
		lista = activity.findViewById(R.id.my_recycler_view);
		esperar(() -> lista.getAdapter().getItemCount() == 2);
		String borrada = titulo(1);
		deslizar(1, ItemTouchHelper.LEFT);
		esperar(() -> lista.getAdapter().getItemCount() == 1);
		activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
		esperar(() -> lista.getAdapter().getItemCount() == 2);
		assertEquals(borrada, titulo(1));
	}

	private static NotificacionesManager manager() {
		return NotificacionesManager.getInstancia();
	}

	private Fragment fragment() {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof NotificacionesListaFragment) {
				return f;
			}
		}
		throw new AssertionError("sin lista");
	}

	private String titulo(int posicion) {
		lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lista.layout(0, 0, 480, 800);
		TextView t = lista.findViewHolderForAdapterPosition(posicion).itemView.findViewById(R.id.text_view_titulo);
		return t.getText().toString();
	}

	private static MenuItem item(NavigationView nav, String titulo) {
		Menu menu = nav.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			if (titulo.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("sin " + titulo);
	}

	private static String contador(NavigationView nav, String titulo) {
		return ((TextView) item(nav, titulo).getActionView()).getText().toString();
	}

	/** What ItemTouchHelper does at the end of a swipe gesture on the row. */
	private void deslizar(int posicion, int direccion) throws Exception {
		titulo(posicion);
		Field f = NotificacionesListaFragment.class.getDeclaredField("touchHelper");
		f.setAccessible(true);
		Field c = ItemTouchHelper.class.getDeclaredField("mCallback");
		c.setAccessible(true);
		ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) c.get(f.get(fragment()));
		RecyclerView.ViewHolder vh = lista.findViewHolderForAdapterPosition(posicion);
		callback.onSelectedChanged(vh, ItemTouchHelper.ACTION_STATE_SWIPE);
		callback.onSwiped(vh, direccion);
		callback.clearView(lista, vh);
	}
}
