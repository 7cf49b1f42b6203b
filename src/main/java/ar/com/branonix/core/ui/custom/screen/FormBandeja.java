/*
 * An activity that lists stored records from two groups of entities in one scrollable grid and
 * lets the user view the status of the selected row, consult it, modify it, print it or delete it.
 * On creation, init calls inicializarGrilla, which builds the rows through
 * getHashtablesParaGrilla, armarDatos, armarHashtablesParaGrilla and getRegistroGrilla; each grid
 * row keeps only the entity name, status, date, key value and entity description. DKTablaManager
 * reads the column ids, titles, formulas, rows and key map through the IDatos adapter, which reads
 * the fields on every call, so those fields must be filled before the table is built. Menu actions
 * take the selected row from DKTablaManager and turn its displayed description back into an entity
 * name through entidades. After an edit, onActivityResult reloads the record and copies its new
 * status and date into the selected row.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.DKTablaManager;
import ar.com.branonix.core.ui.custom.component.TableItem;
import ar.com.branonix.core.ui.custom.screen.helper.GestorImpresion;
import ar.com.branonix.core.ui.custom.screen.helper.GestorRegistros;
import ar.com.branonix.core.util.BitConverter;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Devuelve un formulario con columnas y filas informadas a traves de una Hashtable
 * con la clase DKTablaManager
 * @see DKTablaManager
 */

public class FormBandeja extends AppCompatActivity {

    private static final String _VERSION = "$Id: FormBandeja.java 681 2010-12-01 11:26:02Z dev $";
    private static final boolean DEBUG = true;

    /**
     * Rows built for the grid, one per stored record; when the vector is non-empty,
     * inicializarGrilla also assigns it to infoTableData.
     */
    protected Vector<Hashtable<String, String>> hashtablesGrilla = new Vector<Hashtable<String, String>>();
	private DKCrudManager dkCrudManager;
	private DkStructureManager dkStructureManager;
	/**
	 * Maps each entity description, which is the text shown in the grid, to its entity name; menu
	 * actions use it to recover the entity from a row, and when two entities share a description
	 * the one loaded later wins.
	 */
	protected Hashtable<String, String> entidades = new Hashtable<String, String>();
	/**
	 * Maps each entity name to its key column as returned by getCampoClaveTabla; DKTablaManager
	 * receives it through getCampoClave.
	 */
	protected Hashtable<String, String> infoTableCampoClave = new Hashtable<String, String>();

	private DKTablaManager dkTablaManager;
	private DkRelationManager dkRelationManager;

	private GestorRegistros gestorRegistros;
	private GestorImpresion gestorImpresion;

	private Button btnNoDatos;
	private TextView lblNoDatos;

    private TableItem tableItem;

    /**
     * Orders rows by STATUS using plain String comparison, then by XFECHA with the newest first;
     * for example, with equal status, if A's date is later than B's, the interval is positive and
     * A sorts before B.
     */
    private static Comparator comparator = new Comparator() {
        public int compare(Object o1, Object o2) {

            int resultado = 0;
            Hashtable registroA = (Hashtable) o1;
            Hashtable registroB = (Hashtable) o2;

            String statusA = (String) registroA.get(DKDBConstantes.STATUS);
            String statusB = (String) registroB.get(DKDBConstantes.STATUS);

            if (statusA.compareTo(statusB) != 0) {
                resultado = statusA.compareTo(statusB);

            } else {

                Calendar fecha1 = BitConverter.convertFixDateStringtoCal
                        ((String) registroA.get(DKDBConstantes.XFECHA), true);

                Calendar fecha2 = BitConverter.convertFixDateStringtoCal
                        ((String) registroB.get(DKDBConstantes.XFECHA), true);

                // Difference in milliseconds; only its sign decides the order.
                long interval = fecha1.getTime().getTime() - fecha2.getTime().getTime();

                if (interval > 0) resultado = -1;
                else if (interval < 0) resultado = 1;
                else resultado = 0;
            }
            return resultado; //fecha descendente
        }
    };

    /**
	 * La información a mostrar
     */
    protected Vector<Hashtable<String, String>> infoTableData;

	/**
	 * formulas para valores de campos a los que se le aplican formulas
	 * por formato o calculos de valores
     */
    protected Hashtable formulas;
	/**
	 * lista de campos de la infoTableData a mostrar columnas, no necesariamente
	 * tienen que ser todas las del  infoTableData
     */
    protected String[] infoTableCampoIdsList;

	/**
	 * lista de titulos para las columnas
     */
    protected String[] infoTableCampoTitulosList;

	/**
	 * The title is set before init, because init replaces the whole content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.titulo_bandeja));
		init();
	}

	/**
	 * Builds a new ScrollView on each call, which lets refrescarTabla rebuild the screen from
	 * scratch. When there is data, the table goes inside a HorizontalScrollView so that wide grids
	 * scroll both ways; otherwise only the no-data label is shown.
	 */
	private void init() {
        ScrollView sv = new ScrollView(this);

        if (inicializarGrilla()) {
			HorizontalScrollView hsv = new HorizontalScrollView(this);
            // This must run after inicializarGrilla, because the table manager pulls columns and
            // rows from the fields that call has just set.
            tableItem = getdkTablaManager().completarDatosTablaItem();
			hsv.addView(tableItem);
			sv.addView(hsv);
		} else {
            LinearLayout linerLayout = new LinearLayout(this);
            linerLayout.setOrientation(LinearLayout.VERTICAL);
            sv.addView(linerLayout);
            linerLayout.addView(getLblNoDatos());
        }

		this.setContentView(sv);
	}

	/**
	 * The label is created on first use and the same instance is returned afterwards.
	 */
	private TextView getLblNoDatos() {
		
		if (lblNoDatos == null) {
			lblNoDatos = new TextView(this);
			lblNoDatos.setText(getResources().getString(R.string.msj_bandeja_registros));
		}
		return lblNoDatos;
	}

	/**
	 * A lazily created button, 200 pixels wide, that closes the activity when tapped.
	 */
	private Button getbtnNoDatos() {
		
		if (btnNoDatos == null) {
			btnNoDatos = new Button(this);
			btnNoDatos.setText(getResources().getString(R.string.s_btn_volver));
			btnNoDatos.setWidth(200);
			
			btnNoDatos.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							finish();
						}});
		}
		return btnNoDatos;
	}
	
	public boolean onSavePrompt() {
		return true;
	}

	/**
	 * Returns false when no rows are found; in that case the column, title and formula fields keep
	 * their earlier values, which are null on the first call.
	 */
	protected boolean inicializarGrilla() {

		boolean hayDatos = true;
		hashtablesGrilla = getHashtablesParaGrilla();
        if (hashtablesGrilla == null || hashtablesGrilla.size() <= 0) { hayDatos = false; }
        else {
            // The column ids match the titles below position by position; the ID column shows the
            // value of each record's own key column, copied there by getRegistroGrilla.
            infoTableCampoIdsList = new String[]{DKDBConstantes.STATUS,
					DKDBConstantes.XFECHA,
					DKDBConstantes.XENTI_DESCRIP,
					DKDBConstantes.ID };

            infoTableCampoTitulosList = new String[] {
					getResources().getString(R.string.s_tbl_estado),
					getResources().getString(R.string.s_tbl_fecha),
					getResources().getString(R.string.s_tbl_acta),
					getResources().getString(R.string.s_tbl_id)
			};

			formulas = new Hashtable();
			// Only the status column gets a formula; the other columns are shown as stored.
			formulas.put(DKDBConstantes.STATUS, DKDBConstantes.FORMULA_STATUS);
            infoTableData = hashtablesGrilla;
        }
        return hayDatos;
    }

	/**
	 * Collects rows from the header entities first and then from the header/detail entities, with
	 * no sorting applied. It returns null instead of an empty vector when nothing is found, which
	 * inicializarGrilla treats as no data.
	 */
	protected Vector<Hashtable<String, String>> getHashtablesParaGrilla() {
		Vector<Hashtable<String, String>> resultado = new Vector<Hashtable<String,String>>();
		Vector<Hashtable<String, String>> infoEntidades;
		final DkStructureManager structureManager = getDkstructureManager();
		// This call creates the cached relation manager; its return value is discarded.
		getDkRelationManager();

		//ENTIDADES DE CABECERA
		infoEntidades = structureManager.getInfoEntidades(DKDBConstantes.XENTI_SERVERTOMOBILENEW_NO, false);
		getHashtablesParaGrilla(resultado, infoEntidades);
				
		//ENTIDADES  DE CABECERA/DETALLE
		infoEntidades = structureManager.getInfoEntidades(DKDBConstantes.XENTI_SERVERTOMOBILENEW_AMBOS, false);
		getHashtablesParaGrilla(resultado, infoEntidades);
		
		if (resultado.size() <= 0)
			resultado = null;
		return resultado;
	}

	/**
	 * For each entity definition that has both a name and a description, it registers the
	 * description in entidades and appends that entity's records; definitions missing either value
	 * are skipped.
	 */
	@SuppressWarnings("unchecked")
	protected void getHashtablesParaGrilla(
								Vector<Hashtable<String, String>> contenedor,
								Vector<Hashtable<String, String>> listaEntidad) {
		
		if (listaEntidad != null && listaEntidad.size() > 0)  {
			for (int i = 0; i < listaEntidad.size(); i++) {
				String entidad = listaEntidad.elementAt(i).get(DKDBConstantes.XENTI_NOMBRE);
				String descripcion = listaEntidad.elementAt(i).get(DKDBConstantes.XENTI_DESCRIP);
				if (entidad != null && descripcion != null) {
					entidades.put(descripcion, entidad);
					armarDatos(entidad, descripcion, contenedor);
				}
			}
		}
		
	}

	/**
	 * Looks up the entity's key column, stores it in infoTableCampoClave even when the table is
	 * empty, and loads the records with findByTable. A DKDBException is logged and only this
	 * entity is skipped, while the others still load.
	 */
	protected void armarDatos(String entidad, String descripcion,
									Vector<Hashtable<String, String>> contenedor) {
		Vector<Hashtable<String, String>> registros;
		
		try {
			final String key = getDkCrudManager().getCampoClaveTabla(entidad);
			registros = getDkCrudManager().findByTable(entidad, null, null, key, true);
			infoTableCampoClave.put(entidad, key);
			if (registros != null && registros.size() > 0) {
				for (int i = 0; i < registros.size(); i++) {
					// Tags each record with its entity name so that getRegistroGrilla can copy it
					// into the grid row.
					registros.elementAt(i).put(DKDBConstantes.XENTI_NOMBRE, entidad);
				}				

				armarHashtablesParaGrilla(contenedor, registros, descripcion, key);
			}
			
		} catch (DKDBException ex) {
			Log.e("DKCORE", "ERROR EN LA BUSQUEDA --> " + ex.getMessage());
		} 
	}

	/**
	 * Appends one grid row per record to contenedor, in the order findByTable returned them.
	 */
	protected void armarHashtablesParaGrilla(
			Vector<Hashtable<String, String>> contenedor, Vector<Hashtable<String, String>> registros,
			String descripcion, String clave) {
		for (int i = 0; i < registros.size(); i++) {
			Hashtable<String, String> registro = registros.elementAt(i);
			Hashtable<String, String> registroGrilla = getRegistroGrilla(registro, clave, descripcion);
			contenedor.add(registroGrilla);
		}
	}

	/**
	 * Projects a record onto the grid columns. For example, with key column NRO and NRO="15", the
	 * row gets ID="15". Hashtable rejects null values, so each record must carry STATUS, XFECHA,
	 * the key column and the entity name.
	 */
	private Hashtable<String, String> getRegistroGrilla(Hashtable<String, String> registro,
			String clave, String descripcion) {
		Hashtable<String, String> registroGrilla = new Hashtable<String, String>();
		registroGrilla.put(DKDBConstantes.XENTI_NOMBRE, registro.get(DKDBConstantes.XENTI_NOMBRE));
		registroGrilla.put(DKDBConstantes.STATUS, registro.get(DKDBConstantes.STATUS));
		registroGrilla.put(DKDBConstantes.XFECHA, registro.get(DKDBConstantes.XFECHA));
		registroGrilla.put(DKDBConstantes.ID, registro.get(clave));
		registroGrilla.put(DKDBConstantes.XENTI_DESCRIP, descripcion);
		return registroGrilla;
	}

	private DKTablaManager.IDatos iDatos;
	/**
	 * The adapter is built once, and its getters return the current fields on each call, so values
	 * reassigned by a refresh are seen. Selection is plain, there is no context menu and no value
	 * lists, and selecting a row triggers no callback action.
	 */
	private DKTablaManager.IDatos getIDatos() {
		if (iDatos == null) {
			iDatos = new DKTablaManager.IDatos() {
				public Hashtable<String, String> getCampoClave() { return infoTableCampoClave; }
				public Vector<Hashtable<String, String>> getData() { return infoTableData; }
				public Hashtable getFormulas() { return formulas; }
				public String[] getListaDeCampos() { return infoTableCampoIdsList; }
				public String[] getTitulosColumnas() { return infoTableCampoTitulosList; }
				public void filaSeleccionada(Hashtable<String, String> registro)	{}
				public boolean tipoSeleccion() { return false; }
				public boolean usarMenuContextual() { return false; }
				public Vector<DKTablaManager.IDatos.Menu> getMenuContextual() { return null; }
				public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener() { return null; }
				public Hashtable<String, Hashtable<String, String>> getListaValores() { return null; }
				};
			}
		return iDatos;
	}

	/**
	 * The record actions are added only when there are rows, but Volver is always added; the
	 * fourth argument sets the position of each entry from 0 to 5.
	 */
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {

		if (infoTableData != null && infoTableData.size() > 0) {
			menu.add(0, DkCoreConstants.MENU_ID_VER_ESTADO, 0, "Ver Estado");
			menu.add(0, DkCoreConstants.MENU_ID_CONSULTAR, 1, "Consultar");
			menu.add(0, DkCoreConstants.MENU_ID_MODIFICAR, 2, "Modificar");
			menu.add(0, DkCoreConstants.MENU_ID_IMPRIMIR, 3, "Imprimir");
			menu.add(0, DkCoreConstants.MENU_ID_ELIMINAR, 4, "Eliminar");
		}

		menu.add(0, DkCoreConstants.MENU_ID_VOLVER, 5, "Volver");

		Log.d("DKCORE", "menus agregados!!!");
		return true;
	}

    /**
     * Every id returns true, including ids that match no case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuid = item.getItemId();

        switch (menuid) {
            case DkCoreConstants.MENU_ID_VER_ESTADO:
                verEstado();
                break;
            case DkCoreConstants.MENU_ID_CONSULTAR:
                consultarRegistro();
                break;
            case DkCoreConstants.MENU_ID_MODIFICAR:
                modificarRegistro();
                break;
            case DkCoreConstants.MENU_ID_ELIMINAR:
                eliminarRegistro();
                break;
            case DkCoreConstants.MENU_ID_IMPRIMIR:
                imprimir();
                break;
            case DkCoreConstants.MENU_ID_VOLVER:
                finish();
                break;
            default:
                break;
        }
        return true;
    }
	
	/**
	 * Maps the stored status ids to display labels; any other value is shown as stored, in upper
	 * case. A row must be selected.
	 */
	private void verEstado() {
		String status = getEstadoRegistroSeleccionado();

		if (status
				.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {
			status = DKDBConstantes.STATUS_BORRADOR;
		} else if (status
				.equalsIgnoreCase(DKDBConstantes.STATUS_IDTERMINADO)) {
			status = DKDBConstantes.STATUS_TERMINADO;
		} else if (status
				.equalsIgnoreCase(DKDBConstantes.STATUS_IDENVIADO)) {
			status = DKDBConstantes.STATUS_ENVIADO;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Estado del Registro");
		alert.setMessage("Estado del registro: " + status.toUpperCase());
		alert.show();
	}

	/**
	 * Checks three things in order: that the printer may be used, that it is configured, and that
	 * the selected record has status ENVIADO. Only then does it print through GestorImpresion,
	 * using the entity name and key value.
	 */
	private void imprimir() {

		if (!FormImpresora.sePuedeUsarLaImpresora()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.titulo_notificacion));
			alert.setMessage(getResources().getString(R.string.msj_opcion_no_permitida));
			alert.show();
		} else {
			if (!FormImpresora.estaConfiguradaLaImpresora()) {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.titulo_notificacion));
				alert.setMessage(getResources().getString(R.string.msj_impresora_no_configurada));
				alert.show();

			} else {
				Hashtable<String, String> registro = getRegistroSeleccionadoTabla();
				Log.d("DKCORE", "DEBUG ----> Registro seleccionado para impresion : " + registro.get(DKDBConstantes.ID));
				String status = registro.get(DKDBConstantes.STATUS);
				if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDENVIADO)) {
					String nombreEntidad = registro
							.get(DKDBConstantes.XENTI_NOMBRE);
					String pk = registro.get(DKDBConstantes.ID);
					getGestorImpresion().imprimirRegistro(nombreEntidad,	pk);
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle(getResources().getString(R.string.titulo_notificacion));
					alert.setMessage(getResources()
							.getString(R.string.msj_no_permite_imprimir));
					alert.show();
				}
			}
		}
	}

	/**
	 * Only records in BORRADOR status can be deleted. After a successful delete, the row is
	 * removed both from infoTableData and from the table widget, so the data and the display stay
	 * in step. A failed delete and a disallowed status show the same message.
	 */
	private void eliminarRegistro() {
		Hashtable<String, String> registro  = null;
		String status = null;

		registro = getRegistroSeleccionadoTabla();
		status = registro.get(DKDBConstantes.STATUS);
		if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {
			String descrentidad = registro.get(DKDBConstantes.XENTI_DESCRIP);
			String entidad = entidades.get(descrentidad);
			String pk = registro.get(DKDBConstantes.ID);
			boolean resultadoBorrado = getGestorRegistros().borrarRegistro(entidad, pk);

			if (resultadoBorrado){
				// Hashtable equality is by content, so this removes the first row equal to the
				// selected one.
				infoTableData.remove(registro);
				getdkTablaManager().getTableItem().eliminarRegistroSeleccionado();
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.titulo_notificacion));
				alert.setMessage(getResources().getString(R.string.msj_eliminado_exito));
				alert.show();

			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getResources().getString(R.string.titulo_notificacion));
				alert.setMessage(getResources().getString(R.string.msj_no_permite_eliminar));
				alert.show();
			}

		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.titulo_notificacion));
			alert.setMessage(getResources().getString(R.string.msj_no_permite_eliminar));
			alert.show();
		}

	}

	/**
	 * Only BORRADOR records can be edited. DekaForm is opened for a result with request code 0,
	 * and its reply is handled in onActivityResult.
	 */
	private void modificarRegistro() {
		Hashtable<String, String> registro  = null;
		String status = null;

		registro  = getRegistroSeleccionadoTabla();

		status = registro.get(DKDBConstantes.STATUS);
		if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {

			String descrentidad = registro.get(DKDBConstantes.XENTI_DESCRIP);
			String entidad = entidades.get(descrentidad);
			String idRegistro = registro.get(DKDBConstantes.ID);

			Intent intent = new Intent(this, DekaForm.class);

			intent.putExtra("entidad", entidad);
			intent.putExtra("id", idRegistro);
			intent.putExtra("titulo", descrentidad);

			startActivityForResult(intent, 0);
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(getResources().getString(R.string.titulo_notificacion));
			alert.setMessage(getResources().getString(R.string.msj_no_permite_modificar));
			alert.show();
		}

	}

	/**
	 * Any status can be consulted. DekaFormRO is opened with tipo 3 and started without waiting
	 * for a result, so the grid is not updated afterwards.
	 */
	private void consultarRegistro() {
		Hashtable<String, String> registro  = null;

		registro  = getRegistroSeleccionadoTabla();
		String descrentidad = registro.get(DKDBConstantes.XENTI_DESCRIP);
		String entidad = entidades.get(descrentidad);
		String idRegistro = registro.get(DKDBConstantes.ID);

		Intent intent = new Intent(this, DekaFormRO.class);
		intent.putExtra("tipo", 3);
		intent.putExtra("entidad", entidad);
		intent.putExtra("id", idRegistro);
		intent.putExtra("titulo", descrentidad);

		startActivity(intent);
		
	}

	/**
	 * Delegates to the table manager, which owns the selection.
	 */
	protected Hashtable<String, String> getRegistroSeleccionadoTabla() {
		return getdkTablaManager().getRegistroSeleccionadoTabla();

	}

	private String getEstadoRegistroSeleccionado() {
		
		Hashtable<String, String> registro = getRegistroSeleccionadoTabla();
		
		return registro.get(DKDBConstantes.STATUS);
	}	
	/**
	 * Asks the table manager to redraw the row from the given values.
	 */
	private void actualizarRegistro(Hashtable<String, String> registro) {
		getdkTablaManager().actualizarRow(registro);
	}

	/**
	 * Each manager getter creates its instance on first use and reuses it for the life of the
	 * activity.
	 */
	public DkStructureManager getDkstructureManager() {
		if (dkStructureManager == null)
			dkStructureManager = new DkStructureManager();
		return dkStructureManager;
	}

	public DKTablaManager getdkTablaManager() {
		if (dkTablaManager == null)
			dkTablaManager = new DKTablaManager(this, getIDatos());
		return dkTablaManager;
	}

	public DkRelationManager getDkRelationManager() {
		if (dkRelationManager == null)
			dkRelationManager = new DkRelationManager();
		return dkRelationManager;
	}
	
	private DKCrudManager getDkCrudManager() {
		if (dkCrudManager == null)
			dkCrudManager = new DKCrudManager();
		return dkCrudManager;
	}

	private GestorRegistros getGestorRegistros() {
		if (gestorRegistros == null)
			gestorRegistros = new GestorRegistros();
		return gestorRegistros;
	}

	private GestorImpresion getGestorImpresion() {
		if (gestorImpresion == null)
			gestorImpresion = new GestorImpresion();
		return gestorImpresion;
	}		

	public Hashtable inicializarDatos() {	return null; }
	/**
	 * Rebuilds the whole screen through init, which reloads every row from the database.
	 */
	public void refrescarTabla() { init(); }
	public void mostrarProgreso(String estado) { }
	/**
	 * Only logs the result; a non-empty error vector adds one more log line.
	 */
	public void respuestaSincronizarTablas(Vector error) {
		Log.d("DKCORE", " Sincronizacion " + error);
		if(error != null && error.size() >0){
			Log.d("DKCORE", " Sincronizacion actualizar tabla");
		}
	}
	
	/**
	 * Upper-cases the entity name before the key lookup and returns the first match. It returns
	 * null when nothing matches or when a DKDBException is thrown, and the exception's stack trace
	 * is printed.
	 */
	public Hashtable getRegistroDB(String entidad, String id) {
		Hashtable hashtable = null;
		try {
			DKCrudManager manager = getDkCrudManager();
			Vector<Hashtable<String, String>> vect = manager.
					findByPKey(entidad.toUpperCase(), id);
			
			if (vect.size() > 0) {
				hashtable = vect.elementAt(0);
			}
			
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return hashtable;
	}

	/**
	 * Handles every request code the same way. When extras are present, it reloads the record by
	 * entity and id and copies its STATUS and XFECHA into the currently selected row, so it relies
	 * on the selection still pointing at the edited record.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String id = data.getStringExtra(DKDBConstantes.ID);
			data.getStringExtra(DKDBConstantes.STATUS);
			String entidad = data.getStringExtra(DKDBConstantes.ESTRUCTURA_XENTIDAD);

			// Obtengo el registro actualizado desde la base de datos
			Hashtable registroactualizado = this.getRegistroDB(entidad, id);

			if (registroactualizado != null) {

				Hashtable<String, String> registroGrilla = getRegistroSeleccionadoTabla();
				registroGrilla.put(DKDBConstantes.STATUS,
						(String) registroactualizado.get(DKDBConstantes.STATUS));
				registroGrilla.put(DKDBConstantes.XFECHA,
						(String) registroactualizado.get(DKDBConstantes.XFECHA));

				actualizarRegistro(registroGrilla);

			}

		}
		// The superclass is called in every case, whether or not data came back.
		super.onActivityResult(requestCode, resultCode, data);
	}

}
