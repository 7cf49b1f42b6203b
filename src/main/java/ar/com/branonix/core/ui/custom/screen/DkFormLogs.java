/*
 * Shows the sync log entries in a read-only table screen. On creation it fetches the rows of the
 * DKLOGSYNC entity through a lazily made DKCrudManager and stores them in data. It then hands them
 * to a DKTablaManager, whose IDatos adapter reads back the stored rows, the four column titles and
 * the four matching field names from this activity. The built TableItem is placed in nested
 * vertical and horizontal scroll views inside a vertical LinearLayout.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.DKTablaManager;
import ar.com.branonix.core.ui.custom.component.TableItem;

import java.util.Hashtable;
import java.util.Vector;

public class DkFormLogs extends AppCompatActivity {

	/**
	 * Rows loaded from the log table; the IDatos adapter reads this field again each time the
	 * table manager asks for data.
	 */
	private Vector data;
	private DKCrudManager dkCrudManager;
	protected DKTablaManager dkTablaManager;
	private DKTablaManager.IDatos iDatos;
	private HorizontalScrollView hsv;
	private String[] columnas;
	protected LinearLayout linearlayout;
	protected String[] idsCamposValues;
	protected String[] idsColumnasValues;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.s_titulo_formlogs);

		// The layout must exist before inicializar runs, because addTabla attaches the scroll
		// views to it.
		linearlayout = new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.VERTICAL);

		inicializar();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Attached after loading, so a failed load still leaves an empty layout on screen.
		addContentView(linearlayout, params);

	}

	/**
	 * Builds the table only when rows came back. inicializarDatos catches its own database errors
	 * and then returns null, and in that case no table is made.
	 */
	private void inicializar() {
		Vector datos = null;
		try {
			datos = inicializarDatos();
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR obteniendo datos del log de sincronizacion : "+e);
		}

		if (datos != null) {
			this.setData(datos);
			armarTabla();
		}
	}

	/**
	 * Any exception while the manager fills the TableItem is logged, and the screen keeps whatever
	 * it showed before.
	 */
	public void armarTabla(){
		try {
			TableItem tabla = getdkTablaManager().completarDatosTablaItem();
			this.addTabla(tabla);
		} catch (Exception e){
			Log.e("DKCORE", "******** ERROR EN LA TABLA "+e);
		}
	}

	/**
	 * The first call creates a ScrollView wrapping a HorizontalScrollView so the table scrolls
	 * both ways. Later calls reuse hsv and only swap its child, so repeated rebuilds don't stack
	 * new scroll views.
	 */
	public void addTabla(TableItem tabla) {
		if(hsv!=null) {
			hsv.removeAllViews();
			hsv.addView(tabla);
		} else {
			ScrollView sv = new ScrollView(this);
			hsv = new HorizontalScrollView(this);
			hsv.removeAllViews();
			hsv.addView(tabla);
			sv.addView(hsv);
			this.linearlayout.addView(sv);
		}
	}

	public Vector getData() {
		return data;
	}

	public void setData(Vector data) {
		this.data = data;
	}

	/**
	 * Created on first use with the adapter from getIDatos, so every later armarTabla uses the
	 * same manager and adapter.
	 */
	protected DKTablaManager getdkTablaManager() {
		if (dkTablaManager == null) {
			dkTablaManager = new DKTablaManager(this, getIDatos());
		}
		return dkTablaManager;
	}

	private Vector inicializarDatos() throws DKDBException {
		// Obtener los logs.
		String entidadLog = DKDBConstantes.DKLOGSYNC;
		Vector result = null;
		try {
			// Called with a null filter. On failure the error is logged and result stays null for
			// inicializar to check.
			result = getDKCrudManager().findAllByTableFilter(entidadLog, null,DKDBConstantes.OPERADOR_AND,
					false);

		} catch (DKDBException e) {
			String mensaje = "NO se pudieron recuperar los registro de " +
					"Log de la sincronizacion.";
			Log.e("DKCORE", "ERROR : " + mensaje);
			e.printStackTrace();
		}
		return result;
	}

	public DKCrudManager getDKCrudManager() {
		if (dkCrudManager == null) {
			dkCrudManager = new DKCrudManager();
		}
		return dkCrudManager;
	}

	public String[] getColumnas() {
		return new String[] { "fecha", "tabla", "error", "descripcion" };
	}

	public void setColumnas(String[] columnas) {
		this.columnas = columnas;
	}

	/**
	 * Field names in the same order as the titles from getColumnas: fecha pairs with
	 * DKLOGSYNC_FECHA, tabla with DKLOGSYNC_XENTIDAD, error with DKLOGSYNC_ERROR and descripcion
	 * with DKLOGSYNC_DESCRIPCION.
	 */
	public String[] getListaDeCampos() {
		return new String[] { DKDBConstantes.DKLOGSYNC_FECHA,
				DKDBConstantes.DKLOGSYNC_XENTIDAD, 
				DKDBConstantes.DKLOGSYNC_ERROR,
				DKDBConstantes.DKLOGSYNC_DESCRIPCION };
	}

	public void setListaDeCampos(String[] idsCamposValues) {
		this.idsCamposValues = idsCamposValues;
	}

	/**
	 * Built once and cached. The anonymous adapter forwards data, field names and titles to this
	 * activity's getters, so it reflects the current data field, and it returns null or false for
	 * key, formulas, context menu and value lists. Row selection only writes an info log.
	 */
	private DKTablaManager.IDatos getIDatos() {
		if ((iDatos == null)) {
			final DkFormLogs logs = DkFormLogs.this;
			iDatos = new DKTablaManager.IDatos() {

				public Hashtable<String, String> getCampoClave() {
					return null;
				}

				public Vector<Hashtable<String, String>> getData() {
					return logs.getData();
				}

				public Hashtable getFormulas() {
					return null;
				}

				public String[] getListaDeCampos() {
					return logs.getListaDeCampos();
				}

				public String[] getTitulosColumnas() {
					return logs.getColumnas();
				}

				public boolean tipoSeleccion() {
					Log.i("TABLA", "FILA seleccionada");
					return true;
				}

				public void filaSeleccionada(Hashtable<String, String> registro) {
					Log.i("TABLA", "FILA seleccionada");
				}

				public boolean usarMenuContextual() {
					return false;
				}

				public Vector<DKTablaManager.IDatos.Menu> getMenuContextual() {
					return null;
				}

				public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener() {
					return null;
				}

				public Hashtable<String, Hashtable<String, String>> getListaValores() {
					return null;
				}
			};

		}
		return iDatos;
	}
}
