package ar.com.branonix.core.ui.custom.component.entidadesHijas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.screen.DekaFormRO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Esta Activity es la encargada de manejar la tabla de Hijos. Dicha tabla es
 * manejada por la TablaHijos. Para las opciones ABM se abre una activity
 * DekaFormHijo.
 * 
 */
public class DekaBrowserFilterHijo extends AppCompatActivity {

	/**
	 * Action of the broadcast sent by volver(), which carries the child rows under "datos_" +
	 * entidad.
	 */
	public static final String CLAVE_DE_BROADCAST = "BroadcastBrowserFilterHijo";
	/**
	 * Flag de debug
	 */
	private static boolean DEBUG = false;
	/**
	 * Layout principal
	 */
	protected LinearLayout linearlayout;

	protected LinearLayout linearlayoutcabecara;
	protected RelativeLayout relativelayoutcuerpo;
	protected HorizontalScrollView hsv;
	/**
	 * Textto del mensaje de error cuando no hay datos a mostrar.
	 */
	private TextView lblMensajeNoDatos = null;
	protected String titulo;
	/**
	 * Flag que indica si el formulario es de solo lectura.
	 */
	private boolean soloLectura = false;
	private String entidad;
	/**
	 * Estado del formulario recibido en el intent.
	 */
	protected int estado;
	/**
	 * indeice del registro que se desea modificar.
	 */
	private int indexRegistroModificacion = -1;
	/**
	 * tabla que me carga los registros de los hijos del registro padre.
	 */
	protected TablaHijos tablaHijos = null;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_browserfilterhijo);
		if (this.getActionBar() != null)
			this.getActionBar().setIcon(R.drawable.icon_home);

		linearlayout = (LinearLayout) findViewById(R.id.lnl_browserhijo);
		linearlayoutcabecara = (LinearLayout) findViewById(R.id.lnl_cabecera);
		relativelayoutcuerpo = (RelativeLayout) findViewById(R.id.lnl_cuerpo);
		lblMensajeNoDatos = (TextView) linearlayout
				.findViewById(R.id.txvInformacionItems);

		final Bundle bundle = this.getIntent().getExtras();

		// Everything that uses tablaHijos depends on these extras; without them it stays null.
		if (bundle != null) {

			titulo = bundle.getString("titulo");
			this.setTitle(titulo);
			entidad = bundle.getString("entidad");
			String entidadPadre = bundle.getString("entidadPadre");

			estado = bundle.getInt("FORMULARIO_ESTADO");

			// Child rows come under "hijos_" + entidad, e.g. entidad "item" gives "hijos_item".
			// Only Map elements are kept, each copied into a Hashtable, which throws on a null
			// key or value.
			java.util.List hijosdb = (java.util.List) bundle.getSerializable("hijos_"
					+ entidad);
			Vector<Hashtable<String, String>> datos = new Vector<Hashtable<String, String>>();
			if (hijosdb != null) {
				for (Object object : hijosdb) {
					if (object instanceof java.util.Map) {
						Hashtable elemento = new Hashtable((java.util.Map) object);
						datos.add(elemento);
					}
				}
			}

			tablaHijos = new TablaHijos(this, entidad, entidadPadre, estado,
					datos, null);

			// Called for its side effect of setting the empty-table text; it uses titulo, so it
			// must run after titulo is read.
			getLblMensajeNoDatos();
			refrescarTabla();

		}
		// Runs even without extras, so the footer is placed before any table is added.
		createComponentes();
	}

	/**
	 * Este metodo obtiene el pie del formulario y lo devuelve, como su nombre
	 * lo indica.
	 *
	 * @return El pie del formulario, como su nombre lo indica.
	 */
	protected View getPie() {
		// Subclasses may return a footer. It is called several times, so an override must return
		// the same view each time, or the view that is added differs from the one the table is
		// placed above.
		return null;
	}

	/**
	 * Este metodo guarda el registro, las subclases pueden redefinirlo.
	 *
	 * @return true.
	 */
	public boolean onSavePrompt() {
		return true;
	}

	/**
	 * Si se preciona una tecla , el metodo deve ser redefinido.
	 */
	protected boolean keyChar(char c, int status, int time) {
		return true;
	}

	/**
	 * Inicializador del lbl de mensaje en caso de que no haya datos que
	 * mostrar.
	 *
	 * @return El texview con el mensaje de ayuda.
	 */
	private TextView getLblMensajeNoDatos() {
		String textoAyuda;
		if (soloLectura) {
			textoAyuda = "No hay "
					+ titulo
					+ " cargados para consultar.";
		} else {
			textoAyuda = "No hay "
					+ titulo
					+ " cargados. Utilice el menu para cargar nuevos elementos.";
		}
		lblMensajeNoDatos.setText(textoAyuda);

		return lblMensajeNoDatos;
	}

	/**
	 * Este metodo sirve para refrescar la tabla, luego de haber modificado
	 * datos.
	 */
	public void refrescarTabla() {
		// With no rows the header is shown and the table removed; otherwise the header is hidden
		// and the table rebuilt.
		if (tablaHijos.getDataShow() == null
				|| tablaHijos.getDataShow().size() == 0) {
			linearlayoutcabecara.setVisibility(LinearLayout.VISIBLE);
			linearlayoutcabecara.invalidate();
			if (hsv != null) {
				hsv.removeAllViews();
			}
		} else {
			if (linearlayoutcabecara.getVisibility() == LinearLayout.VISIBLE) {
				linearlayoutcabecara.setVisibility(LinearLayout.GONE);
				linearlayoutcabecara.invalidate();
			}
			tablaHijos.refrescarTabla();
			addTabla();
		}
	}

	/**
	 * hsv doubles as the "already built" flag. The first call nests the table in a
	 * HorizontalScrollView inside a ScrollView so it scrolls both ways, and adds that to the body
	 * once. Later calls only swap the table back in.
	 */
	public void addTabla() {
		if (hsv != null) {
			// A view can have only one parent, so the table is detached before it is added again.
			hsv.removeAllViews();
			TableLayout.LayoutParams paramTableH = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
			tablaHijos.setLayoutParams(paramTableH);
			hsv.addView(tablaHijos);
		} else {
			ScrollView sv = new ScrollView(this);
			hsv = new HorizontalScrollView(this);
			RelativeLayout.LayoutParams hsvparam = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			hsv.setLayoutParams(hsvparam);

			hsv.addView(tablaHijos);
			sv.addView(hsv);

			RelativeLayout.LayoutParams tblP = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			if (getPie() != null) {
				// Keeps the table from overlapping the footer anchored at the bottom; this needs
				// the footer to have an id.
				tblP.addRule(RelativeLayout.ABOVE, getPie().getId());
			}
			sv.setLayoutParams(tblP);
			relativelayoutcuerpo.addView(sv);
		}
	}

	/**
	 * metodo que devuelve la entidad a la cual se encunetra posicionada la
	 * tabla, para obtener la entidad en al que el cual se enceuntra el
	 * browsefiler.
	 *
	 * @return la entidad de la tabla de hijos.
	 */
	protected String getEntidad() {
		return tablaHijos.getEntidad();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {

		// Items are added only when the table does not supply its own context menu. Estado 2
		// allows only Consultar; the ids match the cases in ejecutarMenu.
		if (!tablaHijos.isUsarMenuContextual()) {
			if (estado == 2) {
				menu.add(0, DkCoreConstants.MENU_ID_CONSULTAR, 1, "Consultar");
			} else {
				menu.add(0, DkCoreConstants.MENU_ID_MODIFICAR, 2, "Modificar");
				menu.add(0, DkCoreConstants.MENU_ID_ELIMINAR, 2, "Eliminar");
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Estado 2 is read-only, so Nuevo is offered only in the other states.
		if (estado == 2) {
			menu.add(0, DkCoreConstants.MENU_ID_VOLVER, 0, "Volver");
		} else {
			menu.add(0, DkCoreConstants.MENU_ID_VOLVER, 0, "Volver");
			menu.add(0, DkCoreConstants.MENU_ID_NUEVO, 1, "Nuevo");

		}
		Log.d("DKCORE", "menus agregados!!!");
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int menuid = item.getItemId();
		ejecutarMenu(menuid);
		return true;
	}

	/**
	 * Ejecuta acciones de menú.
	 *
	 * @param menuid
	 *            menuid.
	 */
	protected void ejecutarMenu(final int menuid) {

		switch (menuid) {
		case DkCoreConstants.MENU_ID_NUEVO:
			nuevoRegistro();
			break;
		case DkCoreConstants.MENU_ID_MODIFICAR:
			isRegistroModificable();
			break;
		case DkCoreConstants.MENU_ID_CONSULTAR:
			consultaRO();
			break;
		case DkCoreConstants.MENU_ID_ELIMINAR:
			eliminar();
			break;
		case DkCoreConstants.MENU_ID_VOLVER:
			// The rows are broadcast before finishing, so the receiver gets the latest data.
			volver();
			this.finish();
			break;
		default:
			break;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Verificadora de si se puede modificar el registro seleccionado.
	 */
	private void isRegistroModificable() {
		String status = getEstadoRegistroSeleccionado();
		// Only draft rows (STATUS_IDBORRADOR) open for editing; any other status opens read-only.
		if (status == null) {
			abrirModificar(null, -1);
		} else if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {
			modificar();
		} else {
			// abrir en solo lectura
			consultaRO();
		}
	}

	/**
	 * Devuelve el estado del registro seleccionado.
	 *
	 * @return stado del registr.
	 */
	private String getEstadoRegistroSeleccionado() {
		Hashtable<String, String> registro = tablaHijos.getCeldaSeleccionada();
		return registro != null ? registro.get(DKDBConstantes.STATUS) : null;
	}

	/**
	 * Funcion para llamar al form en modo modificacion
	 */
	private void modificar() {
		// Se obtiene el id del item
		Hashtable<String, String> registro = tablaHijos.getCeldaSeleccionada();
		int index = tablaHijos.getIndexSeleccionado();
		abrirModificar(registro, index);
	}

	/**
	 * Metodo para cargar los datos del registro a modificar en el activity de
	 * la tabla hija.
	 *
	 * @param registro
	 *            registro de la tabla hija seleccionada en la tabla padre.
	 * @param indexRegistro
	 *            numero del registro seleccionado en la tabla del padre para la
	 *            posterior modificacion.
	 */
	protected void abrirModificar(final Hashtable registro,
	                              final int indexRegistro) {
		if (registro != null) {
			final String status = (String) registro.get(DKDBConstantes.STATUS);
			if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {

				// Remembered so the edited row returned by the form replaces this same position.
				indexRegistroModificacion = indexRegistro;
				String idregistro = tablaHijos.getValorCampoClave();
				Intent intent = getIntentRegistro();
				// clave primaria
				intent.putExtra("id", idregistro);
				intent.putExtra("REGISTRO", registro);
				startActivityForResult(intent, 0);
			} else {

				AlertDialog.Builder alert = new AlertDialog.Builder(this);

				alert.setTitle(getResources().getString(R.string.titulo_notificacion));
				alert.setMessage(getResources().getString(
						R.string.msj_no_permite_modificar));

				alert.show();

			}
		} else {
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("AVISO");
			alert.setMessage("Debe seleccionar un registro en la tabla");
			alert.show();
		}

	}

	/**
	 * Metodo para obtener el intent del formhijo
	 *
	 * @return ins
	 */
	protected Intent getIntentRegistro() {
		// Subclasses may override this to open a different edit form; callers add "id" and
		// "REGISTRO".
		final Intent ins = new Intent(DekaBrowserFilterHijo.this,
				DekaFormHijo.class);
		ins.putExtra("entidad", getEntidad());
		ins.putExtra("titulo", titulo);
		return ins;
	}

	/**
	 * Metodo para obtener el intent del formhijoRO
	 *
	 * @return ins
	 */
	protected Intent getIntentRegistroRO() {
		final Intent ins = new Intent(DekaBrowserFilterHijo.this,
				DekaFormRO.class);
		ins.putExtra("entidad", getEntidad());
		ins.putExtra("titulo", titulo);
		return ins;
	}

	/**
	 * Funcion para Eliminar elementos
	 */
	private void eliminar() {
		tablaHijos.eliminar();
	}

	/**
	 * abrir un nuevo registro
	 */
	private void nuevoRegistro() {
		abrirNuevo();
	}

	/**
	 * Metodo para abrir el formulario modo alta
	 */
	protected void abrirNuevo() {

		Intent intent = new Intent(DekaBrowserFilterHijo.this, DekaFormHijo.class);
		intent.putExtra("entidad", getEntidad());
		intent.putExtra("titulo", titulo);
		startActivityForResult(intent, 0);

	}

	/**
	 * Metodo para abrir el formulario en modo Consulta
	 */
	private void consultaRO() {
		// Se obtiene el id del regsitro seleccionado
		Hashtable<String, String> registro = tablaHijos.getCeldaSeleccionada();
		if (registro == null) {
			abrirModificar(null, -1);
			return;
		}
		tablaHijos.getIndexSeleccionado();
		String idregistro = tablaHijos.getValorCampoClave();
		Intent intent = getIntentRegistroRO();
		intent.putExtra("id", idregistro);
		intent.putExtra("REGISTRO", registro);
		// The read-only form receives "tipo" 3 together with the selected row and its key.
		intent.putExtra("tipo", 3);
		startActivityForResult(intent, 0);

	}

	/**
	 * Metodo para realizar la accion propia del boton volver, invocado despues
	 * de apretar el boton volver.
	 */
	public void volver() {
		final Intent intent = new Intent();
		intent.setAction(CLAVE_DE_BROADCAST);
		intent.putExtra("datos_" + entidad, tablaHijos.getDataShow());
		// Sent through the application context stored under "APP_CONTEXT", so it does not depend
		// on this activity still being alive.
		Context contextoApp = (Context) DkCoreContext.getInstance()
				.getValueFromAppContext("APP_CONTEXT");
		contextoApp.sendBroadcast(intent);
	}

	/**
	 * cuando se selecciona una fila, abrir el formulario para su modificacion o
	 * consulta.
	 */
	private void onFilaSeleccionada() {
		if (soloLectura) {
			consultaRO();
		} else {
			modificar();
		}
	}

	/**
	 * Metodo para agregar o insertar el registro generado en el activity
	 * formhijo segun corresponda, en la tabla de datos de la tabla hijo.
	 *
	 * @param registro
	 *            registro a agregar o insertar.
	 * @param isAlta
	 *            booleando true si es alta, o false si es modificacion.
	 */
	public void confirmarRegistroHijo(final Hashtable registro,
	                                  final boolean isAlta) {
		// For a modification this relies on indexRegistroModificacion having been set by
		// abrirModificar; with -1, removeElementAt throws.
		if (isAlta) {
			// agrego el registro a la tableModel
			tablaHijos.getDataShow().addElement(registro);
		} else {
			tablaHijos.getDataShow().removeElementAt(indexRegistroModificacion);
			tablaHijos.getDataShow().insertElementAt(registro,
					indexRegistroModificacion);
		}
		indexRegistroModificacion = -1;
		// Actualizar el modelo de la table
		refrescarTabla();
		// After each confirmation a blank form opens so the next child can be entered.
		abrirNuevo();
	}

	/**
	 * Metodo para agregar el pie, si existe, al pie del relativeLayout del
	 * cuerpo.
	 */
	protected void createComponentes() {
		if (getPie() != null) {
			final RelativeLayout.LayoutParams paramsPie = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// Pins the footer to the bottom.
			paramsPie.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			getPie().setLayoutParams(paramsPie);
			relativelayoutcuerpo.addView(getPie(), 0);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onActivityResult(final int requestCode,
	                                final int resultCode, final Intent data) {

		// DekaFormHijo returns ACTIVITY_RESULT_BOTONITEMS for both confirm and cancel. Only a
		// confirm carries "VALOR", so a cancel just refreshes the table.
		if (resultCode == DkCoreConstants.ACTIVITY_RESULT_BOTONITEMS && data != null) {
			HashMap<String, String> registro = (HashMap<String, String>) data
					.getSerializableExtra("VALOR");
			if (registro != null) {
				// estado 1: alta de un nuevo registro
				if (data.getExtras().getInt("FORMULARIO_ESTADO") == 1) {
					// A new row is appended and a blank form reopens for the next entry.
					tablaHijos.agregarRegistro(new Hashtable<String, String>(
							registro));
					abrirNuevo();
				} else {// modificar
					if (indexRegistroModificacion == -1) {
						// Falls back to the current selection when no index was stored before the
						// form opened.
						indexRegistroModificacion = tablaHijos.getIndexSeleccionado();
					}
					tablaHijos.modificarRegistro(new Hashtable<String, String>(
							registro), indexRegistroModificacion);
				}
				// Reset so the next edit never reuses a stale position.
				indexRegistroModificacion = -1;

			}
			refrescarTabla();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back sends the rows by broadcast just as Volver does, then leaves.
		volver();
		super.onBackPressed();
	}

}
