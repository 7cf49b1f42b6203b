/*
 * Lists the records of one entity in an expandable grid and runs the row actions on them: create,
 * edit, read-only view, print, delete, confirm, map, or return the row to the caller. Rows are
 * filtered either by a search text or by a flow-status combo. onCreate reads the entity and
 * options from the intent extras, then starts IniciarValoresTask. That task posts
 * inicializarValores, which picks the perspective and builds the search or flow controls, and may
 * then post onBuscar for the first query. A query goes through aplicarBusqueda into ManagerFilter
 * and stores the rows in data. armarGrilla then turns each row into display strings in arr_campos
 * and icon ids in arr_xstatus and arr_status, which CustomItemAdapter reads by position. The
 * selected index optionMenuSelec is shared by all row actions, and child-form results and push
 * messages update or refresh the grid.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkEntidadMapsManager;
import ar.com.branonix.core.db.storage.DkEntidadStatusManager;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.SyncManager;
import ar.com.branonix.core.maps.DkMapsActivity;
import ar.com.branonix.core.print.I_Printer;
import ar.com.branonix.core.print.PrinterManager;
import ar.com.branonix.core.push.PushListener;
import ar.com.branonix.core.push.PushManager;
import ar.com.branonix.core.ui.custom.DKTablaManager;
import ar.com.branonix.core.ui.custom.component.DkCombobox;
import ar.com.branonix.core.ui.custom.component.TableItem;
import ar.com.branonix.core.ui.custom.component.grid.ExpandableHeightGridView;
import ar.com.branonix.core.ui.custom.screen.helper.GestorImpresion;
import ar.com.branonix.core.ui.custom.screen.helper.GestorRegistros;
import ar.com.branonix.core.ui.custom.screen.helper.ManagerFilter;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DeKaUtilPerspectivas;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Registers itself with PushManager once a perspective is found and unregisters in finish, so
 * notificarRecepcionPush can rerun the search while the screen is open. Subclasses can add a
 * header and footer through getEncabezado and getPie, and can redirect the forms by overriding
 * getIntentRegistro and getIntentRegistroRO.
 */
public class DeKaBrowserFilter extends AppCompatActivity implements PushListener {

    //// --------------- CONSTANTES -----------------[}
    public static final String BROWSER_VALOR_PRECARGADOS = "datos";
    /**
     * Intent extra with an initial search text; onCreate copies it into _valorbusqueda, and
     * inicializarValores puts it into the search box when empty searches are allowed.
     */
    public static final String BROWSER_VALOR_BUSQUEDA = "valorbusqueda";
    /**
     * Boolean intent extra; when it is absent, _ejecutarBusquedaVacia keeps its default true, so
     * the search box is filled and the first search runs when the screen opens.
     */
    public static final String BROWSER_EJECUTAR_BUSQUEDA_VACIA = "BROWSER_EJECUTAR_BUSQUEDA_VACIA";
    /**
     * Intent extra for the entity kind; onCreate copies only a value other than
     * TIPO_ENTIDAD_NORMAL, so a missing extra (getInt gives 0) keeps the normal kind.
     */
    public static final String BROWSER_TIPO_ENTIDAD = "tipoentidad";
    /**
     * Normal entities get the full edit menus; any other value limits the context menu to consult
     * and print, and the options menu to cancel.
     */
    public static final int TIPO_ENTIDAD_NORMAL = 0;
    public static final int TIPO_ENTIDAD_MAESTRO = 1;
    private static final String _VERSION = "$Id: DeKaBrowserFilter.java 680 2010-12-01 11:25:44Z dev $";
    private static final boolean DEBUG = false;

    //// --------------- ATRIBUTOS -----------------[}
    protected int count_for_filter = 0;
    /**
     * Perspective type that picks both the perspective definition and the tap behaviour: browser
     * mode opens the record, selection mode returns the tapped row to the caller.
     */
    protected String type_browser = DKDBConstantes.PERSPECTIVE_TYPE_BROWSER;
    protected ExpandableHeightGridView gridView;
    protected RelativeLayout rlGridView;
    protected TextView txf_busqueda;
    protected String titulo;
    /**
     * Field names returned by the last query under COLUMNA; createRow reads them by the same index
     * as the column titles, and getListaDeCampos exposes them.
     */
    protected String[] idsCamposValues;
    /**
     * Field ids requested from the query, taken from the perspective, reordered by
     * burbujaColumnas, plus the entity key when the perspective does not list it.
     */
    protected String[] idsColumnasValues;
    protected LinearLayout linearlayoutEncabezado;
    protected RelativeLayout linearlayout;
    /**
     * Index of the row last tapped or long-pressed; every row action reads data at this index. It
     * starts at -1, which onFilaSeleccionada and onActivityResult treat as no row chosen.
     */
    protected int optionMenuSelec = -1;
    protected boolean isShowMapa = false;
    protected ManagerFilter managerFilter;
    /**
     * When the entity has a flow field, true replaces the search box with the flow combo, and
     * searches then filter by the selected status.
     */
    protected boolean isShowCombo = true;
    /**
     * Flow status combo created by createCombo; onBuscar uses it only while txf_busqueda is null.
     */
    protected DkCombobox comboflow;
    /**
     * Copied from the intent only when not normal; decides which menus and row actions are
     * available.
     */
    private int tipoEntidad = TIPO_ENTIDAD_NORMAL;
    /**
     * Replaced on each cargarGridConDatosFiltrados call; limpiarDatosGrid and actualizarRegistro
     * notify it after changing the row lists.
     */
    private CustomItemAdapter myadapter;
    private String dkid;
    private String entidad;
    /**
     * Name of the entity's flow status field, or null when the entity has no flow. Menus, search
     * mode, row icons and the edit rules all branch on it.
     */
    private String entidadCampoFlow;
    private I_Printer i_Printer;
    private DkStructureManager dkStructureManager;
    private DkEntidadStatusManager dkEntidadStatusManager;
    /**
     * Rows of the current result; positions here must match arr_campos and the icon lists, since
     * the adapter reads both by the same index.
     */
    private Vector<Hashtable<String, String>> data;
    private GestorRegistros gestorRegistros;
    private PrinterManager printerManager;
    private DeKaUtilPerspectivas util;
    /**
     * Field name to formula text; only XSTATUS is set, which createRow turns into a status icon
     * instead of text.
     */
    private Hashtable<String, String> formulas;
    /**
     * Field id to pipe-separated option labels for combo renders; created on the first combo field
     * with options, so null means no such column.
     */
    private Hashtable<String, String> optionText;
    /**
     * Field id to date render code; created on the first date field, so null means no date column.
     */
    private Hashtable<String, String> renderFecha;
    /**
     * The chosen perspective row, whose definition XML completarParametros parses into columns.
     */
    private Hashtable _perspectiva;
    /**
     * Column titles in display order; also serves as the marker that completarParametros has run,
     * through verificarParametrosNotNull.
     */
    private String[] columnas;
    private GestorImpresion gestorImpresion;
    private ProgressDialog progressDialog = null;
    /**
     * Set by isPermitirModificacion for the status being filtered; when false, non-draft flow rows
     * open read-only instead of in the edit form.
     */
    private boolean permitirModificacionNextStatusFlow = false;
    private String _valorbusqueda = null;
    private boolean _ejecutarBusquedaVacia = true;
    /**
     * Drawable id per row for the XSTATUS icon, in the same order as arr_campos; left empty when
     * no status formula column is shown.
     */
    private ArrayList<Double> arr_xstatus;
    /**
     * Drawable id per row for the flow status icon, in the same order as arr_campos; left empty
     * for entities without a flow column.
     */
    private ArrayList<Double> arr_status;
    private DKTablaManager.IDatos iDatos;
    /**
     * One slot per displayed perspective field: the absolute value is the column priority, a
     * negative value means descending, and 0 means none was given. It is passed to every query and
     * drives burbujaColumnas.
     */
    private int[] sortOrder;
    /**
     * Display strings of each row, built by createRow; its size is the adapter's item count.
     */
    private ArrayList<ArrayList<String>> arr_campos = new ArrayList<ArrayList<String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_browserfilter);

        linearlayoutEncabezado = (LinearLayout) findViewById(R.id.ln_encabezado);
        linearlayout = (RelativeLayout) findViewById(R.id.rl_browser);
        Bundle extras = getIntent().getExtras();
        // The framework action bar may be absent under an AppCompat theme, so the icon is set only
        // when it exists.
        if (getActionBar() != null) {
            getActionBar().setIcon(R.drawable.icon_home);
        }
        // Without extras nothing is loaded: there is no entity, no perspective and no search, and
        // the loader is never shown.
        if (extras != null) {
            titulo = extras.getString("titulo");
            setTitle(titulo);

            entidad = extras.getString("entidad");
            // Looked up first because ManagerFilter setup, the menus and inicializarValores all
            // branch on whether the entity has a flow field.
            entidadCampoFlow = new DkStructureManager().getCampoFlow(entidad);

            // dkid is only echoed back in the selection result, so the caller can match the answer
            // to the field that asked.
            if (extras.getString("dkid") != null)
                dkid = extras.getString("dkid");

            if (extras.getString(DKDBConstantes.PERSPECTIVE) != null)
                type_browser = extras.getString(DKDBConstantes.PERSPECTIVE);

            if (extras.getInt(BROWSER_TIPO_ENTIDAD) != TIPO_ENTIDAD_NORMAL)
                tipoEntidad = extras.getInt(BROWSER_TIPO_ENTIDAD);

            if (extras.getString(BROWSER_VALOR_BUSQUEDA) != null) {
                _valorbusqueda = extras.getString(BROWSER_VALOR_BUSQUEDA);
            }
            // containsKey is checked because getBoolean on a missing key gives false, while the
            // default wanted here is true.
            if (extras.containsKey(BROWSER_EJECUTAR_BUSQUEDA_VACIA)) {
                this._ejecutarBusquedaVacia = extras.getBoolean(BROWSER_EJECUTAR_BUSQUEDA_VACIA);
            }

            managerFilter = new ManagerFilter(entidad, tipoEntidad);

            DkEntidadMapsManager managermapa = new DkEntidadMapsManager();
            // Decides whether the Mapa entries appear in the menus.
            isShowMapa = managermapa.entidadContieneMapa(entidad);

            // Header and footer views are added before the data task starts, so they are in place
            // before any rows are built.
            this.createComponentes();

            // The loader is dismissed by the task's onPostExecute and again by armarGrilla when
            // the rows are done.
            showLoader();
            new IniciarValoresTask().execute();
        }
    }

    /**
     * Carga los componentes graficos del browser a partir delllamado del metodos
     * getPie() y getEncabezado()
     */
    protected void createComponentes() {
        // getPie and getEncabezado are each called several times, so an override must return the
        // same view instance every time. Otherwise the layout params go on one view and another
        // view is added.
        if (this.getPie() != null) {
            RelativeLayout.LayoutParams piePlusParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            piePlusParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            this.getPie().setLayoutParams(piePlusParams);
            // Index 0 inserts the footer before the layout's existing children; the
            // ALIGN_PARENT_BOTTOM rule keeps it at the bottom.
            linearlayout.addView(this.getPie(), 0);
        }
        if (this.getEncabezado() != null) {
            RelativeLayout.LayoutParams encabezadoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            encabezadoParams.setMargins(5, 5, 5, 5);
            encabezadoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            this.getEncabezado().setLayoutParams(encabezadoParams);
            linearlayoutEncabezado.addView(this.getEncabezado(), 0);
        }
    }

    /**
     * Devuelve una vista pie para ser incrustada dentro del layout del browser
     *
     * @return vista
     */
    protected View getPie() {
        // Subclasses override this to supply a footer; null adds nothing.
        return null;
    }

    /**
     * Devuelve una vista encabezado para ser incrustada dentro del layout del browser
     *
     * @return vista
     */
    protected View getEncabezado() {
        // Subclasses override this to supply a header; null adds nothing.
        return null;
    }

    /**
     * Called from IniciarValoresTask.doInBackground. runOnUiThread from a background thread posts
     * the body, and the task's onBuscar call is posted after it, so the perspective is set up
     * before the first search runs on the UI thread.
     */
    private void inicializarValores() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Calling the getter here also sets txf_busqueda. onBuscar and actualizarPush take
                // the text-search path whenever that field is non-null; a flow entity clears it
                // below so that they filter by the flow combo.
                if (_ejecutarBusquedaVacia)
                    getTxf_busqueda().setText(_valorbusqueda);

                // util must exist before completarParametros, which parses the perspective XML
                // with it.
                util = new DeKaUtilPerspectivas();

                //obtengo los semiconstantes
                DkSemiconstManager mgr = new DkSemiconstManager();
                // An empty semiconstant leaves count_for_filter at 0, so any search length is
                // accepted.
                String result = mgr.getValorDeSemiconstante("COUNT_FOR_FILTER", true);

                if (!result.equalsIgnoreCase("")) {
                    count_for_filter = Integer.valueOf(result);
                }
                DkStructureManager structureManager = managerFilter.getDkStructureManager();

                Vector<Hashtable<String, String>> perspectivas = structureManager.getPerspectivas(entidad);
                if (perspectivas != null) {
                    // The loop does not stop at a match, so if several perspectives share the
                    // requested type, the last one is used.
                    for (int i = 0; i < perspectivas.size(); i++) {
                        Hashtable<String, String> element = perspectivas.elementAt(i);
                        String value = element.get(DKDBConstantes.PERSPECTIVE_TYPE);

                        if (type_browser.equalsIgnoreCase(value)) {
                            // Taking the definition out and putting it back under the same key
                            // leaves the map's content unchanged; the element itself becomes the
                            // current perspective.
                            String text = element.get(DKDBConstantes.PERSPECTIVE_DEFINITION);
                            element.remove(DKDBConstantes.PERSPECTIVE_DEFINITION);
                            element.put(DKDBConstantes.PERSPECTIVE_DEFINITION, text);
                            setPerspectiva(element);
                        }
                    }
                    // When no perspective has the requested type, the first listed perspective is
                    // used; this branch expects the list to hold at least one element.
                    if (getPerspectiva() == null) {
                        Hashtable<String, String> element = perspectivas.elementAt(0);
                        String text = element.get(DKDBConstantes.PERSPECTIVE_DEFINITION);
                        element.remove(DKDBConstantes.PERSPECTIVE_DEFINITION);
                        element.put(DKDBConstantes.PERSPECTIVE_DEFINITION, text);
                        setPerspectiva(element);
                    }
                    managerFilter.getCampoClaveEntidad();

                    //llenar las formulas
                    formulas = new Hashtable<String, String>();
                    formulas.put("XSTATUS", DKDBConstantes.FORMULA_STATUS);

                    // si posee flow se crea el componente del flow de entidad
                    if (isShowCombo && entidadCampoFlow != null) {
                        LinearLayout linearBusqueda = (LinearLayout) findViewById(R.id.linear_busqueda);
                        linearBusqueda.setVisibility(View.GONE);

                        LinearLayout linearFlow = (LinearLayout) findViewById(R.id.linear_flow);
                        // statusflow becomes the combo's dkId; createCombo fills the combo with
                        // the entity's statuses and runs a search on each selection.
                        createCombo("statusflow", linearFlow);
                        // The search box is hidden, so searches go by the flow combo.
                        txf_busqueda = null;
                    } else {
                        LinearLayout linearFlow = (LinearLayout) findViewById(R.id.linear_flow);
                        linearFlow.setVisibility(View.GONE);

                        // Both getters look the views up and cache them; the button getter also
                        // wires its click to buscar(true).
                        getTxf_busqueda();
                        getBitmapButtonField();
                    }
                } else {
                    // With no perspectives only a notice is shown. The grid block below is
                    // skipped, so gridView stays null and the push listener is not registered.
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(DeKaBrowserFilter.this);
                    alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                    alert.setMessage(getResources().getString(R.string.msj_falta_perspectiva));
                    alert.show();
                }

                if (getPerspectiva() != null) {
                    rlGridView = (RelativeLayout) findViewById(R.id.rl_grid);
                    gridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
                    arr_xstatus = new ArrayList<Double>();
                    arr_status = new ArrayList<Double>();

                    // Without a flow the grid starts hidden; onBuscar shows it once a search
                    // returns rows.
                    if (entidadCampoFlow == null) {
                        rlGridView.setVisibility(View.GONE);
                    }

                    //cargo la grilla con los datos actuales
                    cargarGridConDatosFiltrados(getIDatos().getData());

                    // The listener is registered only when a perspective exists; finish removes it
                    // again.
                    PushManager.getInstance().addListenerPush(DeKaBrowserFilter.this);
                    PushManager.getInstance().cleanerNotifiPush();
                }
            }
        });
    }

    /**
     * Basicamente inicializar las formulas para que se armen correctamente las celdas
     */
    public void inicializar() {
        // Public reset of formulas to the single XSTATUS entry, the same content
        // inicializarValores sets.
        formulas = new Hashtable<String, String>();
        formulas.put("XSTATUS", DKDBConstantes.FORMULA_STATUS);
    }

    /**
     * Verifica si los parametros (columnas, claves) estan correctamente inicializados
     * Caso contrario se intenta inicializarlos.
     */
    public void verificarParametrosNotNull() {
        // Empty or missing column titles mean the perspective has not been parsed yet, so parsing
        // is attempted again before any query uses idsColumnasValues or sortOrder.
        if (getColumnas() == null || getColumnas().length == 0)
            completarParametros();
    }

    /**
     * Carga la grilla del browser con los datos filtrados segun el texto de busqueda
     * @param result datos para armar la grilla
     */
    protected void cargarGridConDatosFiltrados(final Vector result) {
        // Each call creates a new adapter, so the listeners and the context-menu registration are
        // set again on the grid.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //recargo mis datos
                setData(result);
                myadapter = new CustomItemAdapter(DeKaBrowserFilter.this);
                gridView.setExpanded(true);
                gridView.setSelector(R.drawable.style_grid_select);
                gridView.setAdapter(myadapter);
                // Registration lets openContextMenu on a long press show the menu built by
                // onCreateContextMenu.
                registerForContextMenu(gridView);
                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
                        // The position is stored before the menu opens because onCreateContextMenu
                        // and ejecutarMenu find the row only through optionMenuSelec.
                        optionMenuSelec = pos;
                        openContextMenu(gridView);
                        // Returning true consumes the long press, so the click listener is not
                        // also fired.
                        return true;
                    }
                });
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
                        aplicarAccionCeldaGrilla(pos);
                    }
                });
                // The rows are rebuilt from whatever data holds after setData above.
                armarGrilla();
            }
        });
    }

    /**
     * Evento ejecutado al seleccionar una fila de la grilla
     */
    protected void aplicarAccionCeldaGrilla(int pos) {
        // The tap sets the selected row first. Browser mode then opens the edit or read-only form
        // through the status rules, and selection mode returns the row to the caller. Other types
        // only record the position.
        optionMenuSelec = pos;
        if (tipoEntidad == TIPO_ENTIDAD_NORMAL) {

        }
        if (type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_BROWSER)) {
            isRegistroModificable();
        } else if (type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_SELECCION)) {
            onFilaSeleccionada(null);
        }
    }

    /**
     * Carga la grilla con datos de entrada
     * @param result datos para la grilla
     */
    protected void cargarGrillaDatosExternos(final Vector<Hashtable<String, String>> result) {
        // Takes rows supplied by a subclass instead of querying; columns are parsed first because
        // createRow needs them.
        verificarParametrosNotNull();
        setData(result);

        createRows();
    }

    /**
     * Carga la grilla con una consulta realizada a la base de datos con los parametros pasados
     * @param busqueda texto de busqueda
     * @param condicion condiciones adicionales de la busqueda
     */
    protected void cargarGrillaDatosExternos(String busqueda, HashMap<String, String> condicion) {
        verificarParametrosNotNull();
        Vector result = null;
        // The result table holds field names under COLUMNA, in result order, and the row maps
        // under VALOR; VALOR can be missing when nothing matched.
        Hashtable grilla = managerFilter.getResultadoBusqueda(busqueda, true, idsColumnasValues, condicion, sortOrder);
        idsCamposValues = (String[]) grilla.get("COLUMNA");
        if (grilla.get("VALOR") != null) {
            result = (Vector) grilla.get("VALOR");
        }
        //IF es para salir si es que no hay datos
        if (((result == null || result.size() == 0) && gridView == null))
            return;
        // Once the grid exists, a null or empty result still replaces data, so the grid is
        // cleared.
        setData(result);
        createRows();
    }

    /**
     * Carga la grilla con una consulta hecha a la base de datos con los parametros pasados
     * @param busqueda texto de busqueda
     * @param status_flow campo flow
     */
    protected void aplicarBusqueda(String busqueda, String status_flow) {
        // For a flow search the condition maps the flow field to the value the caller builds, for
        // example "=" followed by the selected combo id.
        HashMap<String, String> condicion = null;
        if (status_flow != null) {
            condicion = new HashMap<String, String>();
            condicion.put(entidadCampoFlow, status_flow);
        }

        //se verifica si hay estados en el flow para poder modificar sus datos
        this.isPermitirModificacion(status_flow);

        Hashtable grilla = managerFilter.getResultadoBusqueda(busqueda, true, idsColumnasValues, condicion, sortOrder);
        idsCamposValues = (String[]) grilla.get("COLUMNA");
        Vector<Hashtable<String, String>> result = null;
        if (grilla.get("VALOR") != null) {
            result = (Vector) grilla.get("VALOR");
        }
        // se carga la grilla
        setData(result);
    }

    /**
     * Verifica si el flow seleccioando permite modificar, en caso contrario consultar solamente
     * @param status_flow campo salida flow
     */
    private void isPermitirModificacion(String status_flow) {
        // With no flow filter, edits of non-draft flow rows are not allowed.
        if (status_flow == null) {
            permitirModificacionNextStatusFlow = false;
        } else {
            DkEntidadStatusManager statusManager = new DkEntidadStatusManager();
            // The first character is dropped before parsing, because callers pass "=" followed by
            // the status id; "=7" looks up the next statuses of status 7.
            Vector<Hashtable<String, String>> nextStatuses = statusManager.getListaNextStatus(entidad, Long.parseLong(status_flow.substring(1)));
            //si no tiene nextStatuses entonces es un status final y por ende no se deja modificar
            if (nextStatuses == null) {
                permitirModificacionNextStatusFlow = false;
            } else {
                permitirModificacionNextStatusFlow = true;
                // The loop stops at the first next status whose action is neither 1 nor 3, so
                // editing stays allowed only when every next status allows it. An empty list also
                // leaves it allowed.
                for (int i = 0; i < nextStatuses.size() && permitirModificacionNextStatusFlow; i++) {
                    Hashtable<String, String> nextStatus = nextStatuses.elementAt(i);
                    /*Solo las acciones "1" y "3" de los nextStatus permiten modificaciones*/
                    switch (nextStatus.get(DKDBConstantes.ENTIDADSTATUS_ACTION)) {
                        case "3":
                        case "1":
                            permitirModificacionNextStatusFlow = true;
                            break;
                        default:
                            permitirModificacionNextStatusFlow = false;
                    }
                }
            }
        }
    }

    /**
     * Limpia los datos del grid
     */
    private void limpiarDatosGrid() {
        // Used before each full rebuild and after an empty explicit search; with all three lists
        // empty, the adapter reports zero rows until they are filled again.
        arr_campos.clear();
        arr_status.clear();
        arr_xstatus.clear();
        myadapter.notifyDataSetChanged();
        gridView.invalidateViews();
        gridView.invalidate();
    }

    /**
     * Completa en memoria los parametros necesarios para el armado de columnas desde el xml de la perspectiva
     */
    private void completarParametros() {
        if (getPerspectiva() != null) {
            if (getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION) != null) {

                // The definition XML is read for its items node and split by node type; only Field
                // nodes are turned into columns.
                String valor = getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION).toString();
                Vector<Element> vcampos = util.getXMLCompleto(valor, DeKaUtilPerspectivas.NODO_ITEMS);
                Hashtable<String, Vector<Element>> camposxml = util.getTiposNodos(vcampos);

                // With no parsed nodes nothing is set, so columnas stays null and
                // verificarParametrosNotNull will retry on the next search.
                if (camposxml != null && camposxml.size() > 0) {
                    Vector<Element> campos = camposxml.get("Field");
                    Hashtable<String, Hashtable<String, String>> camposAMostrar = util.getCamposAMostrar(campos);
                    // This local array shadows the field until setColumnas stores it below.
                    String[] columnas = new String[camposAMostrar.size()];

                    // sortOrder is indexed by the field's position in the perspective, while
                    // titles are packed by j, counting only fields that have a title.
                    sortOrder = new int[camposAMostrar.size()];
                    // por seguridad si falta el id de nombre en el xml se agrea automaticamente
                    Vector<String> idcolum = new Vector<String>();

                    int j = 0;
                    boolean contieneclave = false;
                    for (int orden = 0; orden < camposAMostrar.size(); orden++) {
                        // camposAMostrar is keyed by the 1-based position as a string, so "1" is
                        // the first field shown.
                        Hashtable<String, String> value = camposAMostrar.get(String.valueOf(orden + 1));

                        if (value.get(DKDBConstantes.PERSPECTIVE_TITLE) != null) {
                            columnas[j] = value.get(DKDBConstantes.PERSPECTIVE_TITLE);
                            String strid = value.get(DKDBConstantes.PERSPECTIVE_NAME);
                            idcolum.add(strid);
                            String sortasc = value.get(DKDBConstantes.PERSPECTIVE_SORTASC);
                            String sortorder = value.get(DKDBConstantes.PERSPECTIVE_SORTORDER);

                            // Seteo del orden de las columnas
                            if (sortorder != null && !sortorder.equalsIgnoreCase("")) {
                                try {
                                    sortOrder[orden] = Integer.parseInt(sortorder);
                                    // Se convierte el 0 en 100 para poder diferenciar entre el 0 por default y el verdadero
                                    if (sortOrder[orden] == 0) sortOrder[orden] = 100;
                                    // Seteo del tipo de orden a partir del dato de ascendente del XML
                                    if (sortasc != null && !sortasc.equalsIgnoreCase("")) {
                                        if (sortasc.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_SORTASC_FALSE)) {
                                            // El null siempre se considera True
                                            sortOrder[orden] = sortOrder[orden] * -1;
                                        }
                                    }
                                } catch (Exception e) {
                                    // El 0 es el valor por defecto para los valores que no son numericos
                                }
                            }

                            //chequeamos el valor del render, y si no hay, lo cargamos
                            String render = value.get(DKDBConstantes.PERSPECTIVE_RENDER);
                            // Only combo and date renders are remembered; any other render value
                            // leaves the field shown as stored.
                            if (render != null && !render.equalsIgnoreCase("")) {
                                if (render.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_RENDER_COMBO)) {
                                    //cuando es un combo procedo a cargar las rutas
                                    String opciones = value.get(DKDBConstantes.PERSPECTIVE_OPTIONTEXT);
                                    // The table is created only when the first combo field with
                                    // options appears.
                                    if (optionText == null && opciones != null) {
                                        optionText = new Hashtable<String, String>();
                                    }
                                    if (opciones != null) {
                                        // The options are kept raw, with labels split by pipes,
                                        // and are split for each row in getDatosLista.
                                        optionText.put(strid, opciones);
                                    }
                                } else if (render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_D)
                                        || render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_F)
                                        || render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_d)
                                        || render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_T)
                                        || render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_t)) {
                                    //cuando es fecha procedo a cargar dichas rutas
                                    if (renderFecha == null) {
                                        renderFecha = new Hashtable<String, String>();
                                    }
                                    // createRow looks up this render code to format the field's
                                    // value through getDatosFecha.
                                    renderFecha.put(strid, render);
                                }
                            }
                            // The comparison ignores case and tells whether the entity key is
                            // already among the requested ids.
                            if (strid.equalsIgnoreCase(managerFilter.getCampoClaveEntidad())) {
                                contieneclave = true;
                            }
                            j++;
                        }
                    }
                    if (!contieneclave) {
                        // The key is needed in every row, because delete, select, consult and map
                        // all read it; when added here it has no title, so it is fetched but not
                        // shown as a column.
                        idcolum.add(managerFilter.getCampoClaveEntidad());
                    }

                    // The id array is rebuilt from the vector; its order still follows the
                    // perspective until burbujaColumnas runs.
                    idsColumnasValues = new String[idcolum.size()];
                    idsColumnasValues = idcolum.toArray(new String[idcolum.size()]);
                    setColumnas(columnas);

                    // Ordeno los ids de columnas en base a la prioridad seteada por el XML
                    burbujaColumnas();
                }
            }
        }
    }

    /**
     * Ordena las columnas que se deben mostrar en el GridView a partir de la prioridad seteada
     * desde la perspectiva del XML asociada
     */
    private void burbujaColumnas() {
        // Bubble sort on absolute priority, moving each id and title together with its priority.
        // Example: priorities [3, -1, 2] with ids [A, B, C] end as [-1, 2, 3] with [B, C, A].
        // Fields with 0 move ahead of all others.
        for (int i = 0; i < sortOrder.length - 1; i++) {
            for (int j = 0; j < sortOrder.length - i - 1; j++) {
                // Intercambio el orden de ids y columnas si el elemento siguiente es menor que el actual
                if (Math.abs(sortOrder[j + 1]) < Math.abs(sortOrder[j])) {
                    int aux = sortOrder[j + 1];
                    sortOrder[j + 1] = sortOrder[j];
                    sortOrder[j] = aux;

                    String auxS = idsColumnasValues[j + 1];
                    idsColumnasValues[j + 1] = idsColumnasValues[j];
                    idsColumnasValues[j] = auxS;

                    auxS = columnas[j + 1];
                    columnas[j + 1] = columnas[j];
                    columnas[j] = auxS;
                }
            }
        }
    }

    /**
     * Built once on first use. It exposes this screen's state to DKTablaManager and to the row
     * builders here, and each method reads the current fields, so later changes to data or columns
     * are seen without rebuilding it.
     */
    protected DKTablaManager.IDatos getIDatos() {
        if (iDatos == null) {
            final DeKaBrowserFilter filter = this;
            iDatos = new DKTablaManager.IDatos() {
                @Override
                public Hashtable<String, String> getCampoClave() {
                    // The key map is indexed by entity name; callers read the key field with
                    // get(entidad).
                    return filter.managerFilter.getClavesDeCampos();
                }

                @Override
                public Vector<Hashtable<String, String>> getData() {
                    return filter.getData();
                }

                @Override
                public Hashtable getFormulas() {
                    return filter.getFormulas();
                }

                @Override
                public String[] getListaDeCampos() {
                    // Field names come from the last query result, not from the perspective.
                    return filter.getListaDeCampos();
                }

                @Override
                public String[] getTitulosColumnas() {
                    return filter.getColumnas();
                }

                @Override
                public void filaSeleccionada(Hashtable<String, String> registro) {
                    Log.i("TABLA", "FILA seleccionada");
                    // Only selection mode returns a row; in browser mode the callback only logs.
                    if (filter.type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_SELECCION)) {
                        filter.onFilaSeleccionada(registro);
                    }
                }

                @Override
                public boolean tipoSeleccion() {
                    Log.i("TABLA", "FILA seleccionada");
                    return filter.type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_SELECCION);
                }

                @Override
                public boolean usarMenuContextual() {
                    return true;
                }

                @Override
                public Vector<DKTablaManager.IDatos.Menu> getMenuContextual() {
                    Vector<DKTablaManager.IDatos.Menu> menu = new Vector<DKTablaManager.IDatos.Menu>();
                    int estado = -1;
                    if (estado == 2) {
                        //solo deberia poder ver
                        menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_CONSULTAR, "Consultar"));
                    } else {
                        menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_NUEVO, "Nuevo"));
                        menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_MODIFICAR, "Modificar"));
                        menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_ELIMINAR, "Eliminar"));

                        if (filter.isShowMapa)
                            menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_MAPA, "Mapa"));
                    }
                    Log.d("DKCORE", "menus agregados!!!");
                    return menu;
                }

                @Override
                public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener() {
                    // Maps menu ids to the same actions as ejecutarMenu, including the single and
                    // group map entries.
                    return new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            switch (id) {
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
                                    eliminarRegistro();
                                    break;
                                case DkCoreConstants.MENU_ID_MAPA:
                                    showMapa(false);
                                    break;
                                case DkCoreConstants.MENU_ID_MAPAGROUP:
                                    showMapa(true);
                                    break;
                                default:
                                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getApplicationContext());
                                    alert.setTitle("AVISO");
                                    alert.setMessage("Opcion de menu no valida.");
                                    alert.show();
                                    break;
                            }
                            return true;
                        }
                    };
                }

                // Only flow entities get a value list: the flow field maps to a table from status
                // id to status internal key. createRow uses it so the FLOW formula parses the
                // internal key instead of the stored id.
                @Override
                public Hashtable<String, Hashtable<String, String>> getListaValores() {
                    Hashtable<String, Hashtable<String, String>> result = null;
                    if (filter.entidadCampoFlow != null) {
                        // getListaStatus is queried on every call, and verificarListaValores calls
                        // this up to three times per field of each row.
                        Vector<Hashtable<String, String>> statusList = filter.getDkEntidadStatusManager().getListaStatus(filter.entidad);
                        Hashtable<String, String> temp = new Hashtable<String, String>();
                        for (Hashtable<String, String> status : statusList) {
                            temp.put(status.get(DKDBConstantes.ENTIDADSTATUS_ID), status.get(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY));
                        }
                        result = new Hashtable<String, Hashtable<String, String>>();
                        result.put(filter.getDkStructureManager().getCampoFlow(filter.entidad), temp);
                    }
                    return result;
                }
            };
        }
        return iDatos;
    }

    /**
     * Completa en memoria los objetos relacionados al registro (para objets cuyo campo es clave foranea)
     *
     * @param registro registro con clave foranea para ser completada
     */
    private void completarCamposForeign(Hashtable registro) {

        DKCrudManager crudManager = managerFilter.getDkCrudManager();
        Hashtable estructuraEntidad = managerFilter.getEstructuraEntidad();

        Enumeration claves = estructuraEntidad.keys();

        while (claves.hasMoreElements()) {
            String clave = (String) claves.nextElement();
            Log.d("DKCORE", "Procesando campo : " + clave);
            Hashtable estructuraCampo = (Hashtable) estructuraEntidad.get(clave);

            String tipoDato = (String) estructuraCampo.get(DKDBConstantes.ESTRUCTURA_TIPODATO);

            if (tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FORENKEY)) {
                Log.d("DKCORE", "Campo de tipo clave foranea encontrado");
                String nombreCampo = (String) estructuraCampo.get(DKDBConstantes.ESTRUCTURA_NOMINT);
                String nombreEntidadForeign = (String) estructuraCampo.get(DKDBConstantes.ESTRUCTURA_TABREL);

                try {
                    Vector vect = crudManager.findByPKey(nombreEntidadForeign, registro.get(nombreCampo).toString());
                    Log.d("DKCORE", "Cantidad de resultados devueltos : " + vect.size());
                    Hashtable resultadoBusqueda = (Hashtable) vect.elementAt(0);
                    registro.put(nombreEntidadForeign.toUpperCase(), resultadoBusqueda);
                } catch (DKDBException e) {

                    Crashlytics.logException(e);
                    Log.e("DKCORE", "ERROR durante la busqueda en la tabla foranea : campo = " + nombreCampo + " ; tabla foranea = " + nombreEntidadForeign + " ; valor de busqueda = " + registro.get(nombreEntidadForeign).toString() + " ; " + e.getMessage());
                }
            }
        }
    }

    //// --------------- MENU -----------------[}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Built each time the menu opens, after the long press has stored optionMenuSelec, so the
        // entries match the pressed row.
        String status = getEstadoRegistroSeleccionado();
        if (type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_SELECCION)) {
            menu.add(0, DkCoreConstants.MENU_ID_SELECCIONAR, 0, "Seleccionar");
            menu.add(0, DkCoreConstants.MENU_ID_BUSCAR, 1, "Buscar");
            menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 2, "Cancelar");
        } else if (tipoEntidad == TIPO_ENTIDAD_NORMAL) {

            // Rows without a status value get no consult or edit entry; print, map, confirm and
            // delete are still added below.
            if (status != null) {
                Hashtable<String, String> registro;
                String idStatus = null;
                Hashtable<String, String> statusFlow;
                boolean esHistorico = false;
                boolean sinErrorEFlow = true;
                registro = this.getIDatos().getData().get(this.optionMenuSelec);
                if (entidadCampoFlow != null) {
                    if (registro.containsKey(entidadCampoFlow)) {
                        idStatus = registro.get(entidadCampoFlow);
                        // The stored flow value is parsed as a status id to fetch its status row;
                        // a historical external action leads to consult only.
                        statusFlow = getDkEntidadStatusManager().getStatus(entidad, Long.parseLong(idStatus));
                        esHistorico = statusFlow.get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION).equals(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO);
                    } else { //error
                        sinErrorEFlow = false;
                    }
                }
                if (sinErrorEFlow) //si no hubo error en el flow
                {
                    // Mirrors isRegistroModificable so the entry matches what a tap does. A flow
                    // row not in draft whose next statuses do not all allow changes gets consult;
                    // a non-draft row without flow, or in a historical status, gets consult;
                    // everything else, including every draft, gets Modificar.
                    if ((entidadCampoFlow != null && (!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) && (!permitirModificacionNextStatusFlow))) {
                        menu.add(0, DkCoreConstants.MENU_ID_CONSULTAR, 2, "Consultar");
                    } else if ((!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)
                            && ((entidadCampoFlow == null) || esHistorico))) {
                        menu.add(0, DkCoreConstants.MENU_ID_CONSULTAR, 2, "Consultar");
                    } else
                        menu.add(0, DkCoreConstants.MENU_ID_MODIFICAR, 1, "Modificar");
                }
            }
            // Print is listed regardless of status; imprimir checks the status when chosen.
            menu.add(0, DkCoreConstants.MENU_ID_IMPRIMIR, 3, "Imprimir");

            if (isShowMapa)
                menu.add(0, DkCoreConstants.MENU_ID_MAPA, 4, "Mapa");

            // Confirm and delete are offered only for entities without a flow field.
            if (entidadCampoFlow == null) {
                menu.add(0, DkCoreConstants.MENU_ID_CONFIRMAR, 5, "Confirmar");
            }

            if (entidadCampoFlow == null) {
                menu.add(0, DkCoreConstants.MENU_ID_ELIMINAR, 8, "Eliminar");
            }
        } else {
            // Any kind other than normal can only be consulted and printed.
            menu.add(0, DkCoreConstants.MENU_ID_CONSULTAR, 0, "Consultar");
            menu.add(0, DkCoreConstants.MENU_ID_IMPRIMIR, 1, "Imprimir");
        }
        Log.d("DKCORE", "menus agregados!!!");
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Selection mode offers select, search and cancel. Normal entities get new, search and
        // cancel, plus confirm all when they have no flow and a group map when mapping is on.
        // Other kinds only get cancel.
        if (type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_SELECCION)) {
            menu.add(0, DkCoreConstants.MENU_ID_SELECCIONAR, 0, "Seleccionar");
            menu.add(0, DkCoreConstants.MENU_ID_BUSCAR, 1, "Buscar");
            menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 2, "Cancelar");
        } else if (tipoEntidad == TIPO_ENTIDAD_NORMAL) {
            menu.add(0, DkCoreConstants.MENU_ID_NUEVO, 0, "Nuevo");

            if (entidadCampoFlow == null) {
                menu.add(0, DkCoreConstants.MENU_ID_CONFIRMAR_TODOS, 6, "Confirmar Todos");
            }

            menu.add(0, DkCoreConstants.MENU_ID_BUSCAR, 7, "Buscar");
            menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 9, "Cancelar");
            if (isShowMapa)
                menu.add(0, DkCoreConstants.MENU_ID_MAPAGROUP, 10, "Mapa");
        } else
            menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 2, "Cancelar");
        Log.d("DKCORE", "menus agregados!!!");
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both menus route to ejecutarMenu, so an id does the same thing from either menu.
        int menuid = item.getItemId();
        ejecutarMenu(menuid);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuid = item.getItemId();
        ejecutarMenu(menuid);
        return true;
    }

    /**
     * The options menu and the context menu share this method, so ids must be unique across both.
     */
    protected void ejecutarMenu(int menuid) {
        switch (menuid) {
            case DkCoreConstants.MENU_ID_CANCELAR:
                finish();
                break;
            case DkCoreConstants.MENU_ID_BUSCAR:
                // buscar shows the loader and runs the search through SearchDataTask.
                buscar(true);
                break;
            case DkCoreConstants.MENU_ID_SELECCIONAR:
                // A null row makes onFilaSeleccionada use the row at optionMenuSelec.
                onFilaSeleccionada((Hashtable<String, String>) null);
                break;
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
                // Only drafts can be deleted; any other status gets a notice instead.
                String statuss = getEstadoRegistroSeleccionado();

                if (statuss.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {
                    eliminarRegistro();
                } else {
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                    alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                    alert.setMessage(getResources().getString(R.string.msj_no_permite_eliminar));
                    alert.show();
                }
                break;
            case DkCoreConstants.MENU_ID_IMPRIMIR:
                imprimir();
                break;
            case DkCoreConstants.MENU_ID_VER_ESTADO:
                verEstadoRegistro();
                break;
            case DkCoreConstants.MENU_ID_CONFIRMAR:
                // The selected row is wrapped in a one-element vector so confirmarDatos handles
                // one row and all rows the same way.
                Vector<Hashtable<String, String>> datos = new Vector<Hashtable<String, String>>();
                Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
                datos.addElement(registro);
                Log.d("DKCORE", "_Confirmar");
                confirmarDatos(datos);
                break;
            case DkCoreConstants.MENU_ID_CONFIRMAR_TODOS:
                Log.d("DKCORE", "_ConfirmarTodos" + getEntidad());
                // Confirm all passes every loaded row; changeStatus is given draft as the status
                // the rows move from.
                confirmarDatos(this.getIDatos().getData());
                break;
            case DkCoreConstants.MENU_ID_NUEVO_PLANTILLA_OTRO:
                crearDesdeOtro();
                break;
            case DkCoreConstants.MENU_ID_MAPA:
                showMapa(false);
                break;
            case DkCoreConstants.MENU_ID_MAPAGROUP:
                showMapa(true);
                break;
        }
    }

    /**
     * Verifica si el estado del registro es modificable
     */
    private void isRegistroModificable() {
        // For normal entities, decides for the selected row whether to open the read-only form or
        // the edit form, using the same rules as the context menu. Rows without status, and other
        // kinds, do nothing.
        String status = getEstadoRegistroSeleccionado();
        if (tipoEntidad == TIPO_ENTIDAD_NORMAL) {
            if (status != null) {
                Hashtable<String, String> registro;
                String idStatus = null;
                Hashtable<String, String> statusFlow;
                boolean esHistorico = false;
                boolean sinErrorEFlow = true;
                if (entidadCampoFlow != null) {
                    registro = this.getIDatos().getData().get(this.optionMenuSelec);
                    if (registro.containsKey(entidadCampoFlow)) {
                        idStatus = registro.get(entidadCampoFlow);
                        statusFlow = getDkEntidadStatusManager().getStatus(entidad, Long.parseLong(idStatus));
                        esHistorico = statusFlow.get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION).equals(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO);
                    } else { //error
                        sinErrorEFlow = false;
                    }
                }

                if (sinErrorEFlow) //si no hubo error en el flow
                {
                    // The first two branches cover rows that cannot be edited; drafts and flow
                    // rows in an editable state reach modificar, which checks again.
                    if ((entidadCampoFlow != null && (!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) &&
                            (!permitirModificacionNextStatusFlow))) {
                        consultaRO();
                    } else if ((!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)
                            && ((entidadCampoFlow == null) || esHistorico))) {
                        consultaRO();
                    } else
                        modificar(this.optionMenuSelec);
                } else {
                    // A flow entity whose row lacks the flow field cannot be classified, so only a
                    // notice is shown.
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                    alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                    alert.setMessage(getResources().getString(R.string.msj_falta_status_flow));
                    alert.show();
                }
            }
        }
    }

    /**
     * Confirma el status a un registro
     *
     * @param vect registros a ser confirmados
     */
    private void confirmarDatos(Vector<Hashtable<String, String>> vect) {
        try {
            DKCrudManager manager = managerFilter.getDkCrudManager();
            // changeStatus is asked to move the given rows from draft to terminated status; a null
            // or empty returned table means every row succeeded.
            Hashtable exception = manager.changeStatus(getEntidad(), vect, DKDBConstantes.STATUS_IDBORRADOR, DKDBConstantes.STATUS_IDTERMINADO);

            if (exception == null || exception.size() == 0) {
                //sincronizacion manual
                SyncManager.getInstance().sincronizacionSimple(null, true);
            } else {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.titulo_error));
                // The error table is appended to the message through its string form.
                alert.setMessage(getResources().getString(R.string.titulo_error) + " " + exception);
                alert.show();
            }
        } catch (DKDBException ex) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.titulo_error));
            alert.setMessage(getResources().getString(R.string.titulo_error) + " " + ex);
            alert.show();
        }
    }

    /**
     * Elimina un registro de la la entidad seleccionada.
     */
    private void eliminarRegistro() {
        Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
        if (registro != null) {

            // The entity's key field name comes from getCampoClave, and the row's value under that
            // field is the id passed to the delete.
            String idregistro = registro.get(getIDatos().getCampoClave().get(entidad));

            boolean resultadoBorrado = getGestorRegistros().borrarRegistro(entidad, idregistro);

            if (resultadoBorrado) {

                // The row leaves data before the display lists are trimmed at the same index, so
                // the three lists stay aligned.
                this.getIDatos().getData().removeElement(registro);
                // The row goes from the adapter's lists too; an AdapterView refuses removeViewAt.
                arr_campos.remove(optionMenuSelec);
                // The icon lists can be empty when no status column is shown, hence the size
                // checks before removing.
                if (arr_xstatus.size() > optionMenuSelec) arr_xstatus.remove(optionMenuSelec);
                if (arr_status.size() > optionMenuSelec) arr_status.remove(optionMenuSelec);
                myadapter.notifyDataSetChanged();
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                alert.setMessage(getResources().getString(R.string.msj_eliminado_exito));
                alert.show();
            } else {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                alert.setMessage(getResources().getString(R.string.msj_no_permite_eliminar));
                alert.show();
            }
        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.titulo_informacion));
            alert.setMessage(getResources().getString(R.string.msj_sin_resultados));
            alert.show();
        }

    }

    /**
     * Evento ejecutado una vez seleccionada una fila de la grilla (solo aplica para el browser de seleccion)
     *
     * @param registro registro de la fila (solo en caso de browser de modo seleccion, sino es nulo)
     */
    protected void onFilaSeleccionada(Hashtable<String, String> registro) {
        // With no row given, the selected row is used; -1 means nothing was selected, and the
        // notice below is shown.
        if (registro == null && this.optionMenuSelec >= 0) {
            registro = this.getIDatos().getData().get(this.optionMenuSelec);
        }
        if (registro != null) {
            try {
                String valorClave = registro.get(getIDatos().getCampoClave().get(entidad));
                String valordescr = "";

                // Without a description field the description extra stays empty.
                if (managerFilter.getCampoDescripcion() != null) {
                    valordescr = registro.get(managerFilter.getCampoDescripcion());
                }

                Intent intent = new Intent();
                intent.putExtra(DKDBConstantes.ESTRUCTURA_CLAVE, valorClave);
                intent.putExtra(DKDBConstantes.DESCRIPCION, valordescr);
                intent.putExtra("dkid", dkid);
                intent.putExtra(DKDBConstantes.STATUS, DKDBConstantes.STATUS_TERMINADO);
                intent.putExtra(DKDBConstantes.ESTRUCTURA_XENTIDAD, entidad);
                intent.putExtra("VALOR", new HashMap<String, String>(registro));
                // This result carries the selected key, the description (empty when the entity
                // has no description field), the caller's dkid, a terminated status, the entity,
                // and a HashMap copy of the whole row.
                setResult(DkCoreConstants.ACTIVITY_RESULT_BOTONBUSQUEDA, intent);
                // Closing returns the result to the activity that started this screen for a
                // result.
                finish();
            } catch (Exception e) {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                alert.setMessage(getResources().getString(R.string.msj_error_seleccion_registro));
                alert.show();
            }
        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.titulo_notificacion));
            alert.setMessage(getResources().getString(R.string.msj_error_seleccion_registro));
            alert.show();
        }
    }

    /**
     * Realiza la busqueda en la base de datos segun los parametros configurados
     *
     * @param isClickButon indica si se invoca desde el boton buscar o no
     */
    public void buscar(boolean isClickButon) {
        // The argument is not passed on: SearchDataTask calls onBuscar with true, so any search
        // started here shows the no-results notice and clears the grid when nothing matches.
        showLoader();
        // The empty string argument is ignored by the task.
        new SearchDataTask().execute("");
    }

    private void onBuscar(boolean isClickButon) {
        // Posted to the UI thread from the task's background thread, so the task's onPostExecute
        // can close the loader first; armarGrilla closes it again when the rows are built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Columns are parsed if they are not ready yet, because the query needs
                // idsColumnasValues and sortOrder.
                verificarParametrosNotNull();
                if (txf_busqueda != null) {
                    String busqueda = getTxf_busqueda().getText().toString();

                    //filtro de cantidad de valores para buscarr
                    if (busqueda.equalsIgnoreCase("")) {
                        //busco vacio
                        aplicarBusqueda("", null);
                    } else if (count_for_filter >= 0) {
                        //aplico el filtro standar
                        if (busqueda.length() >= (count_for_filter)) {
                            // Example: with count_for_filter 3, "abc" is searched, while "ab"
                            // shows the dialog below and keeps the previous rows.
                            aplicarBusqueda(busqueda, null);
                        } else {
                            // The OK button only closes the dialog; data still holds the previous
                            // result, so the code below redraws those rows.
                            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(DeKaBrowserFilter.this);
                            alert.setTitle(getResources().getString(R.string.titulo_error_requeridos));
                            alert.setMessage("Se debe ingresar al menos " + count_for_filter + " caracteres a buscar");
                            alert.setPositiveButton(R.string.s_btn_aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();

                            alert.show();
                        }
                    }
                } else if (comboflow != null) {
                    // The combo's selected item is prefixed with "=" to form an equality condition
                    // on the flow field; isPermitirModificacion strips that first character again.
                    String id_flow = (String) comboflow.getSelectedItem();
                    //por ahora para mobile solo aplico al busqueda flow
                    aplicarBusqueda("", "=" + id_flow);
                }
                // An empty result from a search shows the notice, clears the adapter lists and
                // hides the grid, so stale rows do not stay visible.
                if (getData() == null || getData().size() == 0) {
                    if (isClickButon) {
                        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(DeKaBrowserFilter.this);
                        alert.setTitle(getResources().getString(R.string.titulo_informacion));
                        alert.setMessage(getResources().getString(R.string.msj_sin_resultados));
                        alert.show();
                        limpiarDatosGrid();
                        rlGridView.setVisibility(View.GONE);
                    }
                    if ((gridView == null))
                        return;
                } else {
                    // Grid visibility follows the result, because it starts hidden for entities
                    // without a flow.
                    rlGridView.setVisibility(View.VISIBLE);

                    armarGrilla();
                }
            }
        });
    }

    /**
     * Crea un registro nuevo de la entidad asociada
     */
    protected void nuevoRegistro() {
        // Flow entities need an initial value for their flow field; without one, records cannot be
        // created on the device and the form is not opened.
        DkStructureManager structureManager = getDkStructureManager();
        String campoFlow = structureManager.getCampoFlow(entidad);
        if (campoFlow != null) {
            String valorInicialCampoFlow = structureManager.findFieldStructureByCampoTabla(entidad, campoFlow, DKDBConstantes.ESTRUCTURA_INITIALVALUE);
            if (valorInicialCampoFlow == null || valorInicialCampoFlow.equals("")) {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                alert.setTitle("Nuevo Registro");
                alert.setMessage("La entidad " + entidad.toUpperCase() + " no permite crear registros desde el dispositivo, deben ser creados desde el servidor.");
                alert.show();
                return;
            }
        }
        // New records start in draft status. Request code 0 is used for every child form, and
        // onActivityResult tells new from edited by the FORMULARIO_ESTADO extra.
        Intent intent = this.getIntentRegistro(DKDBConstantes.STATUS_IDBORRADOR);
        startActivityForResult(intent, 0);
    }

    /**
     * Modifica un registro
     *
     * @param index posicion dentro de la grilla del registro a modificarse
     */
    protected void modificar(int index) {
        // Repeats the status checks so it can be called directly. Only drafts, or flow rows in a
        // status that is not historical, reach the form.
        Hashtable<String, String> registro = this.getIDatos().getData().get(index);
        if (registro != null) {
            String status = registro.get(DKDBConstantes.STATUS);
            String idregistro = registro.get(getIDatos().getCampoClave().get(entidad));
            if (idregistro == null)
                //////// lo hice asi para el caso de que sea un campo id en vez con el nombre de la entidad
                idregistro = registro.get(DKDBConstantes.ID);
            String idStatus = null;
            Hashtable<String, String> statusFlow;
            boolean esHistorico = false;
            boolean sinErrorEFlow = true;
            if (entidadCampoFlow != null) {
                if (registro.containsKey(entidadCampoFlow)) {
                    idStatus = registro.get(entidadCampoFlow);
                    statusFlow = getDkEntidadStatusManager().getStatus(entidad, Long.parseLong(idStatus));
                    esHistorico = statusFlow.get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION).equals(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO);
                } else { //error
                    sinErrorEFlow = false;
                }
            }
            if (sinErrorEFlow) {
                if (!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)
                        && ((entidadCampoFlow == null) || esHistorico)) {
                    android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                    alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                    alert.setMessage(getResources().getString(R.string.msj_no_permite_modificar));
                    alert.show();
                } else {

                    // The form receives the row's current status together with its id.
                    Intent intent = this.getIntentRegistro(status);
                    intent.putExtra("id", idregistro);

                    startActivityForResult(intent, 0);
                }
            } else {
                android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
                alert.setTitle(getResources().getString(R.string.titulo_notificacion));
                alert.setMessage(getResources().getString(R.string.msj_falta_status_flow));
                alert.show();
            }
        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.titulo_notificacion));
            alert.setMessage(getResources().getString(R.string.msj_seleccionar_registro));
            alert.show();
        }
    }

    private String parcheProblemaStatus(String status) {
        if (status.equalsIgnoreCase(DKDBConstantes.STATUS_BORRADOR)) {
            status = DKDBConstantes.STATUS_IDBORRADOR;
        } else if (status.equalsIgnoreCase(DKDBConstantes.STATUS_ENVIADO)) {
            status = DKDBConstantes.STATUS_IDENVIADO;
        } else if (status.equalsIgnoreCase(DKDBConstantes.STATUS_TERMINADO)) {
            status = DKDBConstantes.STATUS_IDTERMINADO;
        }
        return status;
    }

    /**
     * Crea un registro en base a vinculaciones de registros
     */
    protected void crearDesdeOtro() {
        // Opens a new draft form seeded from the selected record's id; FORMULARIO_ESTADO 4 is
        // passed with it to the form.
        Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
        if (registro != null) {
            String idregistro = registro.get(getIDatos().getCampoClave().get(entidad));
            if (idregistro == null)
                //////// lo hice asi para el caso de que sea un campo id en vez con el nombre de la entidad
                idregistro = registro.get(DKDBConstantes.ID);
            Intent intent = this
                    .getIntentRegistro(DKDBConstantes.STATUS_IDBORRADOR);
            intent.putExtra("id", idregistro);
            intent.putExtra("FORMULARIO_ESTADO", 4);
            startActivityForResult(intent, 0);
        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                    this);
            alert.setTitle(getResources().getString(
                    R.string.titulo_notificacion));
            alert.setMessage(getResources().getString(
                    R.string.msj_seleccionar_registro));
            alert.show();
        }
    }

    /**
     * Group mode sends the key of every loaded row; single mode sends only the selected row's key.
     * The map activity also gets the entity and its key field name.
     */
    private void showMapa(boolean isgroup) {
        String[] ids = null;
        if (isgroup) {
            ids = new String[this.getIDatos().getData().size()];
            int index = 0;
            for (Hashtable<String, String> registros : this.getIDatos().getData()) {
                ids[index] = registros.get(getIDatos().getCampoClave().get(entidad));
                index++;
            }
        } else {
            ids = new String[1];
            Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
            ids[0] = registro.get(getIDatos().getCampoClave().get(entidad));
        }
        if (ids != null) {

            Intent intent = new Intent(this, DkMapsActivity.class);
            intent.putExtra("list_id", ids);
            intent.putExtra("entidad", entidad);
            intent.putExtra("id_entidad", getIDatos().getCampoClave().get(entidad));

            startActivityForResult(intent, 0);
        }
    }

    /**
     * Consulta un registro
     */
    protected void consultaRO() {
        // Opens the read-only form with the row's key; tipo 3 is passed along with it.
        Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
        if (registro != null) {
            String idregistro = registro.get(getIDatos().getCampoClave().get(entidad));


            Intent intent = this.getIntentRegistroRO();
            intent.putExtra("id", idregistro);
            intent.putExtra("tipo", 3);

            startActivityForResult(intent, 0);

        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                    this);
            alert.setTitle(getResources().getString(
                    R.string.titulo_notificacion));
            alert.setMessage("Debe seleccionar un registro en la tabla");
            alert.show();
        }

    }

    /**
     * Imprime un registro directamente a la impresora, siempre que se tenga el servicio activo y siempre que el estado del registro lo permita
     */
    private void imprimir() {
        // The checks run in order: printing must be allowed, then a printer must be configured,
        // then the row must be in sent status. Each failure shows its own notice and stops.
        if (!FormImpresora.sePuedeUsarLaImpresora()) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                    this);
            alert.setTitle(getResources().getString(
                    R.string.titulo_notificacion));
            alert.setMessage(getResources().getString(
                    R.string.msj_opcion_no_permitida));
            alert.show();
            return;
        } else if (!FormImpresora.estaConfiguradaLaImpresora()) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                    this);
            alert.setTitle(getResources().getString(
                    R.string.titulo_notificacion));
            alert.setMessage(getResources().getString(
                    R.string.msj_impresora_no_configurada));
            alert.show();
            return;
        }

        Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);

        Log.d("DKCORE", "DEBUG ----> Registro seleccionado para impresion : " + registro.get(DKDBConstantes.ID));
        String status = registro.get(DKDBConstantes.STATUS);
        // Only rows whose STATUS equals the sent id can be printed.
        if (!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDENVIADO)) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(
                    this);
            alert.setTitle(getResources().getString(
                    R.string.titulo_notificacion));
            alert.setMessage(getResources().getString(
                    R.string.msj_no_permite_imprimir));
            alert.show();
            return;
        } else {
            // Printing goes by the row's ID field, not by the entity key field used by the other
            // actions.
            String pk = registro.get(DKDBConstantes.ID);

            this.getGestorImpresion().imprimirRegistro(getEntidad(), pk);
            // The toast shows right after the request is handed to the print helper.
            Toast.makeText(this, "Imprimiendo ...", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Muestra el estado del registro seleccionado
     */
    private void verEstadoRegistro() {
        // Flow entities show the status title from the flow table; other entities map the draft,
        // terminated and sent ids to their names and show any other value as stored.
        String status = this.getEstadoRegistroSeleccionado();
        if (status != null) {
            if (entidadCampoFlow != null) {
                String idstatus;
                Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
                idstatus = registro.get(entidadCampoFlow);
                Hashtable<String, String> registroFlow = getDkEntidadStatusManager().getStatus(entidad, Long.parseLong(idstatus));
                status = registroFlow.get(DKDBConstantes.ENTIDADSTATUS_TITLE);
            } else {
                if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {
                    status = DKDBConstantes.STATUS_BORRADOR;
                } else if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDTERMINADO)) {
                    status = DKDBConstantes.STATUS_TERMINADO;
                } else if (status.equalsIgnoreCase(DKDBConstantes.STATUS_IDENVIADO)) {
                    status = DKDBConstantes.STATUS_ENVIADO;
                }
            }
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle("Estado del Registro");
            alert.setMessage("Estado del registro: " + status.toUpperCase());
            alert.show();
        } else {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.titulo_informacion));
            alert.setMessage(getResources().getString(R.string.msj_sin_resultados));
            alert.show();
        }
    }

    /*============================= METODOS PARA CRUD =============================*/

    /**
     * Obtiene el Intent correspondiente para la creacion de un registro
     *
     * @param status estado por default asignado al registro
     * @return intent para llamar al siguiente activity
     */
    protected Intent getIntentRegistro(String status) {
        // Subclasses can override this to open another form; the status extra sets the record's
        // initial state in the form.
        Intent intent = new Intent(this, DekaForm.class);
        intent.putExtra("entidad", getEntidad());
        intent.putExtra(DKDBConstantes.STATUS, status);
        intent.putExtra("titulo", titulo);

        return intent;
    }

    /**
     * Obtiene el Intent correspondiente para la  consulta de un registro
     *
     * @return intent para llamar al siguiente activity
     */
    protected Intent getIntentRegistroRO() {
        // Read-only counterpart of getIntentRegistro; callers add the record id and mode.
        Intent intent = new Intent(this, DekaFormRO.class);
        intent.putExtra("entidad", getEntidad());
        intent.putExtra("titulo", titulo);

        return intent;
    }

    /**
     * Obtiene el status del registro que se encuentra seleccionado por el usuario
     *
     * @return status del registro
     */
    private String getEstadoRegistroSeleccionado() {
        // Reads STATUS from the row at optionMenuSelec; null when that row has no status value.
        Hashtable<String, String> registro = this.getIDatos().getData().get(this.optionMenuSelec);
        String status = null;
        if (registro != null) {
            status = registro.get(DKDBConstantes.STATUS);
        }
        return status;
    }

    /**
     * Actualiza la fila correspondiente a un registro, si es nuevo lo agrega al grid
     *
     * @param registro registro a actualizar el grid
     * @param isNew    boolean si el registro es nuevo o modificado
     */
    private void actualizarRegistro(Hashtable<String, String> registro, boolean isNew) {
        // Keeps data, arr_campos and the icon lists aligned after a form returns. A flow row whose
        // flow value no longer equals the combo's selection is dropped from view instead of being
        // updated.
        boolean addFile = true;

        //proceso el flow para que se pueda mostrar o no correctamente
        if (entidadCampoFlow != null) {
            if (registro.get(entidadCampoFlow) != null) {//si tiene el campo seteado
                String status = registro.get(entidadCampoFlow);
                String idFlow = (String) comboflow.getSelectedItem();
                // Example: the combo shows status A and the edited record moved to B; an existing
                // row is removed at optionMenuSelec, and a new record is not added.
                if (!status.equalsIgnoreCase(idFlow)) {
                    addFile = false;
                    if (!isNew) {
                        arr_campos.remove(this.optionMenuSelec);
                        this.getIDatos().getData().remove(this.optionMenuSelec);
                        if (arr_xstatus.size() > optionMenuSelec) arr_xstatus.remove(optionMenuSelec);
                        if (arr_status.size() > optionMenuSelec) arr_status.remove(optionMenuSelec);
                    }
                }
            }
        }
        if (addFile) {
            if (isNew) {
                // createRow with -1 appends the row's icons, while a real index replaces the icons
                // at that position.
                ArrayList<String> str = createRow(registro, -1);
                arr_campos.add(str);
            } else {
                // The refreshed record replaces the old map at the same position, so the selection
                // index stays valid.
                this.getIDatos().getData().remove(this.optionMenuSelec);
                this.getIDatos().getData().add(this.optionMenuSelec, registro);
                ArrayList<String> str = createRow(registro, this.optionMenuSelec);
                arr_campos.remove(this.optionMenuSelec);
                arr_campos.add(this.optionMenuSelec, str);
            }
        }
        // The grid is redrawn in place, without rebuilding every row.
        myadapter.notifyDataSetChanged();
        gridView.invalidateViews();
        gridView.invalidate();
    }

    /**
     * Obtiene el registro de una tabla de la base de datos.
     *
     * @param entidad nombre de la tabla
     * @param id      clave del registro
     * @return registro de la entidad pasada por parametro
     */
    public Hashtable<String, String> getRegistroDB(String entidad, String id) {
        // Returns the first record matching the primary key, or null when nothing matches or the
        // lookup throws.
        try {
            DKCrudManager manager = managerFilter.getDkCrudManager();
            // The entity name is upper-cased for the lookup.
            Vector<Hashtable<String, String>> vect = manager.findByPKey(entidad.toUpperCase(), id);
            if (vect != null && vect.size() > 0) {
                return vect.elementAt(0);
            }
        } catch (DKDBException ex) {

            Crashlytics.logException(ex);
            Log.e("DKCORE", "dekabrowserfilter.getRegistroDB()" + ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results carrying data are handled; their ID and XENTIDAD extras name the record the
        // form saved, and that record is reread from the database.
        if (data != null) {
            String id = data.getStringExtra(DKDBConstantes.ID);
            String entidad = data.getStringExtra(DKDBConstantes.ESTRUCTURA_XENTIDAD);

            Hashtable<String, String> registroactualizado = getRegistroDB(entidad, id);
            int estado = data.getIntExtra("FORMULARIO_ESTADO", -1);
            // FORMULARIO_ESTADO 1 marks a new record: it is appended, then a full search reruns
            // when a flow combo exists or rows are shown.
            if (estado == 1) {
                this.actualizarRegistro(registroactualizado, true);

                if ((isShowCombo && entidadCampoFlow != null) || (arr_campos != null && arr_campos.size() > 0)) {
                    this.buscar(false);
                }
            }
            if (estado != 1) {
                // After the screen is recreated no row is selected, and its own search shows the
                // record.
                if (registroactualizado != null && optionMenuSelec >= 0
                        && optionMenuSelec < getIDatos().getData().size()) {
                    this.actualizarRegistro(registroactualizado, false);
                }
            }
        }
        // The superclass call runs whether or not the result carried data.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*============================= GETTERS Y SETTERS =============================*/
    private GestorRegistros getGestorRegistros() {
        // Created on first use and kept for the life of the screen; the other manager getters
        // below follow the same pattern.
        if (gestorRegistros == null) {
            gestorRegistros = new GestorRegistros();
        }
        return gestorRegistros;
    }

    protected DkEntidadStatusManager getDkEntidadStatusManager() {
        if (dkEntidadStatusManager == null) {
            dkEntidadStatusManager = new DkEntidadStatusManager();
        }
        return dkEntidadStatusManager;
    }

    protected DkStructureManager getDkStructureManager() {
        if (dkStructureManager == null) {
            dkStructureManager = new DkStructureManager();
        }
        return dkStructureManager;
    }

    public String getEntidad() {
        return entidad;
    }

    public void setEntidad(String entidad) {
        this.entidad = entidad;
    }

    public Hashtable getFormulas() {
        return formulas;
    }

    public void setFormulas(Hashtable formulas) {
        this.formulas = formulas;
    }

    /**
     * The view is looked up only while the field is null, so after inicializarValores sets
     * txf_busqueda to null, the next call looks it up again.
     */
    public TextView getTxf_busqueda() {
        if (txf_busqueda == null) {
            txf_busqueda = (TextView) findViewById(R.id.edt_browserbuscar);
            // Selecting all on focus lets a new search text replace the old one.
            txf_busqueda.setSelectAllOnFocus(true);
        }
        return txf_busqueda;
    }

    private ImageView bitmapField;

    /**
     * Created once; the click listener runs an explicit search, which shows the no-results notice
     * on an empty result.
     */
    private ImageView getBitmapButtonField() {
        if (bitmapField == null) {
            bitmapField = (ImageView) findViewById(R.id.img_browserbuscar);
            bitmapField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buscar(true);
                }
            });
        }
        return bitmapField;
    }

    public Hashtable getPerspectiva() {
        return _perspectiva;
    }

    public void setPerspectiva(Hashtable perspectiva) {
        this._perspectiva = perspectiva;
    }

    public String[] getColumnas() {
        return columnas;
    }

    public void setColumnas(String[] columnas) {
        this.columnas = columnas;
    }

    /**
     * These are the field names set by the last query, not the perspective ids.
     */
    public String[] getListaDeCampos() {
        return idsCamposValues;
    }

    public void setListaDeCampos(String[] idsCamposValues) {
        this.idsCamposValues = idsCamposValues;
    }

    public Vector<Hashtable<String, String>> getData() {
        return data;
    }

    public void setData(Vector<Hashtable<String, String>> data) {
        this.data = data;
    }

    private GestorImpresion getGestorImpresion() {
        if (this.gestorImpresion == null) {
            this.gestorImpresion = new GestorImpresion();
        }
        return this.gestorImpresion;
    }

    public HashMap<String, String> inicializarDatos() {
        return null;
    }

    public void mostrarProgreso(String estado) {

    }

    /**
     * A non-empty vector triggers a refresh; null or empty does nothing.
     */
    public void respuestaSincronizarTablas(Vector error) {
        Log.d("DKCORE", " Sincronizacion " + error);
        if (error != null && error.size() > 0) {
            Log.d("DKCORE", " Sincronizacion actualizar tabla");
            refrescarTabla();
        }
    }

    /**
     * Refreshing reruns the current search through the loader and SearchDataTask.
     */
    public void refrescarTabla() {
        buscar(false);
    }

    /**
     * Fills the flow combo with the status titles as shown labels and the status ids as codes, in
     * the order getListaStatus returns them.
     */
    protected DkCombobox createCombo(String dkId, LinearLayout linear_flow) {

        comboflow = (DkCombobox) findViewById(R.id.spinner_flow);
        comboflow.setDkId(dkId);

        Vector<Hashtable<String, String>> statusList = getDkEntidadStatusManager().getListaStatus(entidad);
        String cod[] = new String[statusList.size()];
        String val[] = new String[statusList.size()];
        int i = 0;
        for (Hashtable<String, String> status : statusList) {
            cod[i] = status.get(DKDBConstantes.ENTIDADSTATUS_ID);
            val[i] = status.get(DKDBConstantes.ENTIDADSTATUS_TITLE);
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(DeKaBrowserFilter.this, android.R.layout.simple_spinner_item, val);

        adapter.setDropDownViewResource(R.layout.spinner_layout);

        // Apply the adapter to the spinner
        comboflow.setAdapter(adapter, cod);
        // Every selection runs an explicit search. Android spinners also report their initial
        // selection after layout, so a search also runs when the combo first appears.
        comboflow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            //cunado de selecciona uno de los componentes del combo se invoca el metodo de filtro

            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                //buscar por flow
                buscar(true);
            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        return comboflow;
    }

    /**
     * Overridable hook called after data changes; here it rebuilds all rows.
     */
    protected void createRows() {
        armarGrilla();
    }

    //tomo un registro y lo convierto en la lista de valores de una fila de la grilla
    private ArrayList<String> createRow(Hashtable<String, String> registro, int indx_updt) {
        // Builds one row's display strings in title order. Each field takes one branch: formula
        // fields and the flow field add an icon instead of text, option fields show the label at
        // the stored index, date fields are formatted, and other fields are shown as stored or
        // mapped through the value list.
        ArrayList<String> lista_campos = new ArrayList<String>();
        if (getIDatos().getTitulosColumnas() != null) {
            for (int i = 0; i < getIDatos().getTitulosColumnas().length; i++) {
                // The field name is read from the query result at the same index as the title, so
                // both arrays must list the same fields in the same order.
                String key = getIDatos().getListaDeCampos()[i];
                String formulacampo = verificarCampoFormula(key);
                Hashtable<String, String> listaValoresTemp = verificarListaValores(key);

                if (formulacampo != null) {
                    // A row still syncing (SINCRONIZANDO equal to 1) is shown with the terminated
                    // status icon; the row map itself is changed to do so.
                    if (key.equals("XSTATUS")) {
                        String valorSincronizando = registro.get("SINCRONIZANDO");
                        if (valorSincronizando != null && valorSincronizando.equals("1")) {
                            registro.put(key, DKDBConstantes.STATUS_IDTERMINADO);
                        }
                    }
                    // The formula's return value is not kept; the icon goes into arr_xstatus or
                    // arr_status, and no text cell is added.
                    aplicarFormula(formulacampo, registro.get(key), indx_updt);
                } else if (entidadCampoFlow != null && entidadCampoFlow.equalsIgnoreCase(key)) {
                    String valorCampoTemp = registro.get(key);
                    // The stored flow id is first mapped to the status internal key, which the
                    // FLOW formula parses into an icon.
                    aplicarFormula("=FLOW()", listaValoresTemp.get(valorCampoTemp), indx_updt);

                } else if (optionText != null && optionText.containsKey(key)) {
                    //manejo cuando es un optionText
                    String valorCampoTemp = registro.get(key);
                    // A non-numeric value leaves the index at -1, which getDatosLista turns into
                    // null, and getView shows nothing for it.
                    int indx_aux = -1;
                    try {
                        indx_aux = Integer.parseInt(valorCampoTemp);
                    } catch (Exception e) {
                        Log.e("DKCORE", e.getMessage());
                    }
                    // Example: options "Low|Mid|High" with a stored value of 1 show Mid.
                    valorCampoTemp = aplicarFormula(DKDBConstantes.PERSPECTIVE_RENDER, optionText.get(key), indx_aux);
                    lista_campos.add(valorCampoTemp);
                } else if (renderFecha != null && renderFecha.containsKey(key)) {
                    String valorCampoTemp = registro.get(key);
                    valorCampoTemp = aplicarFormula(renderFecha.get(key), valorCampoTemp, indx_updt);
                    lista_campos.add(valorCampoTemp);
                } else {
                    String valorCampoTemp = registro.get(key);
                    if (listaValoresTemp != null) {
                        valorCampoTemp = listaValoresTemp.get(valorCampoTemp);
                    }
                    lista_campos.add(valorCampoTemp);
                }
            }
        }
        return lista_campos;
    }

    /**
     * Returns the formula for a field, or null when the field has none.
     */
    private String verificarCampoFormula(String key) {
        String formulacampo = null;
        if (getIDatos().getFormulas() != null
                && getIDatos().getFormulas().get(key) != null) {
            formulacampo = (String) getIDatos().getFormulas().get(key);
        }
        return formulacampo;
    }

    /**
     * Returns the status table for the flow field, or null for any other field.
     */
    private Hashtable<String, String> verificarListaValores(String key) {
        Hashtable<String, String> listaValoresTemp = null;
        if (getIDatos().getListaValores() != null
                && getIDatos().getListaValores().get(key) != null) {
            listaValoresTemp = getIDatos().getListaValores().get(key);
        }
        return listaValoresTemp;
    }

    /**
     * Returns display text for list renders, date renders and the log-type formula. The status and
     * flow formulas return null and store an icon id for the row instead. imagen starts at -1, the
     * value stored when no icon matches.
     */
    private String aplicarFormula(String formula, String valorColumna, int index_updt) {
        double imagen = -1;
        String texto = null;

        if ("=ARROW()".equalsIgnoreCase(formula.trim())) {
            try {
                valorColumna = valorColumna.replace(',', '.');
                Double.parseDouble(valorColumna);
            } catch (NumberFormatException ne) {

                Crashlytics.logException(ne);
                Log.e(TableItem.class.getName(), ne.getMessage());
            }
        }
        if ("=FLOW()".equalsIgnoreCase(formula.trim())) {
            //cuando es un flow
            try {
                // The flow internal key is STATUS_FLOW followed by a number, so STATUS_FLOW + "3"
                // gives 3 and the icon e3. Only 1 to 9 have icons; other numbers add -1, which
                // shows none.
                double valor = Double.parseDouble(valorColumna.substring(DKDBConstantes.STATUS_FLOW.length(), valorColumna.length()));
                if (valor == 1)
                    imagen = R.drawable.e1;
                else if (valor == 2)
                    imagen = R.drawable.e2;
                else if (valor == 3)
                    imagen = R.drawable.e3;
                else if (valor == 4)
                    imagen = R.drawable.e4;
                else if (valor == 5)
                    imagen = R.drawable.e5;
                else if (valor == 6)
                    imagen = R.drawable.e6;
                else if (valor == 7)
                    imagen = R.drawable.e7;
                else if (valor == 8)
                    imagen = R.drawable.e8;
                else if (valor == 9)
                    imagen = R.drawable.e9;
            } catch (NumberFormatException ne) {

                Crashlytics.logException(ne);
                Log.e(TableItem.class.getName(), ne.getMessage());
            }
            // A non-negative index replaces the icon of an existing row; -1 appends one for a new
            // row.
            if (index_updt >= 0) {
                arr_status.remove(index_updt);
                arr_status.add(index_updt, imagen);
            } else {
                arr_status.add(imagen);
            }

        } else if (DKDBConstantes.FORMULA_FORMATFG.equalsIgnoreCase(formula.trim())) {
            try {
                Double.parseDouble(valorColumna.replace(',', '.'));

            } catch (NumberFormatException ne) {

                Crashlytics.logException(ne);
                Log.e(TableItem.class.getName(), ne.getMessage());
            }
        } else if (DKDBConstantes.FORMULA_STATUS.equalsIgnoreCase(formula.trim())) {
            //cuando es un status
            try {
                // A status value of 0, 1 or 2 selects the draft, confirmed or sent icon; a comma
                // decimal separator is read as a dot.
                double valor = Double.parseDouble(valorColumna.replace(',', '.'));
                if (valor == 0) {
                    imagen = R.drawable.borrador;
                } else if (valor == 1) {
                    imagen = R.drawable.confirmado;
                } else if (valor == 2) {
                    imagen = R.drawable.enviado;
                }
            } catch (NumberFormatException ne) {

                Crashlytics.logException(ne);
                Log.e(TableItem.class.getName(), ne.getMessage());
            }
            // Same replace-or-append rule as the flow icon, applied to the status icon list.
            if (index_updt >= 0) {
                arr_xstatus.remove(index_updt);
                arr_xstatus.add(index_updt, imagen);
            } else {
                arr_xstatus.add(imagen);
            }
        } else if (DKDBConstantes.FORMULA_TYPOLOG.equalsIgnoreCase(formula.trim())) {
            //cuando es un tipo de log
            try {
                // Log type 0 reads as structure and 1 as data; any other value returns null.
                double valor = Double.parseDouble(valorColumna.replace(',', '.'));

                if (valor == 0) {
                    texto = DKDBConstantes.DKLOGSYNC_TYPE_ESTRUCTURA;
                } else if (valor == 1) {
                    texto = DKDBConstantes.DKLOGSYNC_TYPE_DATOS;
                }
            } catch (NumberFormatException ne) {

                Crashlytics.logException(ne);
                Log.e(TableItem.class.getName(), ne.getMessage());
            }
        }
        //si es para manejar los cambios en el render
        else if (formula.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_RENDER)) {
            // Here index_updt carries the option index parsed from the row, not a row position.
            texto = getDatosLista(valorColumna, index_updt);
        } else if (formula != null && !formula.equalsIgnoreCase("")) {

            if (formula.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_D)
                    || formula.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_F)
                    || formula.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_d)
                    || formula.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_T)
                    || formula.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_t))
                texto = getDatosFecha(formula, valorColumna);
        }
        return texto;
    }

    private String getDatosLista(String value, int index) {
        String s;
        if ((value != null) && (!value.equalsIgnoreCase(""))) {
            // The pipe is escaped because split takes a regular expression; an index outside the
            // labels gives null.
            String[] valores = value.split("\\|");
            s = (index >= 0 && index < valores.length) ? valores[index] : null;
        } else {
            s = null;
        }
        return s;
    }

    /**
     * Dependiendo el tipo de render elegido, obtengo los datos correspondientes
     * con la configuracion elegida (fecha)
     */
    private String getDatosFecha(String render, String valor) {
        // The value is parsed in the fixed date string format; if it parses, it is reformatted for
        // the render, otherwise the original string is returned unchanged.
        Calendar c = null;
        if ((valor != null) && (!valor.equalsIgnoreCase(""))) {
            c = BitConverter.convertFixDateStringtoCal("" + valor, true);
        }
        if (c != null) {
            try {
                if (render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_D)) {
                    // Render D uses the device's long date and time formats; the other renders use
                    // fixed patterns with English month and day names.
                    valor = DateFormat.getLongDateFormat(this).format(c.getTime()) + " " +
                            DateFormat.getTimeFormat(this).format(c.getTime());
                } else if (render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_F)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_F, Locale.ENGLISH);
                    valor = sdf.format(c.getTime());
                } else if (render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_d)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_d, Locale.ENGLISH);
                    valor = sdf.format(c.getTime());
                } else if (render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_T)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_T, Locale.ENGLISH);
                    valor = sdf.format(c.getTime());
                } else if (render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_t)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_t, Locale.ENGLISH);
                    valor = sdf.format(c.getTime());
                }
            } catch (Exception e) {
                Log.e("DKCORE", e.getMessage());
            }
        }
        return valor;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean onSavePrompt() {
        return true;
    }

    /**
     * Arma las filas de la grilla a partir de los datos cargados
     */
    protected void armarGrilla() {
        // Clears and rebuilds all rows from data on the UI thread, then closes the loader.
        runOnUiThread(new Runnable() {
            public void run() {
                // Limpiamos la data
                limpiarDatosGrid();
                if (getData() != null) {
                    int indice = 0;

                    if (getData() != null) {

                        // Iterates the data field directly, which holds the same vector that
                        // getData() returns.
                        for (Iterator<Hashtable<String, String>> iterator = data.iterator(); iterator.hasNext(); ) {
                            Hashtable<String, String> registro = iterator.next();

                            ArrayList<String> str = createRow(registro, -1);
                            arr_campos.add(str);
                            indice++;
                            // The adapter is notified every 10 rows and once more after the loop.
                            if (indice == 10) {
                                indice = 0;
                                myadapter.notifyDataSetChanged();
                                gridView.invalidateViews();
                                gridView.invalidate();
                            }
                        }
                    }
                    myadapter.notifyDataSetChanged();
                    gridView.invalidateViews();
                    gridView.invalidate();
                }
                closeLoader();

                // In selection mode a single result is chosen at once and returned to the caller,
                // with no tap needed.
                if (type_browser.equalsIgnoreCase(DKDBConstantes.PERSPECTIVE_TYPE_SELECCION)
                        && gridView.getCount() == 1) {
                    aplicarAccionCeldaGrilla(0);
                }
            }
        });
    }

    /**
     * Repite la busqueda actual y vuelve a armar las filas de la grilla
     */
    private void actualizarPush() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                verificarParametrosNotNull();
                if (txf_busqueda != null) {
                    String busqueda = getTxf_busqueda().getText().toString();

                    if (busqueda.equalsIgnoreCase("")) {
                        aplicarBusqueda("", null);
                    } else if (count_for_filter >= 0) {
                        if (busqueda.length() >= (count_for_filter)) {
                            aplicarBusqueda(busqueda, null);
                        } else {
                            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(DeKaBrowserFilter.this);
                            alert.setTitle(getResources().getString(R.string.titulo_error_requeridos));
                            alert.setMessage("Se debe ingresar al menos " + count_for_filter + " caracteres a buscar");
                            alert.setPositiveButton(R.string.s_btn_aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create();

                            alert.show();
                        }
                    }
                } else if (comboflow != null) {
                    String id_flow = (String) comboflow.getSelectedItem();
                    aplicarBusqueda("", "=" + id_flow);
                }
                if (getData() != null && getData().size() != 0) {
                    rlGridView.setVisibility(View.VISIBLE);
                    arr_status.clear();
                    arr_xstatus.clear();
                    createRows();
                }
            }
        });
    }

    /**
     * doInBackground only posts work to the UI thread, so onPostExecute can close the loader
     * before the rows are built; armarGrilla closes it again at the end.
     */
    class IniciarValoresTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            inicializarValores();

            // The first search runs when an initial text was given or empty searches are allowed;
            // with neither, the grid starts empty until the user searches.
            if ((_valorbusqueda != null && !_valorbusqueda.trim().equalsIgnoreCase(""))
                    || _ejecutarBusquedaVacia) {
                onBuscar(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            closeLoader();
        }
    }

    /**
     * Reads the outer activity's row lists by position. arr_campos gives the count while getItem
     * reads data, so both must hold the same rows in the same order.
     */
    public class CustomItemAdapter extends BaseAdapter {
        public Activity context;
        public LayoutInflater inflater = null;

        public CustomItemAdapter(Activity context) {
            super();
            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ArrayList<Double> getImageId() {
            return arr_xstatus;
        }

        public void setImageId(ArrayList<Double> imageId) {
        }

        @Override
        public int getCount() {
            return arr_campos.size();
        }

        @Override
        public Object getItem(int position) {

            return getIDatos().getData().get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The icon views are hidden only when a view is first inflated; a recycled view keeps
            // the visibility it had then.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.grid_item, null);
                holder.image1 = (ImageView) convertView.findViewById(R.id.img_1);
                // The status icon is hidden when no row has one.
                if (arr_xstatus == null || (arr_xstatus != null && arr_xstatus.size() == 0)) {
                    holder.image1.setVisibility(View.GONE);
                }

                holder.ln = (LinearLayout) convertView.findViewById(R.id.l_item);
                holder.image2 = (ImageView) convertView.findViewById(R.id.img_2);
                if (arr_status == null || (arr_status != null && arr_status.size() == 0)) {
                    holder.image2.setVisibility(View.GONE);
                }
                holder.row = (LinearLayout) convertView.findViewById(R.id.layout_grid);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.id = position;

            if (arr_xstatus != null && arr_xstatus.size() > 0) {
                // The stored double is the drawable id, turned back into an int for
                // decodeResource.
                Double valorImg1 = arr_xstatus.get(position);
                holder.image1.setImageBitmap(BitmapFactory.decodeResource(getResources(), valorImg1.intValue()));
            }
            if (arr_status != null && arr_status.size() > 0) {
                Double valorImg2 = arr_status.get(position);
                holder.image2.setImageBitmap(BitmapFactory.decodeResource(getResources(), valorImg2.intValue()));
            }
            // Old cell texts are removed first, because a recycled view still holds the previous
            // row's cells.
            holder.ln.removeAllViews();
            for (int orden = 0; orden < arr_campos.get(position).size(); orden++) {
                String value = arr_campos.get(position).get(orden);

                // Null or empty values get no text view, so later cells move left instead of
                // leaving a gap.
                if ((value != null) && (!value.equalsIgnoreCase(""))) {
                    TextView txt = new TextView(getApplicationContext());

                    LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    txt.setLayoutParams(layoutParameters);
                    txt.setTextAppearance(getApplicationContext(), R.style.TextViewGrid);
                    txt.setText(value);
                    holder.ln.addView(txt);
                }
            }
            return convertView;
        }

        /**
         * Caches each row's child views so getView skips the lookups on recycled rows.
         */
        public class ViewHolder {
            TextView txt;
            LinearLayout ln;
            LinearLayout row;
            ImageView image1;
            int id;
            ImageView image2;
        }
    }

    @Override
    public String notificarRecepcionPush(String mensaje) {
        // Only the message syncsimple_ reruns the search; any other message is only logged. The
        // method returns null in every case.
        Log.i("DKCORE", "Me llego un push. actualizate");

        if (mensaje.equalsIgnoreCase("syncsimple_")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buscar(true);
                }
            });

        }
        return null;
    }

    @Override
    public void finish() {
        // Unregistering stops pushes from reaching a closing screen, and the loader is dismissed
        // so its window does not outlive the activity.
        PushManager.getInstance().removeListenerActivo(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Also covers destruction without finish, for example on rotation, when the dialog would
        // otherwise still be attached.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showLoader() {
        // Closes any loader still showing so only one is up, then replaces the empty default
        // dialog with a custom layout.
        closeLoader();
        progressDialog = ProgressDialog.show(this, null, null);
        progressDialog.setContentView(R.layout.progress_dialog);
    }

    private void closeLoader() {
        // Safe to call repeatedly; a loader that is not showing is left alone.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Like IniciarValoresTask, its background step only posts onBuscar to the UI thread, so
     * onPostExecute may close the loader before the search runs.
     */
    private class SearchDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            onBuscar(true);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            closeLoader();
            super.onPostExecute(result);
        }
    }
}
