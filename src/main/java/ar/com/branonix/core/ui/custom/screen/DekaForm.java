/*
 * Builds a data-entry Activity at runtime from a dictionary perspective. onCreate reads the
 * entity, state and caller from the intent, or from a serialized draft. IniciarValoresTask then
 * loads the perspective, structure and status flow, and settles estado (1 new, 2 read-only, 3
 * edit, 4 copy of a template). It then has inicializar add one view per field to linerLayout,
 * using scratch fields that getAtributosPerspectivas sets just before each create call.
 * getRegistro copies view values back into the prepare table for formulas, saving and drafts. A
 * static Handler serializes the whole form through Serializacion, and extra per-record data
 * travels as JSON.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkEntidadStatusManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.validator.DkFormulaProcess;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.SyncManager;
import ar.com.branonix.core.queries.QueryManager;
import ar.com.branonix.core.tracking.LBSListener;
import ar.com.branonix.core.tracking.LbsManager;
import ar.com.branonix.core.tracking.PositionBO;
import ar.com.branonix.core.ui.custom.component.DKRadioButton;
import ar.com.branonix.core.ui.custom.component.DkBusquedaTxtf;
import ar.com.branonix.core.ui.custom.component.DkCheckBox;
import ar.com.branonix.core.ui.custom.component.DkDateField;
import ar.com.branonix.core.ui.custom.component.DkLBSfield;
import ar.com.branonix.core.ui.custom.component.DkSpinner;
import ar.com.branonix.core.ui.custom.component.DkStringItem;
import ar.com.branonix.core.ui.custom.component.DkStringItemNumeric;
import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.component.DkTextFieldNumeric;
import ar.com.branonix.core.ui.custom.component.DkTextFieldTitulo;
import ar.com.branonix.core.ui.custom.component.IComponent;
import ar.com.branonix.core.ui.custom.component.OnActivityResultListenerComponent;
import ar.com.branonix.core.ui.custom.component.camara.DkPhotoBtn;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.component.data.DatosFormPanel;
import ar.com.branonix.core.ui.custom.component.entidadesHijas.DkBotonHijoField;
import ar.com.branonix.core.ui.custom.component.firmaDigital.BtnFirmaDigital;
import ar.com.branonix.core.ui.custom.component.lectorCodigoBarras.DkTextFieldCodigoBarras;
import ar.com.branonix.core.ui.custom.component.paneles.DekaFormPanel;
import ar.com.branonix.core.ui.custom.component.paneles.DkBotonPanel;
import ar.com.branonix.core.ui.custom.screen.helper.GestorImpresion;
import ar.com.branonix.core.ui.custom.screen.helper.GestorRegistros;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DeKaUtilPerspectivas;
import ar.com.branonix.core.util.DkStringTokenizer;
import ar.com.branonix.core.util.DkStringUtil;
import ar.com.branonix.core.util.FileUtil;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentIntegratorLectorBarras;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * Componente basico que puede ser cargado a partir de las perspectivas definidas
 * en tablas de diccionario.
 */
public class DekaForm  extends AppCompatActivity{
	private static final String CLAVE_IMAGENES = "CLAVE_IMAGENES";
	/**
	 * Gates the Log.i and Log.d calls in onCreate, onDestroy and the Serializacion save and
	 * restore steps.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Shared by every DekaForm instance, subclasses included. The anonymous Handler is created
	 * inside an instance method, so the message it handles serializes the form that created it,
	 * whichever form sends the message.
	 */
	private static Handler handlerGuardarBorradorSerial = null;
	/**
	 * True only on the instance that found the static handler null and created it. Only that
	 * instance may null the handler in cleanHandlerGuadarBorradorSerial or delete the draft files
	 * in salir.
	 */
	private boolean cerrarHandlerGuardarBorradorSerial = false;
	
	protected String _entidad;
	/**
	 * When set, status-flow ids and rows are looked up under this parent entity before falling
	 * back to _entidad, so a child form follows the parent's flow.
	 */
	protected String _entidadPadre;
	/**
	 * Name of the structure field that holds the status-flow id, resolved by setCampoFlow. A null
	 * value turns off every status-flow step: combo choice, flow lookup and the automatic fill in
	 * getRegistro.
	 */
	protected String _campoStatusFlow;
	/**
	 * Set only in estado 4 to the id of the template record being copied. Serializacion saves it
	 * as the record id so that a restored draft reloads the template again.
	 */
	protected String idRegistroPlanilla=null;
	/**
	 * Id of the record being edited; null for a new record. reinicializarValores overwrites it
	 * with a freshly generated key value.
	 */
	protected String idRegistro=null;
	/**
	 * Vertical container inside the scroll view. getRegistro and onActivityResult look only at its
	 * direct children, so a component is saved or found only if it was added straight to this
	 * layout.
	 */
	protected LinearLayout linerLayout;
	/**
	 * Like _name, _render and _format below, this is overwritten by getAtributosPerspectivas for
	 * each field. createCombo, createBtnFirmaDigital and createDkPhotoBtn read it as the title of
	 * the field processed last.
	 */
	protected String _title;
	protected String _name;
	private String _render;
	private String _format;
	
	/**
	 * Error texts keyed by the map size at insertion time ("0", "1", ...), so each put appends.
	 * The task clears it before loading and shows whatever remains after inicializar.
	 */
	protected Hashtable<String, String> _erroresCreate=new Hashtable<String, String>();
	/**
	 * At most one location field exists per form. getdkLBSfield reuses this instance, and
	 * inicializar appends it to the layout after all other fields.
	 */
	private DkLBSfield dkLBSfield;
	/**
	 * Rebuilt empty on every getRegistro call; controlarValorRequerido adds each required
	 * component whose value is null or "".
	 */
	private Hashtable<String, IComponent> _camposRequeridos=null;
	protected DeKaUtilPerspectivas util=null;	

	/**
	 * Maps a node type, such as field or panel, to the XML elements parsed from the perspective
	 * definition; inicializar walks its field list in order.
	 */
	private Hashtable<String, Vector<Element>> _camposxml=null;
	/**
	 * Status row for the current flow id. Callers read EXTERNALACTION, TITLE and ID from it, and
	 * it is also saved with the draft.
	 */
	protected Hashtable<String,String> _statusFlow;
		
	/**
	 * The task recomputes this value from the status flow. Estado 2 makes the create methods
	 * disable or set read-only their components, and estado 4 copies the template record and its
	 * children as a new record.
	 */
	protected int estado=0;//0: sin definir; 1: alta; 2: historico; 3: modificacion; 4: alta desde idRegistroPlanilla
	/**
	 * A value of 1 marks the form as a new child record: guardarRegistro saves it as an insert,
	 * and the status-flow lookups treat it like estado 1.
	 */
	protected int estado_hijo=0;
	protected String pathImagenInicial =null;//esto es en la inicializacion del form.
	/**
	 * Lowest-priority value source in getValueComponent; only init assigns it, and onCreate passes
	 * null.
	 */
	private Hashtable parametrosQueries=null;
	
	ProgressBar pbar;
	/**
	 * Message of the server-error row found for this record, shown in a dialog by init and
	 * onRegistroTerminado.
	 */
	private String mensajeErrorServidor=null;

	protected DkTextFieldNumeric campoTotal=null;
	protected DkTextFieldNumeric campoCantitem=null;
	/**
	 * Fields whose structure carries a non-empty SENTENCE, keyed by their internal name (NOMINT).
	 * Each entry's atributos later holds the component that receives the computed value.
	 */
	protected Hashtable<String,AtributosComponent> _formulas=new Hashtable<String,AtributosComponent>();
	/**
	 * Components that a child-entity formula updates, keyed by their bracketed field name, for
	 * example "[PEDIDO.TOTAL]"; actualizarValorText writes computed values into them.
	 */
	protected Hashtable _camposAfectados=new Hashtable();
	/**
	 * View id of the component that launched this form; every result intent returns it under the
	 * same key so the caller can route the result.
	 */
	protected int idComponenteLlama;
	/**
	 * A value of 0 means the form was opened from a menu and asks before cancelling. A value of 1
	 * means it was opened for selection: the task then skips resolving estado and loading the
	 * record.
	 */
	protected int tipo=0;
	/**
	 * Caller-supplied values that take precedence over parametrosQueries and the stored record in
	 * getValueComponent.
	 */
	protected HashMap<String,String> valoresPredeterminados=null;
	protected Vector dataItems;
		
	/**
	 * True when the intent extras contain "serializacion". In that case setPerspectiva,
	 * setEstructura, setPrepare and setStatusFlow ignore their arguments and read the saved draft
	 * files instead.
	 */
	protected boolean isSerial=true;
	
	private Serializacion serial=null;
	
	/**
	 * Context used by the static Handler for its failure Toast.
	 */
	private DekaForm instance=null;

	/**
	 * Set at the end of onCreate, before the task starts, so the wait loop inside the task exits
	 * at once.
	 */
	protected boolean isFinishCreate=false;

	/**
	 * Set when the perspective lists a field named XQR outside estado 2. The form then opens the
	 * barcode reader instead of building its buttons, and a scanned value is saved straight away.
	 */
	protected boolean isOpenQR=false;

	private int claveImagenes=0;

	private final String idStatusFlowRegistro_NUEVO="-1";
	
	/**
	 * Field name to attribute table (type, ranges, lists, NOMINT, TABREL, TITULO and others), read
	 * from the structure manager or from the draft.
	 */
	protected Hashtable<String,Hashtable<String,String>> _estructura;
	/**
	 * The record being edited, field to value. getRegistro writes into this same table, which can
	 * also hold DKImageBO values, STATUS, DATOEXTRAAPP and the ENTIDADES_HIJAS children.
	 */
	protected Hashtable _prepare;
	protected Hashtable _perspectiva ;
	/**
	 * These managers are created lazily by their getters, except that reinicializarValores reads
	 * dkCrudManager directly.
	 */
	private DkRelationManager dkRelationManager;	
	private DKCrudManager dkCrudManager;
	private DkStructureManager dkStructureManager;
	private DkEntidadStatusManager dkEntidadStatusManager;
	private GestorImpresion gestorImpresion;

	private String _truetext;
	private String _falsetext;
	/**
	 * Readonly flag of the field processed last; createComponente reads it to choose between a
	 * numeric display and an editable numeric field.
	 */
	protected boolean _readonly;
	private String _nominit;
	private String _decimalcount;
	private String _initialvalue;
	private String _tabrel;
	private String _tipoDato;
	private String _rangemin;
	private String _rangemax;
	/**
	 * Length of the field processed last; createDkLBSfield parses it with Integer.valueOf, so a
	 * location field needs a numeric LONGIT.
	 */
	protected String _longit;
	/**
	 * Pipe-separated labels and codes of the field processed last, parsed by getDatosLista.
	 * createComponente overwrites them for logical radio fields.
	 */
	protected String _listtext;
	protected String _listcode;
	private boolean _isdescr;
	
	private String _sentence;

	/** Escucha pasiva de posiciones; las respuestas no modifican la pantalla. */
	private LBSListener lbsListener = new LBSListener() {
		final String logMetodo = "lbsListener";

		@Override
		public String getNombre() {
			// Name under which this listener identifies itself to LbsManager; onDestroy removes
			// the listener from LbsManager's passive list.
			return "VENTANA PRINCIPAL DE LA APLICACION : " + DekaForm.class.getName();
		}

		@Override
		public void nuevaPosition(PositionBO positionBO) {
			final Activity temp = DekaForm.this;
			new Thread("Tomar posicion CellSite inicial") {
				@Override
				public void run() {
					temp.runOnUiThread(new Runnable() {
						@Override
						public void run() {}
					});
				}
			}.start();
		}

		@Override
		public void modoTrabajo(int modo) {
			final Activity temp = DekaForm.this;
			new Thread("Tomar posicion CellSite inicial") {
				@Override
				public void run() {
					temp.runOnUiThread(new Runnable() {
						@Override
						public void run() {}
					});
				}
			}.start();
		}

		@Override
		public void positionError(PositionBO positionBO) {
			final Activity temp = DekaForm.this;
			new Thread("Tomar posicion CellSite inicial") {
				@Override
				public void run() {
					temp.runOnUiThread(new Runnable() {
						@Override
						public void run() {}
					});
				}
			}.start();
		}
	};
	
	/**
	 * A public no-argument constructor lets Android create the Activity. hayBorradorGuardado and
	 * borrarBorradorSerial also create a bare instance only to build a Serializacion bound to a
	 * Context.
	 */
	public DekaForm() {
		super();
	}
	
	//método donde comienza su inicialización desde el intent.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the progress bar, scroll view and title are looked up by
		// id.
		this.setContentView(R.layout.layout_dekaform);
		this.pbar=(ProgressBar)this.findViewById(R.id.progressBar1);
		//find the ACTION BAR
		if(getActionBar()!=null){
			getActionBar().setDisplayUseLogoEnabled(false);
			getActionBar().setHomeButtonEnabled(false);
		}
		this.instance=this;
		if (DEBUG) Log.i("DKCORE", "***** DeKaForm, onCreate *******");
		// The intent must carry extras: containsKey is called on them before the later null test.
		Bundle extras=getIntent().getExtras();
		// A draft restore is chosen by the presence of the key alone; its value is not read.
		isSerial=extras.containsKey("serializacion");
		if(isSerial)this.serial=new Serializacion();
		//se borran imagenes temporales solo cuando se esta volviendo al
		//manu principal o si no se esta deserializando
		if(DekaForm.class.equals(this.getClass()) && !isSerial){
				// Temporary work images are deleted only when a plain DekaForm starts fresh. A
				// subclass or a restored draft keeps the files that its photo fields may still
				// reference.
				FileUtil.delete(DKImageBO.CARPETA_TEMPORAL_TRABAJO,true);
		}
		
		TextView txt_titledekaform=(TextView)findViewById(R.id.txt_titledekaform);
		//inicializo el handler si no lo estoy usando
		if(DekaForm.handlerGuardarBorradorSerial==null){
			DekaForm.handlerGuardarBorradorSerial=getHandlerGuadarBorradorSerial();
			cerrarHandlerGuardarBorradorSerial=true;
		}
		// Each restored value comes from its own file through serial; otherwise it comes from the
		// intent extras of the same name.
		if(isSerial)_entidadPadre= (String) serial.getObjectoSerializado(ObjectsSerial.ENTIDAD_PADRE);//este dato es para poder determinar el statusflow correspondiente
		else _entidadPadre = extras.getString("entidadPadre");
		if(isSerial)_entidad= (String) serial.getObjectoSerializado(ObjectsSerial.ENTIDAD);
		else _entidad = extras.getString("entidad");
		// Needs _entidad to be set, because the status-flow field name is looked up per entity.
		setCampoFlow(_entidad);
		// A draft always stores an estado of 1, 3 or 4, so unboxing here does not meet a missing
		// value unless the file failed to read.
		if(isSerial)estado =  (Integer) serial.getObjectoSerializado(ObjectsSerial.ESTADO);
		else if(extras.containsKey("FORMULARIO_ESTADO") ){
			estado=extras.getInt("FORMULARIO_ESTADO");
		}
		if(extras.containsKey(DKDBConstantes.STATUS)){
			// The caller's record status. When it equals the draft status id, the task treats the
			// record as editable whatever the flow's external action says.
			xstatusinicial=extras.getString(DKDBConstantes.STATUS);
		}
		
		if(extras.containsKey("FORMULARIO_ESTADO_HIJO") ){
			estado_hijo=extras.getInt("FORMULARIO_ESTADO_HIJO");
		}
		
		// This extra is the id of the calling component. It is echoed back in the result intent.
		if(extras.containsKey(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID) ) ){
			idComponenteLlama=extras.getInt(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID));
		}
		//tipo es para saber si se llama desde un menu (tipo==0) 
		//o para seleccionar algo (tipo==1)
		if(extras != null){
			// Restored drafts take tipo and title from the draft files; fresh starts take them
			// from the extras "tipo" and "titulo".
			if(isSerial)tipo = (Integer) serial.getObjectoSerializado(ObjectsSerial.TIPO);
			else tipo= extras.getInt("tipo");
			if(isSerial)txt_titledekaform.setText((CharSequence) serial.getObjectoSerializado(ObjectsSerial.TITULO));
			else txt_titledekaform.setText(extras.getString("titulo"));
			if((extras.get("valorespredeterminados")!=null))
				this.valoresPredeterminados=(HashMap)extras.get("valorespredeterminados");
			 // Only tipo 0 reaches init, which creates linerLayout, the container that inicializar
			 // and getRegistro later use.
			 if(tipo==0){
		    	if(isSerial)idRegistro = (String) serial.getObjectoSerializado(ObjectsSerial.ID_REGISTRO);
		    	else if((extras.get("id")!= null)){
		    		idRegistro=extras.getString("id");
		    	}
		    	// The last two arguments are null, so there is no starting image and no query
		    	// parameters; getValueComponent then falls back to defaults and the record.
		    	init(_entidad,idRegistro,null,null);
			 }
		}
		
		this.isFinishCreate=true;
		// The loader stays visible until the task has built the form, or has found the Activity
		// finishing.
		this.showLoader();
		// The task only posts its work to the UI thread, so the loading and view building run on
		// the main thread after onCreate returns.
		new IniciarValoresTask().execute();
	}
	
	/**
	 * Creates the scrolling container, then checks whether the server left an error for this
	 * record; if it did, the error dialog is shown over the form.
	 */
	private void init(String entidad, String id, String pathImagen, Hashtable parametrosQueries){
		this.pathImagenInicial=pathImagen;
		this.parametrosQueries=parametrosQueries;
		idRegistro=id;
		ScrollView sv=(ScrollView)findViewById(R.id.scroll_dekaform);
		linerLayout = new LinearLayout(this);
		linerLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 5 dp to pixels with the screen density; on a density of 2.0 this gives 10 px,
		// used for both margins and padding.
		int margenPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources().getDisplayMetrics());
		lp.setMargins(margenPx, margenPx, margenPx, margenPx);
		linerLayout.setLayoutParams(lp);
		linerLayout.setPadding(margenPx, margenPx, margenPx, margenPx);
		sv.addView(linerLayout);
		boolean hayQueMostrarError=inicializarErroresServidor(_entidad,idRegistro);
		if(hayQueMostrarError){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Mensaje de Error");
			alert.setMessage(this.mensajeErrorServidor);
			alert.show();
		}
		
		
	}

	/**
	 * Same sequence as the task body, kept for refresh: load perspective and structure, resolve
	 * the status flow, settle estado, then fill prepare. For example, an existing record "15"
	 * whose flow action is EDITABLE ends with estado 3, while NOEDITABLE or HISTORICO gives estado
	 * 2.
	 */
	private void obtenerDatos(String entidad) {
		util=new DeKaUtilPerspectivas();
		DkStructureManager pd=this.getDkStructureManager();
		this.setPerspectiva(pd.getPerspectiva(entidad,DKDBConstantes.PERSPECTIVE_TYPE_FORM));
		Hashtable estructura =pd.getEstructuraByEntity(entidad);//aca en realidad se podria usar el getXEntidad()
        this.setEstructura(estructura);    
        if(getCampoFlow()!=null) this.setStatusFlow(entidad, this.idRegistro, _campoStatusFlow);
        //hay que definir el estado.
        
        if(this.getCampoFlow()!=null) {
        	// A read-only (2) or copy (4) estado chosen by the caller is never changed by the flow
        	// rules.
        	if(estado!=2 
        			&& estado!=4 ){
        		/* Reviso el tipo de accion que se puede realizar
        		 * con los datos. Puede ser editable, nuloeditable o historico*/
        		String externalAction=this.getStatusFlow().get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION);
        		if(DKDBConstantes.STATUS_IDBORRADOR.equals(this.xstatusinicial) 
        				|| (DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_EDITABLE.equals(externalAction))){
        			if(this.idRegistro==null)estado= 1;
        			else estado= 3;
        		}else if(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_NOEDITABLE.equals(externalAction)){
        			estado= 2;
        		}else if(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO.equals(externalAction)){
        			estado= 2;
        		}
        	}
        }
        // When neither the caller nor the flow fixed estado, a null idRegistro means a new record
        // (1) and any other value means an edit (3).
        if(estado==0){//este estado estaba definido al recibir la orden.
        	if(this.idRegistro==null)estado= 1;
        	else estado= 3;
        }

        // New records get a prepared empty row. Copies load the template and then regenerate their
        // key, and edits load the stored row by primary key.
        if(estado==1)setPrepare(pd.prepare(entidad));
        else if(estado==4){
        	this.idRegistroPlanilla=this.idRegistro;
        	this.setRegistroDB(idRegistroPlanilla);
        	this.reinicializarValores(this.getPrepare(), entidad);
        }
        else if(this.getIdRegistro()==null) setPrepare(pd.prepare(entidad));
        else this.setRegistroDB(this.idRegistro);
		
	}
	
	public boolean onSavePrompt() {		
		return true;
	}
	/**
	 * Loads the first row matching the primary key into prepare. With no match, prepare is left as
	 * it was, and database errors are logged and reported to Crashlytics. On a restored draft,
	 * setPrepare reads the draft instead of this row.
	 */
	public void setRegistroDB(String id){
		idRegistro=id;
    	try{
    		DKCrudManager manager = getDkCrudManager();
			Vector<Hashtable<String, String>> vect = manager.findByPKey(
					_entidad.toUpperCase(), idRegistro);
			if(vect.size()>0){
				this.setPrepare(vect.elementAt(0)); 
			}
    	}catch(DKDBException ex){
			Crashlytics.logException(ex);
    		Log.e("DKCORE", "getIdStatusFlow "+ex.getMessage(),ex);
    	}
	}
	
	private void leerDatoLBS(){
		
	}
	
	/**
	 * Parses the perspective XML into _camposxml without building views; inicializar then reads
	 * the result.
	 */
	private void iniciarCarga(){
		if(this.getPerspectiva()!=null && this.getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION)!=null){
			leerDatoLBS();
			String valor = this.getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION).toString();
			Vector<Element> vcampos = this.util.getXMLCompleto(valor,DeKaUtilPerspectivas.NODO_ITEMS);
			_camposxml=this.util.getTiposNodos(vcampos);
		}
		
		
	}
	/**
	 * Reads the field and panel nodes in document order, so the screen order follows the
	 * perspective XML.
	 */
	protected void inicializar() {
		//aca es donde se debe generar cada uno de los componentes para cargar datos
		if (_camposxml != null) {
			if (_camposxml.get(DeKaUtilPerspectivas.NODO_FIELD) != null) {
				Vector<Element> campos = _camposxml.get(DeKaUtilPerspectivas.NODO_FIELD);
				for (int i = 0; i < campos.size(); i++) {
					Element temp = campos.elementAt(i);
					if (temp.getNodeName().equalsIgnoreCase(DeKaUtilPerspectivas.NODO_FIELD)) {
						Hashtable<String, String> campoAMostrar = this.util.getCamposAMostrar(temp);
						// The XQR field is not drawn as an input when it can be scanned. In estado
						// 2 it falls through and is shown like any other field.
						if (campoAMostrar.get(DKDBConstantes.PERSPECTIVE_NAME).equalsIgnoreCase("XQR") && this.estado != 2 ) {
							this.isOpenQR = true;
						} else {
							crearComponenteDelForm(campoAMostrar);
						}

					} else if (temp.getNodeName().equalsIgnoreCase(DeKaUtilPerspectivas.NODO_PANEL)) {
						DatosFormPanel campoAMostrarPanel = this.util.getCampoAMostrarPanel(temp);
						this.crearComponentePanel(campoAMostrarPanel);
					}
				}
			}
		}
		// The location field is added once, after every field and panel, wherever its GPS fields
		// appeared in the perspective.
		if(dkLBSfield!=null) linerLayout.addView(dkLBSfield);
		// Formula wiring searches linerLayout for components, so it has to run after fields,
		// children and totals are added; the menu buttons come last so they sit at the bottom.
		if (!this.isOpenQR){
			//creo los componentes hijos.
			crearComponentesEntidadesHijas();
			//creo componentes especiales
			crearComponentesTotales();
			controlarFormulasComponentes();
			this.createBotonesMenu();
		}else{
			this.openLectorQR();
		}
		
	}
	
	
	/**
	 * Opens the barcode reader with a validator bound to this entity and record. The result
	 * returns through onActivityResult under IntentIntegrator.REQUEST_CODE.
	 */
	protected void leerCodigo(){
		IntentIntegratorLectorBarras integrator = new IntentIntegratorLectorBarras(this,1);
		AlertDialog alert = integrator.initiateScan(this.getValidadorDatoQR());
		if(alert!=null)alert.setTitle("DkAplicacion");
	}
	
	/**
	 * Agrega uno a uno los elementos (campos y paneles) a la carga de datos
	 * @param camposAMostrar Hashtable con los campos a mostrar
	 */
  protected void crearComponentesDelForm(Hashtable<String,?> camposAMostrar){
  	// Entries are fetched by position keys "1" to "n", where n is the map size, so they are built
  	// in that numeric order whatever the hashtable's own order is.
  	if (camposAMostrar != null) {
  		Object value;
  		for(int orden=0;orden<camposAMostrar.size();orden++){
  			value =(Object)camposAMostrar.get(String.valueOf(orden+1));
  			if(value instanceof DatosFormPanel){
  				DatosFormPanel tempPanel=(DatosFormPanel)value;
  				if(tempPanel.getRenderMode().equalsIgnoreCase("Button")){
  					this.crearComponentesPanelesButton(tempPanel);
  				}else if(tempPanel.getRenderMode().equalsIgnoreCase("Group")){
  					this.crearComponentesPanelesGroup(tempPanel);
  				}
  				
  			}else {
  				// Any entry that is not a panel is taken as a field table holding perspective
  				// attributes.
  				Hashtable<String,String> tempField=(Hashtable)value;
  				this.crearComponenteDelForm(tempField);
  			}
  		}
  	}
	}
  
	/**
	 * Joins the perspective entry (presentation: name, title, render, format) with the structure
	 * entry of the same name (data type, ranges, lists), then builds the component. Names absent
	 * from the perspective are skipped.
	 */
	protected void crearComponenteDelForm(Hashtable<String,String> campoAMostrar){
  	String keyEstructura;
  	Hashtable<String,String> valueCampo;
  	Hashtable<String,Hashtable<String,String>> valueEstructura= this.getEstructura();
  	keyEstructura= campoAMostrar.get(DKDBConstantes.PERSPECTIVE_NAME);
  	if(keyEstructura!=null){
  		valueCampo = valueEstructura.get(keyEstructura);//ACA SE PODRIA LLAMAR A UN GETESTRUCTURA PARA UN CAMPO
  		AtributosComponent atributos=getAtributosPerspectivas(valueCampo,campoAMostrar);
  		this.createComponente(atributos,keyEstructura);
  	}
	}
  
  
	/**
	 * Copies each attribute both into AtributosComponent and into the matching scratch field. The
	 * create methods read some of those scratch fields, so this has to run right before
	 * createComponente for the same field.
	 */
	protected AtributosComponent getAtributosPerspectivas(
			Hashtable<String, String> valueCampo, Hashtable<String, String> value) {
  	boolean z=false;
  	AtributosComponent atributos=new AtributosComponent();
  	
  	// Structure keys are upper case, so the perspective constant names are upper-cased before the
  	// lookup.
  	this._rangemax = valueCampo.get(DKDBConstantes.PERSPECTIVE_RANGEMAX.toUpperCase());
  	atributos.setRangemax(_rangemax);
  	this._rangemin = valueCampo.get(DKDBConstantes.PERSPECTIVE_RANGEMIN.toUpperCase());
  	atributos.setRangemin(_rangemin);
  	this._longit = valueCampo.get(DKDBConstantes.PERSPECTIVE_LONGIT.toUpperCase());
  	atributos.setLongit(_longit);
  	this._decimalcount = valueCampo.get(DKDBConstantes.PERSPECTIVE_DECIMALCOUNT.toUpperCase());
  	atributos.setDecimalcount(_decimalcount);
  	this._initialvalue = valueCampo.get(DKDBConstantes.PERSPECTIVE_INITIALVALUE.toUpperCase());
  	atributos.setInitialvalue(_initialvalue);
  	this._listtext = valueCampo.get(DKDBConstantes.PERSPECTIVE_LISTTEXT.toUpperCase());
  	atributos.setListtext(_listtext);
  	this._listcode = valueCampo.get(DKDBConstantes.PERSPECTIVE_LISTCODE.toUpperCase());
  	atributos.setListcode(_listcode);
  	// The structure entry must contain READONLY, NOMINT and TABREL, because methods are called on
  	// these values without a null test.
  	this._readonly = valueCampo.get(DKDBConstantes.PERSPECTIVE_READONLY.toUpperCase()).equalsIgnoreCase("true");
  	atributos.setReadonly(_readonly);
  	
  	// Name, format, render and title come from the perspective entry, not from the structure.
  	this._name=value.get(DKDBConstantes.PERSPECTIVE_NAME);
  	atributos.setName(_name);
  	this._format=value.get(DKDBConstantes.PERSPECTIVE_FORMAT);
  	atributos.setFormat(_format);
  	this._render=value.get(DKDBConstantes.PERSPECTIVE_RENDER);
  	atributos.setRender(_render);
  	this._title=value.get(DKDBConstantes.PERSPECTIVE_TITLE);
  	atributos.setTitle(_title);
  	
  	this._tipoDato=valueCampo.get(DKDBConstantes.ESTRUCTURA_TIPODATO);
  	atributos.setTipoDato(_tipoDato);
  	
  	// The internal name NOMINT becomes the component id and is also the key under which a formula
  	// is registered.
  	String _id=valueCampo.get(DKDBConstantes.ESTRUCTURA_NOMINT).toString();
  	atributos.setId(_id);
  	
  	this._tabrel=valueCampo.get(DKDBConstantes.ESTRUCTURA_TABREL).toString();
  	atributos.setTabrel(_tabrel);
  	
  	this._nominit=valueCampo.get(DKDBConstantes.ESTRUCTURA_NOMINT).toString();
  	atributos.setNominit(_nominit);
  	
  	// ISDESCRIPCION is read from the perspective entry, while REQUER and the TRUETEXT and
  	// FALSETEXT texts come from the structure; a missing REQUER means not required.
  	String x = value.get(DKDBConstantes.ESTRUCTURA_ISDESCRIPCION);
  	this._isdescr = x!=null?x.equalsIgnoreCase("true"):false;
  	atributos.setIsdescr(_isdescr);
  	
  	this._truetext=valueCampo.get(DKDBConstantes.ESTRUCTURA_TRUETEXT)!=null?valueCampo.get(DKDBConstantes.ESTRUCTURA_TRUETEXT).toString():"";
  	this._falsetext=valueCampo.get(DKDBConstantes.ESTRUCTURA_FALSETEXT)!=null?valueCampo.get(DKDBConstantes.ESTRUCTURA_FALSETEXT).toString():"";
  	x= valueCampo.get(DKDBConstantes.ESTRUCTURA_REQUER);
  	atributos.setRequerido(x!=null?x.equalsIgnoreCase("true"):z);
  	
  	this._sentence = valueCampo.get(DKDBConstantes.ESTRUCTURA_SENTENCE);

  	// A non-empty sentence registers the field as a formula target. For example, a field with
  	// NOMINT "TOTAL" and a sentence is stored as _formulas["TOTAL"] together with its structure
  	// row.
  	if(_sentence!=null && !_sentence.equalsIgnoreCase("")){
  		atributos.setSentence(_sentence);
  		atributos.setEstructura(valueCampo);
  		_formulas.put(_id,atributos);
  	}

  	value.get(DKDBConstantes.PERSPECTIVE_DEFINITION);
  	atributos.setEntidad(_entidad);
  	
  	return atributos;
  }
	
	/**
	 * Chooses the component class from the structure data type and records the result in viewsEnUI
	 * under the field id. For an unknown type, null is recorded. Numeric read-only fields become
	 * displays, and the status-flow field becomes a combo.
	 */
	@SuppressWarnings({ "serial", "unchecked" })
	protected void createComponente(AtributosComponent atributos,String id){
		IComponent temp=null;
		if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO)){
			//Caso de tenes un Display siempre es de solo lectura, no tiene edición posible
			if(this._readonly){
				temp = this.createStringItemNumerico(atributos, id);
			}else{
				//si el campo es el definido para el status flow se usa un selector (combo)
				if(id.equals(this._campoStatusFlow)){
					temp = this.createCombo(id);
				}else{
					temp = this.createTextFieldNumerico(atributos, id);
				}
			}
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_STRING)){
			//Caso que tenga un componente GPS
			if(id.indexOf("GPS")>0){
				
				// A string field is a location field when "GPS" occurs after its first character:
				// "XGPS" matches, but "GPS" alone, at index 0, does not.
				temp = this.createDkLBSfield(atributos, id);
			}else{
				//Caso cenario regular.Texto con su tipo por default de edición.
				temp = this.createTextField(atributos,id);
			}
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_DATE_TIME)){
			//Caso de componente Fecha y Hora
			temp = this.createDateField(atributos,id);
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG)){
			//Caso de un componente de Firma Digital
			Log.d("DKCORE","DekaForm.createComponente(String tipoDato, String id)."+
										"  FALTA CODIGO PARA LA FIRMA DIGITAL");
			temp = this.createBtnFirmaDigital(id);
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FORENKEY)){
			// Foreign keys become search fields that match locally first and fall back to the
			// browser.
			temp = this.createTextBusqueda(atributos,id);
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO)){
			temp = this.createDkPhotoBtn(id);
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LISTADEDATOS)){
    	// List data shows as radio buttons only when render is "RADIO"; any other render value
    	// gives a combo.
    	if(atributos.getRender().equalsIgnoreCase("RADIO")){
    		temp = createRadioButton(atributos, id);
    	}else{
    		temp = createCombo(id);
    	}
		}else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LOGICO)){
			if(atributos.getRender().equalsIgnoreCase("RADIO")){
				// Logical radio fields have no list of their own, so the scratch lists are set to
				// codes 0 and 1 with labels Si and No before getDatosLista reads them.
				_listcode = "0|1";
				_listtext = "Si|No";
				temp = createRadioButton(atributos, id);
			}else{
				temp = createCheckBox(atributos, id);
			}
		}
		// findIComponent searches these entries by DkId, skipping null ones.
		this.viewsEnUI.put(id,temp);
	}
	
	//crea los botones de las entidades hijas.
	private void crearComponentesEntidadesHijas(){
		// One child button is built per entity linked by a part relation. Its initial value is the
		// parent's ID from prepare, which links it to this record.
		Vector<Hashtable<String,String>> entidadesHijas=this.getEntidadesHijas();
		for(int i=0;i<entidadesHijas.size();i++){
			Hashtable<String,String> entidadHija=entidadesHijas.elementAt(i);
			String nombreEntidad=entidadHija.get(DKDBConstantes.XENTI_NOMBRE);
			String titulo=entidadHija.get(DKDBConstantes.XENTI_DESCRIP);
			AtributosComponent atributos=new AtributosComponent();
			atributos.setId(nombreEntidad);
			atributos.setEntidad(_entidad);//se informa la entidad 
			atributos.setTitle(titulo);
			atributos.setTabrel(nombreEntidad);
			//este readonly lo uso despues para determinar que se visualizara la + o el ojo.
			atributos.setReadonly(false);
			// Prepare must already be loaded here, because the ID is read from it.
			atributos.setInitialvalue((String)this.getPrepare().get(DKDBConstantes.ID));
			createDkBotonHijoField(atributos);
		}
	}
	
	
	protected void crearComponentesPaneles(Hashtable<String,DatosFormPanel> panelsAMostrar){
  	if (panelsAMostrar != null) {
  		DatosFormPanel dfp;
  		for(int orden=0;orden<panelsAMostrar.size();orden++){
  			
  			// Panels are taken by position keys "1" to "n", like the fields in
  			// crearComponentesDelForm.
  			dfp =panelsAMostrar.get(String.valueOf(orden+1));
  			this.crearComponentePanel(dfp);
  		}
  	}
	}
	
	protected void crearComponentePanel(DatosFormPanel dfp){
		// The panel carries this form's estado and entity, so the panel form opens with the same
		// editing rules.
		dfp.setEstado(this.estado);
		dfp.setEntidad(_entidad);
		if(dfp.getRenderMode().equalsIgnoreCase("Button")){
			this.crearComponentesPanelesButton(dfp);
		}else if(dfp.getRenderMode().equalsIgnoreCase("Group")){
			this.crearComponentesPanelesGroup(dfp);
		}
		
	}
	
	/**
	 * A group panel adds its title, an optional header, and then its fields inline in this form,
	 * so getRegistro saves them along with the others.
	 */
	protected void crearComponentesPanelesGroup(DatosFormPanel dfp){
		DkTextFieldTitulo campo= new DkTextFieldTitulo(this,dfp.getTitulo());
		linerLayout.addView(campo);
		if((dfp.getEncabezado()!=null) && (!dfp.getEncabezado().equalsIgnoreCase(""))){
			DkTextFieldTitulo campo1= new DkTextFieldTitulo(this,dfp.getEncabezado());
			linerLayout.addView(campo1);
		}
		if(dfp.getItems_field()!=null){
			this.crearComponentesDelForm(dfp.getItems_field());
		}
	}
	
	protected void crearComponentesPanelesButton(DatosFormPanel dfp){
		// A button panel passes the structure and the live prepare table, together with its field
		// and subpanel definitions, so its own form works on this same record.
		Hashtable parameterPanle=new Hashtable();
		parameterPanle.put("ESTRUCTURA", getEstructura());
		parameterPanle.put("PREPARE", getPrepare());
		if(dfp.getItems_field()!=null){
			parameterPanle.put("CAMPOS",dfp.getItems_field());
		}
		if(dfp.getItems_panel()!=null){
			parameterPanle.put("PANEL",dfp.getItems_panel());
		}
		this.createDkBotonPanel(dfp,false, parameterPanle);
	}
	
	protected void crearComponentesTotales(){
		AtributosComponent atributos;
		Hashtable<String,Hashtable<String,String>> valueEstructura= this.getEstructura();
		// XTOTAL and XCANTIDADITEM are optional structure fields; each one present becomes a
		// disabled numeric field, kept in campoTotal or campoCantitem.
		Hashtable valueCampoT = valueEstructura.get(DKDBConstantes.XTOTAL);
		Hashtable valueCampoC = valueEstructura.get(DKDBConstantes.XCANTIDADITEM);
		if((valueCampoT!=null)||(valueCampoC!=null)){
			if(valueCampoT != null){
				// The whole structure table is passed as the perspective map, so the title is then
				// set from the field's own TITULO entry.
				atributos=this.getAtributosPerspectivas(valueCampoT, (Hashtable)valueEstructura);
				this._title=valueCampoT.get("TITULO").toString();
				atributos.setTitle(this._title);
				atributos.setReadonly(true);
				this.campoTotal = createTextFieldNumerico(atributos, DKDBConstantes.XTOTAL);
				this.campoTotal.setEnabled(false);
			}
			if(valueCampoC!=null){
				atributos=this.getAtributosPerspectivas(valueCampoC, (Hashtable)valueEstructura);
				atributos.setTitle(valueCampoC.get("TITULO").toString());
				atributos.setReadonly(true);
				this.campoCantitem = createTextFieldNumerico(atributos, DKDBConstantes.XCANTIDADITEM);
				this.campoCantitem.setEnabled(false);
			}
		}
		
	}
	
	/**
	 * For every formula field, the sentence is split into parts. A field without TABREL attaches
	 * recalculation listeners to the components its formula reads. A field with TABREL makes its
	 * child-entity component notify the components the formula affects.
	 */
	private void controlarFormulasComponentes(){
		
		
		new DkFormulaProcess();
		Enumeration<String> i = this._formulas.keys();
		while(i.hasMoreElements()){
			String key = i.nextElement();
			AtributosComponent atributos=this._formulas.get(key);
			Hashtable ht_formulas = DkFormulaProcess.separarFormulas(atributos.getSentence());
			Enumeration w = ht_formulas.keys();
			while(w.hasMoreElements()){
				String clave =  (String)w.nextElement();
				String valor = (String)ht_formulas.get(clave);
				// The structure row is found by the field's NOMINT, which is also its key in
				// _formulas.
				Hashtable<String,String> valueCampo=(Hashtable)this.getEstructura().get(atributos.getId());//ACA SE PODRIA LLAMAR A UN GETESTRUCTURA PARA UN CAMPO
				Hashtable camposAfectados;
				if(atributos.getTabrel().equalsIgnoreCase("")){
					// procesarFormula returns the components the formula reads, keyed by bracketed
					// names such as "[PEDIDO.PRECIO]".
					camposAfectados=DkFormulaProcess.procesarFormula(valor, _entidad,valueCampo, this.linerLayout);
					setearEventosCamposAfectados(camposAfectados, key);
				}else{
					// For a child-entity formula, the source is the component for TABREL and
					// NOMINT. The components that the formula returns become the targets to
					// notify.
					camposAfectados = DkFormulaProcess.buscarComponente(linerLayout,atributos.getTabrel(),atributos.getNominit());
					Hashtable camposNotificar= DkFormulaProcess.procesarFormula(valor, _entidad,valueCampo, this.linerLayout);
					setearEventosCamposNotificar(camposAfectados, camposNotificar, key);
				}
			}
		}
	
	}

	
	/**
	 * Links a child-entity source to its targets: each target id is added to the source's
	 * notification list and stored in _camposAfectados. A listener is then attached so that edits
	 * to the source recalculate.
	 */
	protected void setearEventosCamposNotificar(Hashtable camposAfectados, Hashtable camposNotificar, String key){
		if(camposNotificar!=null){
			Enumeration j = camposAfectados.keys();
			while(j.hasMoreElements()){
				String idcampo = (String)j.nextElement();
				// Strips the brackets and splits on the dot: "[PEDIDO.TOTAL]" becomes the two
				// tokens PEDIDO and TOTAL. Names that do not split into exactly two parts are
				// ignored.
				String replace = DkStringUtil.reemplazar(DkStringUtil.reemplazar(idcampo, "[","",false),"]","",false);
				DkStringTokenizer dks = new DkStringTokenizer(replace.toUpperCase(),'.');
				String s[] = dks.getAllTokens();
				if(s.length==2){
					View item=(View)camposAfectados.get(idcampo);
					if(item instanceof IComponent){
						Vector v;
						// An existing notification list is extended rather than replaced, so a
						// source feeding several formulas keeps every target.
						if( ((IComponent)item).getEventoNotificar()!=null){
							v =  ((IComponent)item).getEventoNotificar();
						}else{
							v= new Vector();
						}
						Enumeration i = camposNotificar.keys();
						while(i.hasMoreElements()){
							String id = (String)i.nextElement();
							View itemnotif = (View)camposNotificar.get(id);
							if(itemnotif instanceof IComponent){
								if(this._camposAfectados==null)this._camposAfectados=new Hashtable();
								this._camposAfectados.put(id, itemnotif);
								v.addElement(id);
								((IComponent)item).setEventoNotificar(v);
							}
						}
					}
					
					try{
						//cuando se agregan al campo estos eventos se agregan a cada item del camposAfectados
						// cuando no se modifica el valor del item no se dispara el evento. 
						//El problema de esto es que ya vienen con valor algunos campos y no se dispara el evento 
						// para el cambio de estos datos.
						if(item instanceof DkBotonHijoField){
							// The watcher fires on each of its three callbacks, so every keystroke
							// in the child items text recalculates three times.
							if(item instanceof DkBotonHijoField){
								((DkBotonHijoField)item).getEdtitems().addTextChangedListener(new TextWatcher(){
									
									DkBotonHijoField _item=(DkBotonHijoField)item;
									private void TextWatcher(DkBotonHijoField item){
										_item=item;
									}
									@Override
									public void afterTextChanged(Editable s) {
										Log.d("DKCORE","APLICAR FORMULA"+_item);
										// Recalculation goes through aplicarFormulaCampoAfectado,
										// which hands each target to resolverSentence.
										aplicarFormulaCampoAfectado(_item);
									}
									@Override
									public void beforeTextChanged(CharSequence s, int start, int count, int after) {
										Log.d("DKCORE","APLICAR FORMULA"+_item);
										aplicarFormulaCampoAfectado(_item);
									}
									@Override
									public void onTextChanged(CharSequence s, int start, int before, int count) {
										Log.d("DKCORE","APLICAR FORMULA"+_item);
										aplicarFormulaCampoAfectado(_item);
									}
									
								});
								
							}
						}else if(item instanceof DkBusquedaTxtf){
							((DkBusquedaTxtf)item).getEdtbuscar().setOnFocusChangeListener(new View.OnFocusChangeListener(){
								@Override
								public void onFocusChange(View v, boolean hasFocus) {
									if(!hasFocus){
										aplicarFormulaCampoAfectado((View)v.getParent());
									}
									Log.d("DKCORE","APLICAR FORMULA"+!hasFocus);
								}
							});
						}
					}catch(IllegalStateException e){
						Crashlytics.logException(e);
						Log.d("DKCORE","EXCEPTION dadas porque se le quiere agregar a un mismo componente dos veces el mismo evento. "+e);
					}
				}
				
			}
		}
	}
	
	/**
	 * Adds the formula key to each source component's notification list, then sets a focus-loss
	 * listener that recalculates. setOnFocusChangeListener replaces any earlier listener, so a
	 * source shared by two formulas keeps one listener, and its list still holds both keys.
	 */
	protected void setearEventosCamposAfectados(Hashtable camposAfectados, String key){
		if(camposAfectados!=null){
			Enumeration j = camposAfectados.keys();
			while(j.hasMoreElements()){
				String idcampo = (String)j.nextElement();
				// Same name rule as the child-entity case: "[PEDIDO.PRECIO]" gives the two tokens
				// PEDIDO and PRECIO, and anything else is skipped.
				String replace = DkStringUtil.reemplazar(DkStringUtil.reemplazar(idcampo, "[","",false),"]","",false);
				DkStringTokenizer dks = new DkStringTokenizer(replace.toUpperCase(),'.');
				String s[] = dks.getAllTokens();
				if(s.length==2){
					View item=(View)camposAfectados.get(idcampo);
					try{
						//cuando se agregan al campo estos eventos se agregan a cada item del camposAfectados
						// cuando no se modifica el valor del item no se dispara el evento. 
						//El problema de esto es que ya vienen con valor algunos campos y no se dispara el evento 
						// para el cambio de estos datos.
						if(item instanceof IComponent){
							if( ((IComponent)item).getEventoNotificar()!=null){
								((IComponent)item).getEventoNotificar().addElement(key);
							}else{
								Vector v= new Vector();
								v.addElement(key);
								((IComponent)item).setEventoNotificar(v);
							}
							if(item instanceof DkTextFieldNumeric){
								((DkTextFieldNumeric)item).getEdt().setOnFocusChangeListener(new View.OnFocusChangeListener(){			
									@Override
									public void onFocusChange(View v, boolean hasFocus) {		
										if(!hasFocus){																
											// The listener sits on the inner EditText, so its
											// parent is passed on as the IComponent that carries
											// the notification list.
											aplicarFormula((View)v.getParent());								
										}
										Log.d("DKCORE","APLICAR FORMULA"+!hasFocus);			
									}
								});
							}else if(item instanceof DkTextField){
								((DkTextField)item).getEdt().setOnFocusChangeListener(new View.OnFocusChangeListener(){			
									@Override
									public void onFocusChange(View v, boolean hasFocus) {		
										if(!hasFocus){																
											aplicarFormula((View)v.getParent());								
										}
										Log.d("DKCORE","APLICAR FORMULA"+!hasFocus);			
									}
								});
							}else if(item instanceof DkStringItem){
								((DkStringItem)item).setOnFocusChangeListener(new View.OnFocusChangeListener(){			
									@Override
									public void onFocusChange(View v, boolean hasFocus) {		
										if(!hasFocus){																
											aplicarFormula(v);								
										}
										Log.d("DKCORE","APLICAR FORMULA"+!hasFocus);	
									}
								});
							}else if(item instanceof DkBusquedaTxtf){
								((DkBusquedaTxtf)item).getEdtbuscar().setOnFocusChangeListener(new View.OnFocusChangeListener(){
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										if(!hasFocus){
											aplicarFormulaCampoAfectado((View)v.getParent());
										}
										Log.d("DKCORE","APLICAR FORMULA"+!hasFocus);
									}
								});
							}
						}
					}catch(IllegalStateException e){
						Crashlytics.logException(e);
						Log.d("DKCORE","EXCEPTION dadas porque se le quiere agregar a un mismo componente dos veces el mismo evento. "+e);
					}
				}
				
			}
		}
	}
		
	/**
	 * Shows "title : value", for example "Cliente : 42", or the title alone when the value is
	 * empty.
	 */
	protected DkStringItem createStringItem(AtributosComponent atributos, String id){
		DkStringItem campo= new DkStringItem(this);
		atributos.setComponente(campo);
		String value =getValueComponent(id);
		String texto = atributos.getTitle();
		if(value!=null&& !value.equalsIgnoreCase(""))texto = texto+" : " + value;
		campo.setText(texto);
		campo.setDkId(id);
		linerLayout.addView(campo);
		return campo;
	}
	/**
	 * In estado 2 the date field becomes read-only. A stored date string is converted to a
	 * Calendar, and atributos receives the component only when a value exists.
	 */
	protected DkDateField createDateField(AtributosComponent atributos, String id){
		if(this.estado==2)atributos.setReadonly(true);
		DkDateField campo= new DkDateField(this,atributos);
		String value=getValueComponent(id);
		campo.setDkId(id);
		if(value!=null){
			if(!value.equalsIgnoreCase("")){
				Calendar fe = BitConverter.convertFixDateStringtoCal(getValueComponent(id),true);
				atributos.setComponente(campo);
				campo.setDkValor(fe);
			}
		}
		linerLayout.addView(campo);
		return campo;
	}
	
	/**
	 * In estado 2 the text field becomes read-only. The text field type configured in the app
	 * settings is passed to every text field.
	 */
	protected DkTextField createTextField(AtributosComponent atributos, String id){
		if(this.estado==2)atributos.setReadonly(true);
		DkTextField campo= new DkTextField(this,atributos,tipoDeCampoTexto(),this.estado);
		String texto = getValueComponent(id);
		if(texto!=null && !texto.equalsIgnoreCase("")){
			campo.setDkValor(texto);
		}
		campo.setDkId(id);
		atributos.setComponente(campo);
		linerLayout.addView(campo);
		return campo;
	}
	
	/**
	 * Resolves a field's starting value: valoresPredeterminados overrides parametrosQueries, and
	 * the record in prepare is read only if both gave nothing. For example, a query value "a" and
	 * a predetermined value "b" give "b". The result is never null: a missing value gives "", and
	 * a failed lookup shows a diagnostic Toast and gives "".
	 */
	protected String getValueComponent(String id){
		String result=null;
		if(this.parametrosQueries!=null)result=(String)this.parametrosQueries.get(id);
		if(this.valoresPredeterminados!=null && this.valoresPredeterminados.size()>0 && this.valoresPredeterminados.get(id)!=null){
			result=this.valoresPredeterminados.get(id);
		}
		try{
		if(result==null && this.getPrepare().get(id)!=null)
		 result =this.getPrepare().get(id).toString();
		}catch(Exception e){
			Crashlytics.logException(e);
			Toast.makeText(this, "id = "+id+", "+(id==null)+
					"prepare = "+(getPrepare()==null)+"estado = "+estado,Toast.LENGTH_LONG).show();
		}
		if(result==null)result="";
		return result;
	}
	
	/**
	 * Read-only numeric display; the text is left unset when the value is empty.
	 */
	protected DkStringItemNumeric createStringItemNumerico(AtributosComponent atributos,String id){
		DkStringItemNumeric campo = new DkStringItemNumeric(this,atributos,this.estado);
		atributos.setComponente(campo);
		String texto = getValueComponent(id);
		if(texto!=null && !texto.equalsIgnoreCase("")){
			campo.setText(texto);	
		}
		campo.setDkId(id);
		linerLayout.addView(campo);
		
		return campo;
	}
	/**
	 * A stored "0" is treated like an empty value, so a zero leaves the field blank. In estado 2
	 * the field is disabled after it is added.
	 */
	protected DkTextFieldNumeric createTextFieldNumerico(AtributosComponent atributos, String id){
		DkTextFieldNumeric campo= new DkTextFieldNumeric(this,atributos,tipoDeCampoTexto(),this.estado);
		String texto = getValueComponent(id);
		if(texto!=null && !texto.equalsIgnoreCase("") && !texto.equalsIgnoreCase("0")){
			campo.setDkValor(texto);
		}
		atributos.setComponente(campo);
		campo.setDkId(id);
		linerLayout.addView(campo);
		if(estado==2)
			campo.setEnabled(false);
		return campo;
	}

	
	private void createTextFieldPasword(String id){
		Integer.valueOf(_longit);
		AtributosComponent atributos=new AtributosComponent();
		atributos.setValue(getValueComponent(id));
		DkTextField campo= new DkTextField(this,atributos,null,this.estado);
		linerLayout.addView(campo);
	}
	
	/**
	 * Builds a combo titled with the scratch _title. Status-flow options come from
	 * getListaStatusFlow, and other options from the pipe lists. In estado 2 every combo is
	 * disabled, except that the status-flow combo is enabled when the flow action is NOEDITABLE.
	 */
	@SuppressWarnings("unchecked")
	protected DkSpinner createCombo(String id){
	
		DkSpinner campo= new DkSpinner(this,_title);
		campo.setDkId(id);
		String value = getValueComponent(id);
		HashMap<String, Vector<String>> result;
		if(id.equals(_campoStatusFlow)){
			result= getListaStatusFlow(id);
		}else{
			result= this.getDatosLista(value);
		}
		if((result!=null) && (result.size()>0)){
			Vector<String> valores =result.get("valor");
			Vector<String> codigos =result.get("codigo");
			if(valores!=null){
				String val[] = new String[valores.size()];
				for(int i = 0; i <valores.size(); i++){
					val[i]=valores.elementAt(i);
				}
				// Codes are kept in a parallel array, so the code at position i belongs to the
				// label at position i.
				String cod[] = new String[codigos.size()];
				for(int i = 0; i <codigos.size(); i++){
					cod[i]=codigos.elementAt(i);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.textspinner_layout,val);
				adapter.setDropDownViewResource(R.layout.spinner_layout);
				campo.setAdapter(adapter,cod);
			}
			// The stored code selects the matching entry only after the adapter is set.
			if(value!=null && !value.equalsIgnoreCase("")){
				campo.setDkValor(value);
			}
  	}
    linerLayout.addView(campo);
    if(this.estado==2){
    	//si tengo definido un StatusFlow y estoy en un estado no editable (No habilitado para el usuario )
			if( (this.getCampoFlow()!=null) && (this.getCampoFlow().equals(id))){
				String externalAction=this.getStatusFlow().get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION);
				if(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_NOEDITABLE.equals(externalAction)){
					//si estoy sobre el componente de selección de statusFlow se habilita el componente
					campo.setEnabled(true);
				}
			}else
				campo.setEnabled(false);
		}
    return campo;
	}
	
	/**
	 * Splits the scratch _listtext and _listcode at each "|". For "Si|No" and "0|1": the first
	 * pass takes "Si" and "0" and moves i to 3; since 3 is not above the length 5, a second pass
	 * takes "No" and "1", and i becomes 6, ending the loop. With no labels it returns null.
	 */
	@SuppressWarnings("unchecked")
	private HashMap<String,Vector<String>> getDatosLista(String value){
		Vector<String> valores=null;
		Vector<String> codigos=null;
		HashMap<String,Vector<String>> map=null;
		if((_listtext!=null)&&(!_listtext.equalsIgnoreCase(""))){
			map=new HashMap<String,Vector<String>>();
			valores=new Vector<String>();
			codigos=new Vector<String>();
  		int i = 0;
  		int k = 0;
  		int largoListaEtiquetas = _listtext.length();
  		String auxtext=_listtext;
  		String auxcode=_listcode;
  		String label;
  		String code;
  		do{
  			// The last segment has no separator, so the remaining text and code are taken whole.
  			if(auxtext.indexOf("|")==-1){
  				label = auxtext;
  				code = auxcode;
  			}else{
  				label = auxtext.substring(0,auxtext.indexOf("|"));
  				code = auxcode.substring(0,auxcode.indexOf("|"));
  				auxtext = auxtext.substring(label.length()+1,auxtext.length());
  				auxcode = auxcode.substring(code.length()+1,auxcode.length());
  			}
  			// i advances by the label length plus its separator; the loop ends once i passes the
  			// label list's length.
  			i = i +label.length()+1;
  			k = k + code.length()+1;
  			valores.addElement(label);
  			codigos.addElement(code);
  		}while(i<=largoListaEtiquetas);
  		map.put("codigo", codigos);
  		map.put("valor", valores);
  	}
		return map;
	}
	
	 /**
	  * The button carries the panel definition and parameters. A click hands its record to
	  * SingletonFormPanel before opening the panel form, so that form reads the same record.
	  * Margins are raw pixels.
	  */
	 @SuppressWarnings("unchecked")
	protected void createDkBotonPanel(DatosFormPanel dfp, boolean set_datos_joins, Hashtable parameterPanle){
		DkBotonPanel campo= new DkBotonPanel(this,dfp,parameterPanle);
  	campo.setOnClickListener(new View.OnClickListener() {
  	 @Override
  	 public void onClick(View v)
     {
  		 SingletonFormPanel.getInstance().setParameterPanle(((DkBotonPanel)v).get_registro());
  		 actionBotonPanel(((DkBotonPanel)v).get_registro(),((DkBotonPanel)v).getDfp());
     }
  	});
  	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  	lp.setMargins(5, 1, 5, 0);
  	campo.setLayoutParams(lp);
  	linerLayout.addView(campo);
  	
	 }
	 /**
	  * Arma el DekaFormPanel y lo invoca.
	  */
	protected void actionBotonPanel(Hashtable registro,DatosFormPanel dfp){
		Intent _intent = new Intent(this,DekaFormPanel.class);
		_intent.putExtra("titulo", dfp.getTitulo());
		_intent.putExtra("iddatos", dfp.getId());
		_intent.putExtra("FORMULARIO_ESTADO", this.estado);
		_intent.putExtra("entidad", dfp.getEntidad());
		_intent.putExtra("id", this.idRegistro);
		// The panel opens for selection (tipo 1). Its return under ACTIVITY_RESULT_PANEL triggers
		// a draft autosave.
		_intent.putExtra("tipo", 1);
		_intent.putExtra("menuGuardarConfirmar", "Guardar");				
		this.startActivityForResult(_intent,DkCoreConstants.ACTIVITY_RESULT_PANEL);
	}
	
	 /**
	  * Builds one child-entity button. Its children are loaded unless this is a fresh new record:
	  * from the draft's ENTIDADES_HIJAS when restoring, or else from the child table by the
	  * relation's foreign-key column. In estado 4 the template's children are turned into new
	  * rows.
	  */
	 @SuppressWarnings("unchecked")
	protected void createDkBotonHijoField(AtributosComponent atributos){
	 	DkBotonHijoField campo= new DkBotonHijoField(this,atributos,estado);
	 	if(this.estado!=1 || isSerial){
		 	Hashtable relacion=getDkRelationManager().findRelacion(atributos.getEntidad(), atributos.getTabrel());
			// REFTABLA2 names the column in the child table that points to the parent record.
			String campoDeRelacion=(String)relacion.get(DKDBConstantes.TABRELA_REFTABLA2);
			try {
				Vector<Hashtable<String,String>> hijos;
				String idRegistroPadre=null;
				
				// A copy reads the children of the template record, not the new key.
				if(this.estado==4){
					idRegistroPadre=this.idRegistroPlanilla;
				}else{
					idRegistroPadre=this.idRegistro;
				}
				if(isSerial){
					// A draft saved with no children has no ENTIDADES_HIJAS.
					Hashtable entidadesHijas =(Hashtable) this.getPrepare().get("ENTIDADES_HIJAS");
					hijos = entidadesHijas == null ? null : (Vector<Hashtable<String, String>>) entidadesHijas.get(atributos.getTabrel());
				}
				else{
					hijos = this.getDkCrudManager().findByTable(atributos.getTabrel(),campoDeRelacion,idRegistroPadre,false);
				}
				if(this.estado==4 && hijos!=null){
					for(Hashtable<String,String> hijo : hijos){
						// Clearing the foreign key stops the copied children from pointing at the
						// template record; the new parent key is not known yet.
						hijo.put(campoDeRelacion,"");
						/*si hay campo flow entonces modifica el statusflow. si no, no lo hace*/
						if(this.getCampoFlow()!=null){
							Long idstatusf =this.getIdStatusFlow();
							if(!(idstatusf==null))hijo.put(this.getCampoFlow(), Long.toString(idstatusf));
							else this._erroresCreate.put(""+this._erroresCreate.size(), "No se encontro el status ");
							// Children get the current flow id and are marked as new only when the
							// entity has a status-flow field.
							hijo.put("FORMULARIO_ESTADO_HIJO", "1");
						}	
						// Each child gets a new generated key, draft status, no RECORDGUID and a
						// fresh date. This call also sets idRegistro to that child key.
						reinicializarValores(hijo,atributos.getTabrel());
						
					}
				}
				campo.setHijos(hijos);
				// A restored draft keeps the children table of every child entity.
				if(!isSerial) this.getPrepare().put("ENTIDADES_HIJAS", hijos);
			} catch (DKDBException e) {
				Crashlytics.logException(e);
				Log.d("DKCORE","ERROR buscando registros hijos : "+e.getMessage());
			}
	 	}
	 	linerLayout.addView(campo);
	 }	 
	 
	 /**
	  * Shows the stored signature when the field has a value. A DKImageBO already in prepare, for
	  * example from a restored draft, takes priority over a database lookup by entity, record and
	  * field.
	  */
	 protected BtnFirmaDigital createBtnFirmaDigital(String id){
		 String value = getValueComponent(id);
		 boolean ismodificable=true;
		// In estado 2 the signature cannot be changed.
		if(this.estado==2)ismodificable=false;
		 BtnFirmaDigital campo= new BtnFirmaDigital(this,_entidad,_title,id,ismodificable,
				 this.idRegistro);
		 linerLayout.addView(campo);
		 if(value!=null && !value.equals("")){
			 DKImageBO img =null;
			 DKImageBO dkImgBO_prepare =null;
			 if(getPrepare().get(id) instanceof DKImageBO)
				 dkImgBO_prepare =(DKImageBO)getPrepare().get(id);
			 if(dkImgBO_prepare!=null)
				 	img =dkImgBO_prepare;
			 else if(this.idRegistro!=null)
			 {
				 try {
					img = getDkCrudManager().getImagenById(_entidad, idRegistro, id);
				} catch (DKDBException e) {
					Crashlytics.logException(e);
					Log.e("DKCORE", e.getMessage());
					e.printStackTrace();
				}
			 }
			 campo.setFirma(img);
		 }
		 else
			 campo.setFirma(null);
		 return campo;
	 }		
	 
	 /**
	  * The photo button is followed by an inflated preview layout whose ImageView the button
	  * fills. The image source follows the same order as for signatures: an image already in
	  * prepare, then the database.
	  */
	 protected DkPhotoBtn createDkPhotoBtn(String id){
		 String value = getValueComponent(id);
		 boolean ismodificable=true;
		if(this.estado==2)ismodificable=false;
		View parent=getLayoutInflater().inflate(R.layout.layout_foto, this.linerLayout, false);
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView imgFoto = (ImageView) parent.findViewById(R.id.img_foto);
		
		DkPhotoBtn campo= new DkPhotoBtn(this,_entidad,_title,id,ismodificable,
				 this.idRegistro);
		campo.setComponenteActivity(imgFoto);
		 linerLayout.addView(campo);
		 // The preview is added right after the button, so the two stay together in the layout.
		 linerLayout.addView(parent, params);
		 if(value!=null && !value.equals("")){
			 DKImageBO img =null;
			 DKImageBO dkImgBO_prepare =null;
			 
			 if(getPrepare().get(id) instanceof DKImageBO)
				 dkImgBO_prepare =(DKImageBO)getPrepare().get(id);
			 if(dkImgBO_prepare!=null)
				 	img =dkImgBO_prepare;
			 else if(this.idRegistro!=null)
			 {
				 try {
					img = getDkCrudManager().getImagenById(_entidad, idRegistro, id);
				} catch (DKDBException e) {
					Crashlytics.logException(e);
					Log.e("DKCORE", e.getMessage());
					e.printStackTrace();
				}
			 }
			 campo.setPhoto(img);
		 }
		 else
			 campo.setPhoto(null);
		 
		 return campo;
	 }		
	 
	 /**
	  * Clicking the button searches locally first. Only when nothing matches does it open the
	  * browser, whose result comes back with ACTIVITY_RESULT_BOTONBUSQUEDA.
	  */
	 private DkBusquedaTxtf createTextBusqueda(AtributosComponent atributos, String id){
		// Final, so the click listener can read the field's current text and id.
		final DkBusquedaTxtf campo= new DkBusquedaTxtf(this,atributos);
		 campo.getImageBoton().setOnClickListener(new View.OnClickListener() {
     	@Override
     	public void onClick(View v) {
     		// The local search runs first; only when it finds nothing does the browser open,
     		// filtered by the typed text.
     		boolean encontrado =  campo.aplicarBusqueda(campo.getEdtbuscar().getText().toString(),true);
     		if(!encontrado){
     			actionTextBusqueda(campo.getEdtbuscar().getText().toString(), true, campo.getDkId(), campo.getTituloVentanaBusqueda(), campo.getNombreEntidad());
     		}else{
     		  controlEventosComponente(campo);
     		}
     	}
     });
		String valor =getValueComponent(id);
		if(valor!=null && !valor.equalsIgnoreCase("")){
			// A stored key selects its record by exact match rather than by a text search.
			campo.aplicarBuesquedaPorIgual(valor);
		}
    linerLayout.addView(campo);
    return campo;
	}
	
	private void controlEventosComponente(DkBusquedaTxtf comp){
		HashMap<String, String> registro=null;
		// The found record's values are copied before the formulas that depend on this search
		// field are applied.
		if(comp.getValores()!=null)registro = new HashMap<String, String>(comp.getValores());
		actualizarValorText(comp,registro, comp.getDkId(),comp.getValue());
	}
	
	protected void actionTextBusqueda(String filtro, boolean ejecutarBusquedaVacia,String id,String titulo,String entidad){
		Intent intent = new Intent(this,DeKaBrowserFilter.class);
		intent.putExtra("titulo", titulo );
		intent.putExtra("entidad", entidad);
		// The field id travels as "dkid", so onActivityResult can find the search field that
		// started the search.
		intent.putExtra("dkid", id);
		intent.putExtra(DeKaBrowserFilter.BROWSER_TIPO_ENTIDAD, DeKaBrowserFilter.TIPO_ENTIDAD_MAESTRO);
		intent.putExtra(DKDBConstantes.PERSPECTIVE, DKDBConstantes.PERSPECTIVE_TYPE_SELECCION);
		intent.putExtra("valorbusqueda", filtro);
		intent.putExtra("BROWSER_EJECUTAR_BUSQUEDA_VACIA", ejecutarBusquedaVacia);
	  this.startActivityForResult(intent,DkCoreConstants.ACTIVITY_RESULT_BOTONBUSQUEDA );
	}

	@SuppressWarnings("unchecked")
	public DKRadioButton createRadioButton(AtributosComponent atributos, String id){
		DKRadioButton campo = null;
		String value = getValueComponent(id);
    // Options come from the scratch pipe lists, which were set just before for the field being
    // built.
    HashMap<String, Vector<String>> result = this.getDatosLista(value);
    campo = new DKRadioButton(this, atributos, result);
    linerLayout.addView(campo);
    if(value != null && !value.equalsIgnoreCase("")){
      campo.setDkValor(value);
    }
    if(this.estado == 2){
      campo.setEnabled(false);
    }
    return campo;
	}
  
	public DkCheckBox createCheckBox(AtributosComponent atributos, String id){
		DkCheckBox campo;
		String value = getValueComponent(id);
		campo = new DkCheckBox(this, atributos);
		campo.setText(_title);
    // Only the stored values "1" and "0" set the box; any other value leaves its default state.
    // getRegistro writes the box back as "1" or "0".
    if(value.equalsIgnoreCase("1") || value.equalsIgnoreCase("0")){
    	boolean selected = value.equalsIgnoreCase("1");
    	campo.setChecked(selected);
    }
    if(this.estado == 2){
      campo.setEnabled(false);
    }
    linerLayout.addView(campo);
    return campo;
	}
	
	
	/**
	 * Applies the formula registered for the search field itself to each name in its notification
	 * list, other than its own id. The formula is evaluated over prepare and the selected record's
	 * values, and each result is written into the matching component in _camposAfectados.
	 */
	protected void actualizarValorText(View field, HashMap valores,String campoClave,String valor){
		Vector nombrescampos = ((IComponent)field).getEventoNotificar();
		if(nombrescampos!=null) {
			for(int i=0;i<nombrescampos.size();i++){
				String nombrecampo = (String)nombrescampos.elementAt(i);
				if(!((IComponent)field).getDkId().equalsIgnoreCase(nombrecampo)){
					AtributosComponent atributos=this._formulas.get(((IComponent)field).getDkId());
					new DkFormulaProcess();
					// The column is taken from the bracketed name: "[PEDIDO.PRECIO]" splits at the
					// dot, and dropping "]" leaves PRECIO.
					String campo = nombrecampo.split("\\.")[1].replace("]","");
					String x = DkFormulaProcess.procesarFormula(atributos.getSentence(), _entidad,
							this.getPrepare(), new Hashtable(valores),campo, true);
					if(!(this._camposAfectados==null)){
						
						// A result is written only when a value was chosen and the target was
						// registered by the child-entity wiring.
						if( (valor!=null)&&(this._camposAfectados.get(nombrecampo)!=null) ){
							 ((IComponent)this._camposAfectados.get(nombrecampo)).setDkValor(x);
						}
					}
				}
			}
		}
	}
	 protected void actualizarValoresPanels(Hashtable values){
	 }
	 /**
	  * Writes each direct child view's value into the prepare table itself, so every call changes
	  * _prepare. It then sets STATUS, the status-flow id, the children and the extra data JSON.
	  * aplicarFormula and the draft save call it with draft status, so they also update prepare.
	  */
	 public Hashtable<String,Object> getRegistro(String status){
			Hashtable<String,Object> valuesComponent = getPrepare();
			boolean campoFlowActualizado=false;
			String campoStatusFlow = getCampoFlow();
			
			try {
				Hashtable entidadesHijas = new Hashtable();
				// Required-field tracking restarts here, so controlarCamposRequeridos reflects
				// only this pass.
				_camposRequeridos=new Hashtable<String,IComponent>();
				for (int i = 0; i < linerLayout.getChildCount(); i++) {
					View item = linerLayout.getChildAt(i);
					if (item instanceof DkTextField) {
						DkTextField comp =(DkTextField)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.getDkValor());
						Log.d("DKCORE", "Mi texto es: "+comp.getDkValor()+" Mi DKID es: "+comp.getDkId());
					} else if (item instanceof DkTextFieldNumeric) {
						DkTextFieldNumeric comp =(DkTextFieldNumeric)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.getDkValor());
						Log.d("DKCORE", "Mi texto es: "+comp.getDkValor()+" Mi DKID es: "+comp.getDkId());
					}  else if (item instanceof DkDateField) {
						DkDateField comp =(DkDateField)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.getDkValor());
						Log.d("DKCORE", "Mi texto es: "+comp.getDkValor()+" Mi DKID es: "+comp.getDkId());
					}  else if (item instanceof DkStringItem) {
						DkStringItem comp =(DkStringItem)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.getText());
						Log.d("DKCORE", "Mi texto es: "+comp.getText()+" Mi DKID es: "+comp.getDkId());
					}  else if (item instanceof DkStringItemNumeric) {
						DkStringItemNumeric comp =(DkStringItemNumeric)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.getText());
						Log.d("DKCORE", "Mi texto es: "+comp.getText()+" Mi DKID es: "+comp.getDkId());
					}  else if (item instanceof DkBusquedaTxtf) {
						DkBusquedaTxtf comp =(DkBusquedaTxtf)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.getValue());
						Log.d("DKCORE", "Mi texto es: "+comp.getValue()+" Mi DKID es: "+comp.getDkId());
					} else if ((item instanceof DkPhotoBtn)) {//cuando eligio una imagen ya se la guardo al objeto para imprimir
						DkPhotoBtn comp =(DkPhotoBtn)item;
						this.controlarValorRequerido(comp);
						if(comp.getPhoto()!=null){
							if((comp.getPhoto()!=null)||comp.getPhoto().isBorrar())
							valuesComponent.put(comp.getDkId(),comp.getPhoto());
						}
						Log.d("DKCORE", "Tengo imagen"+(comp.getPhoto()!=null)+" Mi DKID es: "+comp.getDkId());
					} else if (item instanceof BtnFirmaDigital) {
						BtnFirmaDigital comp =(BtnFirmaDigital)item;
						this.controlarValorRequerido(comp);
						if(comp.getFirma()!=null){
							if((comp.getFirma()!=null)||comp.getFirma().isBorrar())
							valuesComponent.put(comp.getDkId(),comp.getFirma());
						}
						Log.d("DKCORE", "Tengo firma"+(comp.getDkValor()!=null)+" Mi DKID es: "+comp.getDkId());
					}  else if (item instanceof DkLBSfield){
						// Every value the location field reports, for example position parts, is
						// copied under its own key.
						this.getValoresDkLBSfield((DkLBSfield)item, valuesComponent);
					}else if(item instanceof DKRadioButton){
						DKRadioButton comp = (DKRadioButton)item;
						this.controlarValorRequerido(comp);
						if(comp.getDkValor()!=null){
							valuesComponent.put(comp.getDkId(),comp.getDkValor());			
							Log.d("DKCORE", "Index seleccionado : "+comp.getDkValor()+" Mi DKID es: "+ comp.getDkId());
						}
					}else if(item instanceof DkCheckBox){
						DkCheckBox comp = (DkCheckBox)item;
						this.controlarValorRequerido(comp);
						valuesComponent.put(comp.getDkId(),comp.isChecked()?"1":"0");			
						Log.d("DKCORE", "Index seleccionado : "+(comp.isChecked()?"1":"0")+" Mi DKID es: "+ comp.getDkId());
					}else if ( item instanceof DkSpinner) {
						DkSpinner comp =(DkSpinner)item;
						this.controlarValorRequerido(comp);
						// A combo with no options has no code; the field keeps its value.
						if(comp.getSelectedItem()!=null)valuesComponent.put(comp.getDkId(), comp.getSelectedItem());
						Log.d("DKCORE", "Index seleccionado : "+comp.getSelectedItem()+" Mi DKID es: "+ comp.getDkId());
						// Records that a combo, not the fallback below, supplied the status-flow
						// value.
						if(	(campoStatusFlow!=null) && (comp.getDkId().equals(campoStatusFlow) ) ){
							campoFlowActualizado=true;
						}
					} else if (item instanceof DkBotonHijoField) {
						DkBotonHijoField comp =(DkBotonHijoField)item;
						if(comp.getHijos()!=null){
							// Saved children may come back as HashMap or Hashtable; all are stored
							// as Hashtable, grouped by child entity name.
							Vector<Hashtable<String, String>> v = comp.getSaveHijos(); 
							Vector vaux = new Vector();
							for (Object object : v) {
								if(object instanceof HashMap){
									vaux.add(new Hashtable((HashMap)object));
								}else if(object instanceof Hashtable){
									vaux.add(object);
								}
							}
							entidadesHijas.put(comp.getEntidad(),vaux);
							Log.d("DKCORE", "Hijos correspondiente a la entidad : "+
									comp.getEntidad()+"; cantidad de hijos : "+comp.getHijos());
						}
					}
				}
				// The requested status is stored even for formula and autosave passes.
				valuesComponent.put(DKDBConstantes.STATUS, status);
				//si ningun combo actualizo el campo de status flow se guarda el status flow actual.
				if( (!campoFlowActualizado)&& (campoStatusFlow!=null) )
					valuesComponent.put(this.getCampoFlow(), this.getStatusFlow().get("ID"));
				// Children are stored only when at least one child button had a list; otherwise an
				// earlier ENTIDADES_HIJAS entry stays in prepare.
				if(entidadesHijas.size()>0){
					valuesComponent.put("ENTIDADES_HIJAS", entidadesHijas);
				}
			} catch (IndexOutOfBoundsException ex) {
				Crashlytics.logException(ex);
				Log.e("DKCORE", "Exception : "+ex);
			}
			// Stores the extra data as JSON, including the saved status-flow id; guardarRegistro
			// replaces it with a copy without that id on final saves.
			valuesComponent.put(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP, this.convertirDatosExtrasAJson());
			Log.d("DKCORE", "ID : "+getPrepare().get("ID"));
			return valuesComponent;
		}

	 private String obtenerValorFormula(){
		 return null;
	 }
	 
	 
	/**
	 * Reloads data and rebuilds the views. Views are added to linerLayout again, so callers have
	 * to clear the layout first to avoid duplicates.
	 */
	public void refresh(String entidad) {
		this.obtenerDatos(entidad);
		this.inicializar();
	}
	protected String getEntidad(){
		return _entidad;
	}
	public Hashtable getPerspectiva() {
		return _perspectiva;
	}
	@SuppressWarnings("unchecked")
	public void setPerspectiva(Hashtable table) {
		// When restoring, the argument is ignored and the perspective saved in the draft is used.
		if(isSerial)this._perspectiva =(Hashtable) serial.getObjectoSerializado(ObjectsSerial.PERSPECTIVA);
		else this._perspectiva = table;
	}
	public Hashtable<String, Hashtable<String, String>> getEstructura() {
		return _estructura;
	}
	public void setEstructura(Hashtable<String,Hashtable<String,String>> estructura) {
		// Same draft rule: the saved structure replaces the one passed in.
		if(isSerial) this._estructura = (Hashtable) serial.getObjectoSerializado(ObjectsSerial.ESTRUCTURA);
		else this._estructura = estructura;
	}
	protected Hashtable getPrepare() {
		return _prepare;
	}
	protected void setPrepare(Hashtable prepare) {
		// Every call on a restored form reads the draft again, so rows loaded by setRegistroDB or
		// prepare() are replaced by the saved record.
		if(isSerial)this._prepare =(Hashtable) serial.getObjectoSerializado(ObjectsSerial.PREPARE);
		else this._prepare = prepare;
	}
	
	/**
   * @return the idRegistro
   */
  public String getIdRegistro() {
  	return idRegistro;
  }
	/**
   * @param idRegistro the idRegistro to set
   */
  public void setIdRegistro(String idRegistro) {
  	this.idRegistro = idRegistro;
  }
	/**
	 * Configures the single shared location field. Forms that are not new show the stored value,
	 * and new forms show the structure's initial value. LONGIT is parsed as the field length.
	 */
	@SuppressWarnings("unchecked")
	protected DkLBSfield createDkLBSfield(AtributosComponent atributos, String id){
		if(this.estado==2)atributos.setReadonly(true);
		DkLBSfield result;
		if(this.estado != 1){
			String value = getValueComponent(id);
			result = this.getdkLBSfield(atributos);
			result.armarDkLBSfield(_title,Integer.valueOf(_longit),value,id);
	  }else{
	  	result = this.getdkLBSfield(atributos);
	  	result.armarDkLBSfield(_title,Integer.valueOf(_longit),_initialvalue,id);
	  }
	  return result;
	}
	
  private DkLBSfield getdkLBSfield(AtributosComponent atributos){
  	// Created once with the readonly flag of the first GPS field; later GPS fields reconfigure
  	// this same instance.
  	if(this.dkLBSfield==null){
  		this.dkLBSfield = new DkLBSfield(this,atributos.isReadonly());
  		this.dkLBSfield.init();
  	}
  	return this.dkLBSfield;
  }
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getValoresDkLBSfield(DkLBSfield item, Hashtable valuesComponent){
		Hashtable<String,Object> lbsDatos = item.getValores();
		if(lbsDatos!=null){
			Enumeration<String> claves = lbsDatos.keys();
			while(claves.hasMoreElements()){
				Object clave = claves.nextElement();
				valuesComponent.put(clave, lbsDatos.get(clave));
			}
		}
	}
	
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	// Menu ids match the on-screen buttons, so both routes reach menuOpcionSeleccionada. The
  	// Borrador entry appears only when drafts are enabled.
  	menu.add(0, DkCoreConstants.MENU_ID_CONFIRMAR, 0, "Confirmar");
  	if(isHabilitarBotonBorrador()){
  		menu.add(0, DkCoreConstants.MENU_ID_BORRADOR, 1, "Borrador");
  	}
  	menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 2, "Cancelar");
  	Log.d("DKCORE", "menus agregados!!!");
  	
  	
  	return super.onCreateOptionsMenu(menu);
  }

  
  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
  	this.menuOpcionSeleccionada(item.getItemId());
		return true;
	}

	/**
	 * These ids match both the options menu and the buttons from createBotonesMenu. MENU_ID_VOLVER
	 * finishes without asking.
	 */
	public void menuOpcionSeleccionada(int idOpcion){
		switch(idOpcion){
			case DkCoreConstants.MENU_ID_CONFIRMAR:
					// Applies the formulas of the field that still has focus before saving, since
					// its focus-loss listener has not run yet.
					this.evaluarFormulaFocus();
					this.onRegistroTerminado();
				break;
			case DkCoreConstants.MENU_ID_VOLVER:
					this.finish();
				break;
			case DkCoreConstants.MENU_ID_BORRADOR:
					this.evaluarFormulaFocus();
					// Draft saves skip the required-field check. On success the autosaved draft
					// files are removed, and the caller gets result code 1 with draft status.
					String idRegistroB = this.guardarRegistro(DKDBConstantes.STATUS_IDBORRADOR);
					if (idRegistroB != null) {
						DekaForm.borrarBorradorSerial(this);
						// Frees the shared autosave handler only if this form created it.
						this.cleanHandlerGuadarBorradorSerial();
						Intent intent=new Intent();
						intent.putExtra(DKDBConstantes.ID, idRegistroB);
						intent.putExtra(DKDBConstantes.STATUS, DKDBConstantes.STATUS_IDBORRADOR);
						intent.putExtra(DKDBConstantes.ESTRUCTURA_XENTIDAD, _entidad);
						intent.putExtra("FORMULARIO_ESTADO", this.estado);
						intent.putExtra(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID), this.idComponenteLlama);
						this.setResult(1, intent);
						this.finish();
					}
				break;
			case DkCoreConstants.MENU_ID_CANCELAR:
					this.onCancelar();
				break;
			default:
				break;
		}
	}

	protected void onRegistroTerminado() {
		// Saves with terminated status. A null id means validation or saving failed, and the form
		// stays open with the error dialog.
		String idRegistro = this.guardarRegistro(DKDBConstantes.STATUS_IDTERMINADO);
		if (idRegistro != null) {
			DekaForm.borrarBorradorSerial(this);
			this.cleanHandlerGuadarBorradorSerial();
			// With WyA queries enabled only this record is synced, and the server-error table is
			// checked right after. Otherwise a simple full sync runs.
			if(QueryManager.usarQueriesWyA()){
				SyncManager.getInstance().sincronizacionRegistro(null,_entidad,idRegistro);
				boolean hayQueMostrarError=inicializarErroresServidor(_entidad,idRegistro);
				if(hayQueMostrarError){
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setTitle("Error");
					alert.setMessage("Ocurrio un/os error/es "+this.mensajeErrorServidor);
					alert.show();
				}
			}else{
				SyncManager.getInstance().sincronizacionSimple(null,true);
			}
			Intent intent=new Intent();
			intent.putExtra(DKDBConstantes.ID, idRegistro);
			intent.putExtra(DKDBConstantes.STATUS, DKDBConstantes.STATUS_TERMINADO);
			intent.putExtra(DKDBConstantes.ESTRUCTURA_XENTIDAD, _entidad);
			intent.putExtra("FORMULARIO_ESTADO", this.estado);
			intent.putExtra(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID), this.idComponenteLlama);
			// The result is set before the print dialog, so the caller receives it whether or not
			// printing is chosen.
			this.setResult(1, intent);
			if (FormImpresora.estaConfiguradaLaImpresora() && FormImpresora.sePuedeUsarLaImpresora()) {
				// Printing is offered only when a printer is configured and usable and the entity
				// has a print perspective; otherwise the form closes at once.
				Hashtable perspectiva=new DkStructureManager().getPerspectiva(_entidad,DKDBConstantes.PERSPECTIVE_TYPE_PRINT);
				if(perspectiva!=null){
					hayQueImprimir(idRegistro);
				}else{
					this.finish();
				}
			}else{
				this.finish();
			}
		}
	}

	protected void onCancelar() {
		// Menu-opened forms ask before discarding; selection forms close directly.
		if (this.tipo == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(this.getTitle());
			alert.setMessage("Desea cerrar el formulario y perder los datos cargados?.");
			alert.setPositiveButton(
				R.string.s_btn_aceptar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						salir();
					}
				}).setNegativeButton(
					R.string.s_btn_cancelar,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int whichButton) {
						}
					}).create();
			alert.show();
		} else {
			this.salir();
		}
	}
  
  @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
  
	private Vector<Hashtable<String,String>> getEntidadesHijas(){
		Vector<Hashtable<String,String>> result=new Vector<Hashtable<String,String>>();
		// Finds the part relations of this entity and returns the entity row of each related child
		// table, in relation order.
		Vector<Hashtable<String,String>> relaciones=this.getDkRelationManager().findRelaciones(this.getEntidad(),DKDBConstantes.TABRELA_TIPO_PARTE);
		if(relaciones!=null){
			for( int i=0;i< relaciones.size();i++){
				String nombreEntidadHija=relaciones.elementAt(i).get(DKDBConstantes.TABRELA_TABLA2);
				result.addElement(this.getDkStructureManager().getEntidad(nombreEntidadHija));
			}
		}
		return result;
	}

	
	
	/**
	 * Collects the values, checks required fields for non-draft saves, and saves through
	 * GestorRegistros as an insert or an update. It returns the saved id, or null after showing
	 * the required-field dialog or the save error dialog.
	 */
	private String guardarRegistro(String status) {
		Hashtable<String, Object> value = getRegistro(status);
		boolean isreque = true;
		if (!status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)) {
			isreque = controlarCamposRequeridos();
			// Final saves store the extra data without the status-flow id saved for the combo, so
			// the next opening starts from the record's new status.
			value.put(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP, this.getDatosExtrasSinFlow());
		}
		if (isreque) {
			boolean isalta = false;

			// New records, template copies and new child records are inserted; everything else is
			// updated.
			if (estado ==1 
					|| estado ==4
					|| estado_hijo == 1) {
				isalta = true;
			}
			GestorRegistros gr = new GestorRegistros();
			GestorRegistros.RespuestaGuardado resp=gr.guardarRegistro(value,getEntidad(),status,isalta);
			if(resp.getError()!=null){
				 this.mostrarMensajeDeErrorNoControlado(resp.getError());
			}else if(resp.getIdRegistro()!=null){
				return resp.getIdRegistro();
			}
		} else {
			this.mostrarMensajeDeError();

		}
		return null;

	}

	/**
	 * True when the last getRegistro found no empty required fields, or has not run at all.
	 */
	protected boolean controlarCamposRequeridos(){
		return ((_camposRequeridos == null) ||
					 (_camposRequeridos != null && _camposRequeridos.size() == 0));
	}
	
	protected boolean controlarValorRequerido(IComponent comp) {
		boolean z=true;
		// A value counts as empty when it is null or "".
		if (comp.isRequerido() && (comp.getDkValor() == null || comp.getDkValor().equals(""))) {
				_camposRequeridos.put(comp.getDkId(),comp);
			return false;
		}
		return z;
	}

	/**
	 * Lists the titles of the missing fields from the structure. It also clears each listed
	 * component's required flag, so a second Confirmar accepts those fields even if they are still
	 * empty.
	 */
	protected void mostrarMensajeDeError() {
		String mensaje = "Hay campos requeridos que no han sido cargados : \n";
		String listaDeCampos = "";
		String key;
		Enumeration<String> i = _camposRequeridos.keys();
		while (i.hasMoreElements()) {
			key = i.nextElement();
			_camposRequeridos.get(key).setRequerido(false);
			Hashtable estructura = (Hashtable) this.getEstructura().get(key);
			String nombre = (String) estructura.get(DKDBConstantes.ESTRUCTURA_TITULO);
			listaDeCampos+=nombre+" \n";
		}
		mensaje+=listaDeCampos;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Error - Campos Requeridos");
		alert.setMessage(mensaje);
		alert.setPositiveButton(
			R.string.s_btn_aceptar,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
		alert.show();
	}
	
	/**
	 * Turns each error key into a field title: first from this entity's structure, then from any
	 * field of that name in the dictionary; otherwise the raw key is kept.
	 */
	protected void mostrarMensajeDeErrorNoControlado(Hashtable<String,String> errores) {
		String mensaje = "Campo ";
		String key;
		Enumeration<String> i = errores.keys();
		while (i.hasMoreElements()) {
			key = i.nextElement();
			String valor =errores.get(key);
			Hashtable<String, String> nombre = (Hashtable) this.getEstructura().get(key);
			if(nombre!=null)key= nombre.get(DKDBConstantes.ESTRUCTURA_TITULO);
			else{
				Vector temp=this.getDkStructureManager().findFieldStructureByCampo(key);
				if(temp.size()>0)key=(String)((Hashtable)temp.elementAt(0)).get(DKDBConstantes.ESTRUCTURA_TITULO);
			}
			mensaje+=key+": "+valor+" \n";
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Error de app");
		alert.setMessage(mensaje);
		alert.setPositiveButton(
			R.string.s_btn_aceptar,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			}).create();
		alert.show();
	}
	
  /**
   * Looks up the server-error table for this entity and record and keeps the first row's message.
   * A null or blank id returns false without querying, and query errors are logged and treated as
   * no error.
   */
  private boolean inicializarErroresServidor(String entidad, String idRegistro){
  	boolean result;
		if(idRegistro==null || idRegistro.trim().equals("")){
  		return false;
  	}
  	Hashtable filtros=new Hashtable();
  	filtros.put(DKDBConstantes.ERRORSERVER_ENTIDAD, entidad);
  	filtros.put(DKDBConstantes.ERRORSERVER_IDREGISTRO, idRegistro);
  	Hashtable registroEncontrado=null;
  	Vector resultados;
		try {
			resultados = this.getDkCrudManager().findAllByTableFilter(DKDBConstantes.ERRORSERVER,
					filtros,
					DKDBConstantes.OPERADOR_AND,false);
	  	if(resultados.size()>0){
		    registroEncontrado=(Hashtable)resultados.elementAt(0);
	  	}
		} catch (DKDBException e) {
			Crashlytics.logException(e);
			Log.e("DKCORE","Error durante la busqueda (se ignorara) : "+e.getMessage());
		}
  	
		if(registroEncontrado!=null){
  		this.mensajeErrorServidor=(String)registroEncontrado.get(DKDBConstantes.ERRORSERVER_ERROR);
  		this.mnuErrorServidorAgregado=true;
  		result= true;
  	}else{
  		this.mensajeErrorServidor=null;
  		this.mnuErrorServidorAgregado=false;
  		result= false;
  	}
		return result;
	}

  /**
   * Turns a loaded row into a new one: the key gets its generated initial value, which is also
   * stored in idRegistro, the status becomes draft, RECORDGUID is removed so the save creates a
   * new row, and XFECHA gets its initial value. dkCrudManager must already exist; setRegistroDB
   * creates it.
   */
  private void reinicializarValores(Hashtable<String, String> registro, String entidad){
  	DkStructureManager structureManager = this.getDkStructureManager();
  	this.getDkentidadStatusManager();
  	String campoClave = dkCrudManager.getCampoClaveTabla(entidad);
  	String valorCalculado = structureManager.getValorInicialCampo(entidad, campoClave);
  	idRegistro=valorCalculado;
  	registro.put(campoClave, this.idRegistro);
  	registro.put(DKDBConstantes.STATUS, DKDBConstantes.STATUS_IDBORRADOR);
  	registro.remove(DKDBConstantes.RECORDGUID);
  	valorCalculado = structureManager.getValorInicialCampo(entidad, DKDBConstantes.XFECHA);
  	if(valorCalculado!=null)registro.put(DKDBConstantes.XFECHA, valorCalculado);
  }
	/**
	 * First copies every view's value into prepare, then evaluates each formula named in the
	 * field's notification list over prepare and writes the result into that formula's component.
	 * For example, leaving a price field that lists "TOTAL" recomputes TOTAL.
	 */
	protected void aplicarFormula(View field){
		getRegistro(DKDBConstantes.STATUS_BORRADOR);
		//se aplica formula donde el campo del foco es el campo de la formula
		Log.d("DKCORE","aplicarformula ..... "+(field instanceof IComponent));
		Vector nombrescampos = ((IComponent)field).getEventoNotificar();
		if(nombrescampos!=null) {
			for(int i=0;i<nombrescampos.size();i++){
				String nombrecampo = (String)nombrescampos.elementAt(i);
				// A field never recomputes itself from its own list.
				if(!((IComponent)field).getDkId().equalsIgnoreCase(nombrecampo)){
					AtributosComponent atributos=this._formulas.get(nombrecampo);
					new DkFormulaProcess();
					String valor = DkFormulaProcess.procesarFormula(atributos.getSentence(), _entidad,
							this.getPrepare(), true);
					Log.d("DKCORE","APLICAR FORMULA VALOR "+valor);
					// A null result leaves the target's value unchanged.
					if(valor!=null)atributos.getComponente().setDkValor(valor);
				}
			}
		}
	} 
	 /**
	  * Refreshes prepare and then passes each target named by the field to resolverSentence. That
	  * method is empty here, so the recalculation comes only from a subclass override.
	  */
	 @SuppressWarnings("unchecked")
	protected void aplicarFormulaCampoAfectado(View field){
		 getRegistro(DKDBConstantes.STATUS_BORRADOR);
		Vector nombrescampos = ((IComponent)field).getEventoNotificar();
		if(nombrescampos!=null) {
			for(int i=0;i<nombrescampos.size();i++){
				String nombrecampo = (String)nombrescampos.elementAt(i);
				if(!((IComponent)field).getDkId().equalsIgnoreCase(nombrecampo)){
					resolverSentence(field,nombrecampo);
				} 
			}
		}
	} 
	 protected void resolverSentence(View field, String nombrecampo){
		 
	 }
	/**
	 * Obtiene el tipo de Campo que se va a usar en esta aplicación
	 * @return
	 */
	private String tipoDeCampoTexto(){
		// The CAMPO_DE_TEXTO_A_USAR setting is cached in scBO after the first lookup; when the
		// setting is absent, null is passed to the text fields.
		if(scBO==null){
			DkSemiconstManager manager=new DkSemiconstManager();
			scBO= manager.getSemiContsBO("CAMPO_DE_TEXTO_A_USAR");
		}
		if( scBO == null){
			return null;
		}else{
			return scBO.getValor();
		}
	}
	/**
	 * Obtiene el valor para El tipo de guardado de informacion de la aplicación
	 * @return
	 */
	private String getTipoDeGuardado(){
		// Read fresh on every call. A missing HABILITAR_BORRADOR setting counts as
		// HABILITAR_BORRADOR_0, which turns autosave off.
		DkSemiconstManager manager=new DkSemiconstManager();
		SemiConsBO scBOGuardado= manager.getSemiContsBO(DkCoreConstants.HABILITAR_BORRADOR);
		if(scBOGuardado==null){
			return DkCoreConstants.HABILITAR_BORRADOR_0;
		}else{
			return scBOGuardado.getValor();
		}
	}
	
	private SemiConsBO scBO;

	/**
	 * Returns the entity name of the saved draft, or null when there is none or more than one
	 * entry. The bare form only hosts the inner Serializacion, with the context supplying the
	 * files directory.
	 */
	public static String hayBorradorGuardado(Context context){
		DekaForm dkForm=new DekaForm();
		Serializacion serial=dkForm.new Serializacion(context);
		return serial.getNombreEntidad();
	}

	public static void borrarBorradorSerial(Context context){
		DekaForm dkForm=new DekaForm();
		Serializacion serial=dkForm.new Serializacion(context);
		// Deletes the whole borradorSerial folder, so the draft of any entity is removed.
		serial.borrarFiles(serial.fileBorrador);
	}

	private void showLoader(){
		this.pbar.setVisibility(View.VISIBLE);
	}

	private void closeLoader(){
		this.pbar.setVisibility(View.GONE);
	}

	/**
	 * Dialogs must be built on the UI thread, so the message is posted there.
	 */
	private void message(final String mensaje){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dialog = new AlertDialog.Builder(DekaForm.this);
				dialog.setTitle("Importante").setMessage(mensaje)
						.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
					}
				});
				dialog.create().show();
			}
		});
	}
	
	/**
	 * Gestor que se encarga de realizar todos los movimientos referidos a imprimir.
	 * @return Una instancia Gestorimpresion. 
	 */
	private GestorImpresion getGestorImpresion(){
		if(this.gestorImpresion==null){
			this.gestorImpresion= new GestorImpresion();
		}
		return this.gestorImpresion;
	}
	
	protected DkStructureManager getDkStructureManager(){
		if(this.dkStructureManager==null){
			this.dkStructureManager= new DkStructureManager();
		}
		return this.dkStructureManager;
	}
	
	protected DkEntidadStatusManager getDkentidadStatusManager(){
		if(this.dkEntidadStatusManager==null){
			this.dkEntidadStatusManager=new DkEntidadStatusManager();
		}
		return this.dkEntidadStatusManager;
	}
	
	protected DKCrudManager getDkCrudManager(){
		if(this.dkCrudManager==null){
			this.dkCrudManager= new DKCrudManager();
		}
		return this.dkCrudManager;
	}
	
	protected DkRelationManager getDkRelationManager(){
		if(this.dkRelationManager==null){
			this.dkRelationManager = new DkRelationManager();
		}
		return this.dkRelationManager;
	}
	@Override
	public void onBackPressed() {
		this.onCancelar();
	}
	
	protected void salir(){
		// Stops any image loading still running in the photo buttons before the form closes.
		for(int i=0;i<linerLayout.getChildCount();i++){
			View comp=linerLayout.getChildAt(i);
			if(comp instanceof DkPhotoBtn){
				DkPhotoBtn dkbtn=(DkPhotoBtn)comp;
				dkbtn.cancelarCarga();
			}
		}
		//el serializado se borra solo si el form que se ve es DekaForm
		if(DekaForm.class.equals(this.getClass()) && this.cerrarHandlerGuardarBorradorSerial){
			// Only a plain DekaForm that owns the autosave handler deletes the draft; nested forms
			// leave the parent's draft in place.
			DekaForm.borrarBorradorSerial(this);
			this.cleanHandlerGuadarBorradorSerial();
		}
		this.finish();
	}
 
	/**
	 * Request codes: ACTIVITY_RESULT_BOTONBUSQUEDA is a search result from DeKaBrowserFilter.
	 * ACTIVITY_RESULT_PANEL is a return from a panel and triggers a draft save.
	 * ACTIVITY_RESULT_COMPONENTE_PROPIETARIO is forwarded to the view whose id arrives under extra
	 * ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID. IntentIntegrator.REQUEST_CODE is a barcode reader
	 * result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	//Controlo los eventos que tengo como Result Activities.
		if(requestCode == DkCoreConstants.ACTIVITY_RESULT_BOTONBUSQUEDA){
			// The search result is applied only when a description came back; a cancelled search
			// leaves the field unchanged.
			if(data!=null) {
				String valor = data.getStringExtra(DKDBConstantes.ESTRUCTURA_CLAVE);
				String key = data.getStringExtra("dkid");
				String descrip = data.getStringExtra(DKDBConstantes.DESCRIPCION);
				if((descrip!=null)&&(!descrip.equalsIgnoreCase("")) ){
					DkBusquedaTxtf comp;
					// The labelled loop stops at the first search field with the same dkid, then
					// refreshes the formulas that depend on it.
					FOR_INTERNO:
					for(int i=0;i<this.linerLayout.getChildCount();i++){
						View item = linerLayout.getChildAt(i);
						if(item instanceof DkBusquedaTxtf){
							comp = (DkBusquedaTxtf)item;
							if(comp.getDkId().equalsIgnoreCase(key)){
								comp.setDkValor(valor);
								HashMap<String,String> registro=null;
								if(comp.getValores()!=null)registro = new HashMap<String, String>(comp.getValores());
								actualizarValorText(comp,registro, key,valor);
								break FOR_INTERNO;
							}
						}
					}
				}
				
			}
		}else if(requestCode == DkCoreConstants.ACTIVITY_RESULT_PANEL){
			// The message runs the draft serialization of the form that created the shared
			// handler.
			DekaForm.handlerGuardarBorradorSerial.sendMessage(new Message());
		}else if(requestCode==DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO){
			if(data!=null && data.getExtras()!=null){
				String key = Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID);
				if( data.getExtras().containsKey( key ) ){
						int idView = data.getExtras().getInt(key);
						// The view is found by the id the component passed when it launched the
						// Activity, and that view has to implement the listener interface.
						OnActivityResultListenerComponent componente =
								(OnActivityResultListenerComponent) this.findViewById(idView);
						componente.onActivityResult(requestCode, resultCode, data);
				}
			}
		} else { //codigo del lector de barras.
			if(requestCode==IntentIntegrator.REQUEST_CODE ){
				OnActivityResultListenerComponent componente =
						(OnActivityResultListenerComponent) this.
						findViewById(IntentIntegratorLectorBarras.ULTIMO_ID_LLAMADOR);
				// In scanner mode a scanned value is stored under XQR and the record is confirmed
				// at once; a cancel or an empty scan closes the form.
				if(this.isOpenQR){
					IntentResult scanResult = IntentIntegratorLectorBarras.parseActivityResult(requestCode, resultCode, data);
					if (scanResult != null && scanResult.getContents() != null) {
						Hashtable<String,Object> valuesComponent = this.getPrepare();
						valuesComponent.put("XQR",scanResult.getContents());
						this.onRegistroTerminado();
					} else {
						this.finish();
					}
				}else{
					// Otherwise the result goes to the component whose id the barcode integrator
					// recorded as the last caller.
					componente.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
	
  public String getNombreArchivo() {
  	return pathFoto;
  }
  
  private String pathFoto=null;

 /**
  * Handler que se encarga de serializar el estado del form.
  * @return
  */
  public Handler getHandlerGuadarBorradorSerial(){
		// Created once and shared. Each message serializes the creating form unless
		// HABILITAR_BORRADOR is set to HABILITAR_BORRADOR_0. The Serializacion is built lazily for
		// this entity, and any write failure shows a Toast.
		if(DekaForm.handlerGuardarBorradorSerial==null){
			DekaForm.handlerGuardarBorradorSerial = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if(!getTipoDeGuardado().equals(DkCoreConstants.HABILITAR_BORRADOR_0)){
						if(serial==null)serial=new Serializacion(_entidad);
						try {
							// Each save replaces the previous draft completely, because
							// guardarTodo deletes the folder first.
							serial.guardarTodo();
						} catch (IOException e) {
							Crashlytics.logException(e);
							Toast t =Toast.makeText(instance, "Fallo al serializar los objetos : "+e.getMessage(),Toast.LENGTH_LONG);
							t.setGravity(Gravity.CENTER, 0, 0);
							t.show();
							Log.e("DKCORE",e.getMessage(),e);
						}
					}
				}
			};
		}
		return DekaForm.handlerGuardarBorradorSerial;
	}
	
	public void cleanHandlerGuadarBorradorSerial(){
		//cuando se usa el formulario en si mismo
		if(cerrarHandlerGuardarBorradorSerial){
			// Clearing the static lets the next form that starts become the new owner.
			DekaForm.handlerGuardarBorradorSerial=null;
		}
	}
	
/**
 * A non-empty error shows a sync-error Toast; an empty one builds the form.
 */
private void mostrarError(String error){
  	if (error!=null && error.length()>0){
  		Toast t =Toast.makeText(this, this.getResources().getString(R.string.s_error_sincronizacion)+"("+error+")",Toast.LENGTH_LONG);
  		t.setGravity(Gravity.CENTER, 0, 0);
  		t.show();
  	}else{
  		this.inicializar();
  	}
  }

private void openLectorQR(){
	if(isOpenQR){
		leerCodigo();
	}
}


@Override
protected void onPostCreate(Bundle savedInstanceState) {
	super.onPostCreate(savedInstanceState);
	if(isFinishing()==false){
		showDialog(0);
	}
}

@Override
protected void onDestroy() {
	if(DEBUG) Log.i("DKCORE", "***** DeKaForm, onDestroy *******");
	// GPS reading is stopped and the passive listener removed, so neither outlives the Activity.
	if(dkLBSfield!=null)
		dkLBSfield.stopLecturaGPS();
	//dejo de escuchar la lectura del GPS
	LbsManager.getInstance().removeListenerPasivo(this.lbsListener);
	// Temporary images are deleted only when a plain DekaForm is really finishing, not when it is
	// destroyed for recreation.
	if(this.isFinishing() && this.getClass()==DekaForm.class){
		FileUtil.delete(DKImageBO.CARPETA_TEMPORAL_TRABAJO,true);
	}
	super.onDestroy();
}


/**
 * Obtiene el campo con statusflow definido para la entidad
 * @param entidad Entidad de la que se quiere el dato.
 * */
private void setCampoFlow(String entidad){
  // A null result means the entity has no status flow, and every flow step is skipped.
  DkStructureManager pd =	this.getDkStructureManager();
	this._campoStatusFlow = pd.getCampoFlow(entidad);
}

private String getCampoFlow(){
	return this._campoStatusFlow;
}

/**
 * Finds the current flow id and loads its status row, trying the parent entity first and then this
 * entity. A restored draft uses the saved row instead. When no id is found, an error text is
 * queued in _erroresCreate.
 */
@SuppressWarnings("unchecked")
private void setStatusFlow(String entidad,String idRegistro,String campoFlow){
	DkEntidadStatusManager statusManager =	this.getDkentidadStatusManager();
	Long idStatus = this.getIdStatusFlow();
	if(!(idStatus==null)){
		if(isSerial)_statusFlow = (Hashtable<String, String>) serial.getObjectoSerializado(ObjectsSerial.STATUS_FLOW);
		else {
			if(this._entidadPadre!=null)_statusFlow = statusManager.getStatus(this._entidadPadre,  idStatus);
			else _statusFlow = statusManager.getStatus(entidad,  idStatus);
			if(_statusFlow==null)this._statusFlow = statusManager.getStatus(entidad,idStatus);
		}
		if(_statusFlow==null){
	  	 Log.w("DKCORE", "No se encontro un status flow para la entidad "+entidad+", entidadPadre "+this._entidadPadre+", campo "+campoFlow+", id "+idStatus );
		}
	}else{
		this._erroresCreate.put(""+this._erroresCreate.size(), "No se encontro el statusflow");
	}
}

private Hashtable<String,String> getStatusFlow(){
	return this._statusFlow;
}

/**
 * Builds the status-flow combo options. New records, copies, new children, historic records, or a
 * saved flow id of "-1" get only the current status. Otherwise the options are the next statuses
 * from the saved origin id, or from the current id, which is then saved. _statusFlow has to be
 * loaded.
 */
private HashMap<String,Vector<String>> getListaStatusFlow(String idCampoEstructura){
  boolean isAltaOHistorico=false;
  if(this.estado == 1||
  		this.estado == 4||
  		this.estado_hijo == 1||
  		this._statusFlow.get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION).equals(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO)){
  	isAltaOHistorico=true;
  }
  HashMap<String,Vector<String>> result = new HashMap<String,Vector<String>>();
  if(isAltaOHistorico || (contieneDatosExtraApp(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW) && getDatosExtraApp(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW).equals("-1"))){
  	Vector<String> valores = new Vector<String>();
  	valores.add(_statusFlow.get(DKDBConstantes.ENTIDADSTATUS_TITLE));
  	Vector<String> codigos = new Vector<String>();
  	codigos.add(_statusFlow.get(DKDBConstantes.ENTIDADSTATUS_ID));
  	result.put("valor", valores);
  	result.put("codigo", codigos);
  	// Marking the extra data with "-1" keeps the single-option list on later openings of the same
  	// draft.
  	this.setDatosExtraApp(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW, "-1");
  }else{
  	DkEntidadStatusManager statusManager = this.getDkentidadStatusManager();
  	Long id;
  	
  	// The flow id saved in the extra data takes precedence, so a draft reopened after choosing a
  	// next status still lists the statuses that follow the original one.
  	String idStatusFlowExtra=(String)getDatosExtraApp(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW);
  	if(idStatusFlowExtra!=null)
  	id=new Long(idStatusFlowExtra);
  	else{
  		id = getIdStatusFlow();
  		// The origin id is saved on first use; draft saves keep it, and final saves remove it.
  		if(id!=null)this.setDatosExtraApp(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW, id.toString());
  	}
  	
  	if(id==null){
  		AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("Error de app");
			alert.setMessage("No se encontro el status flow");
			alert.setPositiveButton(
				R.string.s_btn_aceptar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int whichButton) {
				}
			}).create();
			alert.show();
  		}else{
		  // Each status row provides one label (TITLE) and one code (ID), in the order the manager
		  // returns them.
		  Vector<Hashtable<String,String>> listaTemp = statusManager.getListaNextStatus(_entidad, id);
		  if(listaTemp!=null){
		  	Vector<String> valores = new Vector<String>();
				Vector<String> codigos = new Vector<String>();
		  	for(int i=0;i<listaTemp.size();i++){
		  		Hashtable<String,String> statusTemp = listaTemp.elementAt(i);
		  		valores.add(statusTemp.get(DKDBConstantes.ENTIDADSTATUS_TITLE));
		  		codigos.add(statusTemp.get(DKDBConstantes.ENTIDADSTATUS_ID));
		  	}
		  	result.put("valor", valores);
		  	result.put("codigo", codigos);
		  }
  		}
  	}
  
  
  return result;
}

/**
 * Reads the flow column of the stored row by primary key. A missing row, a database error or a
 * value that is not a number gives null.
 */
private Long getIdStatusFlow(String entidad,String idRegistro,String campoFlow){
	String id = null;
	DKCrudManager dkCrudManager = getDkCrudManager();
	try {
		Vector<Hashtable<String,String>> temp = dkCrudManager.findByPKey(entidad,idRegistro);
		if(temp.size()>0){
			Hashtable<String,String> registro = temp.elementAt(0);
			id = registro.get(campoFlow);
		}
	} catch (DKDBException e) {
		Crashlytics.logException(e);
		Log.e("DKCORE","getIdStatusFlow "+e.getMessage(),e);
	}
	
	Long l=null;
	try{
		l=id!=null?Long.parseLong(id):null;
	}catch(Exception e){}
	return l;
}
/*
 * El ID Status flow para un registro se obtiene de la siguiente forma.
 * Si ya tengo un registro entonces controlo si el registro tiene algún dato en la columna status Flow
 * entonces si es así lo tomo, sino tomo el valor inicial.
 * Si es un registro nuevo tomo el valor inicial de conjunto de statusFlow.
 * Con ese valor encontrado le hago un find a la entidad/tabla de entidadStatus
 * */
private Long getIdStatusFlow(){
	// Resolves the current flow id. Without a flow field it returns 0. New records, copies and new
	// children use the structure's initial value with its first character dropped; for example,
	// "XABC" is looked up as "ABC". Loaded records read the value from prepare, and otherwise from
	// the parent's initial value or the stored row.
	String id = null;
	DkEntidadStatusManager statusManager =	this.getDkentidadStatusManager();
	if(this.getCampoFlow()==null) {
		return new Long(0);
	}
	if(this.idRegistro==null||this.estado==1 || this.estado==4 
			|| this.estado_hijo == 1){
		String str=(String)((Hashtable)this.getEstructura().get(this.getCampoFlow())).get(DKDBConstantes.ESTRUCTURA_INITIALVALUE);
		if(str!=null && !str.equalsIgnoreCase("")){
			String internalKey=str.substring(1);
			// The internal key is resolved under the parent entity when there is one, so children
			// follow the parent's statuses.
			if(this._entidadPadre!=null){
				id = statusManager.getIdStatus(this._entidadPadre, internalKey);
			}else{
				id = statusManager.getIdStatus(_entidad, internalKey);
			}
		}
	}else{
		if(this.idRegistro!=null){
			// Once prepare is loaded, its flow value is the source, including a value changed by
			// the combo.
			if(this.getPrepare()!=null)
				id = (String)this.getPrepare().get(this.getCampoFlow());
			else{
				String entidad=_entidad;
				if(_entidadPadre!=null){
					String str=(String)((Hashtable)this.getEstructura()
						.get(this.getCampoFlow())).get(DKDBConstantes.ESTRUCTURA_INITIALVALUE);
					if(str!=null && !str.equalsIgnoreCase("")){
						String internalKey=str.substring(1);
						id = statusManager.getIdStatus(this._entidadPadre, internalKey);
					}else{
						Long idstatus =this.getIdStatusFlow(entidad,this.idRegistro,this.getCampoFlow());
						if(!(idstatus==null))id=Long.toString(idstatus);
					}
				}else{
					Long idstatus =this.getIdStatusFlow(entidad,this.idRegistro,this.getCampoFlow());
					if(!(idstatus==null))id=Long.toString(idstatus);
				}
			}
		}
		
	}
		Long l=null;
		try{
			l=id!=null?Long.parseLong(id):null;
		}catch(Exception e){}
		return l;
}

/**
 * Asks whether to print the saved record. Either answer closes the form, and Si first sends the
 * record to GestorImpresion.
 */
private void hayQueImprimir(final String idRegistro){
	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	alert.setTitle(R.string.s_impresion);
	alert.setMessage(this.getResources().getString(R.string.msj_impresion_movimiento));
	alert.setPositiveButton(R.string.s_SI,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,int whichButton){
			getGestorImpresion().imprimirRegistro(_entidad, idRegistro);
			finish();
		}
	});
	alert.setNegativeButton(R.string.s_NO,new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog,	int whichButton) {
			finish();
		}
	});
	alert.create();
	alert.show();
}

	/**
	 * Loads and builds the form. The background step only posts a Runnable, so all database reads
	 * and view creation run on the UI thread after onCreate.
	 */
	class IniciarValoresTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... pattern) {
			DekaForm.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// onCreate sets this flag before starting the task, so the loop does not wait.
					while(!DekaForm.this.isFinishCreate){}
					_erroresCreate.clear();
					util=new DeKaUtilPerspectivas();
					DkStructureManager pd =	getDkStructureManager();
					setPerspectiva(pd.getPerspectiva(_entidad,DKDBConstantes.PERSPECTIVE_TYPE_FORM));
					Hashtable estructura =pd.getEstructuraByEntity(_entidad);//aca en realidad se podria usar el getXEntidad()
			    setEstructura(estructura);    
			    // The status row has to be loaded before estado can be derived from its external
			    // action.
			    if(getCampoFlow()!=null) setStatusFlow(_entidad, idRegistro, _campoStatusFlow);
			    if( (getCampoFlow() != null ) &&(getStatusFlow()!=null) ){
			  		if(estado!=2 && 
			  				estado != 4 ){
			  			/* Reviso el tipo de accion que se puede realizar
			  			 * con los datos. Puede ser editable, nuloeditable o historico*/
			  			String externalAction =getStatusFlow().get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION);
			  			//tipo 1 indica que vengo de seleccion desde el browser
			  			if(tipo!=1)
				  			//con estado borrador o editable se pasa a alta o modificacion
				  			if(DKDBConstantes.STATUS_IDBORRADOR.equalsIgnoreCase(xstatusinicial) || 
				  			(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_EDITABLE.equals(externalAction))){
				  				if(idRegistro==null)estado= 1;
				  				else estado= 3;
				  			}else if(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_NOEDITABLE.equals(externalAction)){
				  				estado= 2;
				  			}else if(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO.equals(externalAction)){
				  				estado= 2;
				  			}
			  		}
			  	}
			    // Selection forms (tipo 1) keep the estado they were given and do not load a
			    // record here.
			    if(tipo!=1){
				    if(estado==0){//este estado estaba definido al recibir la orden.
				    	if(idRegistro==null)estado= 1;
				    	else estado= 3;
				    }
				    // New records get a prepared empty row, copies load the template and
				    // regenerate its key, and edits load the stored row.
				    if(estado==1)setPrepare(pd.prepare(_entidad));
				    	/*esto lo hago cuando tengo la planilla para hacer un ALTA DE OTRO REGISTRO*/
				    else if(estado==4){
				    	/*se copia la planilla en vista: al id planilla le dejo el id viejo
				    	 * y el nuevo será el que se deba generar.*/
				    	idRegistroPlanilla=idRegistro;
				    	setRegistroDB(idRegistroPlanilla);
				    	reinicializarValores(getPrepare(), _entidad);
				    }
				    else if(getIdRegistro()==null) setPrepare(pd.prepare(_entidad));
				    else setRegistroDB(idRegistro);
			    }
					if(getPerspectiva()!=null && getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION)!=null){
						leerDatoLBS();
						String valor = getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION).toString();
						Vector<Element> vcampos = util.getXMLCompleto(valor,DeKaUtilPerspectivas.NODO_ITEMS);
						_camposxml=util.getTiposNodos(vcampos);
					}
					// A record that could not be read finishes the form (DekaFormRO.setRegistroDB),
					// so nothing is built.
					if(DekaForm.this.isFinishing()){
						closeLoader();
						return;
					}
					// Builds the views, hides the loader, then shows any queued creation errors
					// joined with "; ".
					inicializar();
					 closeLoader();
					 if(_erroresCreate.size()>0){
						 StringBuffer sb = new StringBuffer();
						 Enumeration<String> i = _erroresCreate.elements();
						 while(i.hasMoreElements()){
							 sb.append(i.nextElement()+"; ");
						 }
						 message(sb.toString());
					 }
				}
			});
			return null;
		}
		/**
		 * Hides the loader; the UI work itself already ran in the posted Runnable.
		 */
		protected void onPostExecute() {
			closeLoader();
		}

	}
	
	/**
	 * Click listener that opens a fixed Intent, for a result when a request code is given. Launch
	 * failures are logged instead of crashing the form.
	 */
	class BtnOnClickListener implements View.OnClickListener{
		private Intent mIntent;
		private Integer mRequestCode;
		
		BtnOnClickListener(Intent intent,Integer requestCode){
			mIntent=intent;
			mRequestCode=requestCode;
		}
		@Override
		public void onClick(View v) {
				try {
					if(mRequestCode!=null)DekaForm.this.startActivityForResult(mIntent, mRequestCode);
					else DekaForm.this.startActivity(mIntent);
				} catch (Exception e) {
					Crashlytics.logException(e);
					Log.e("DKCORE",e.getMessage());
				}
		}
	}
	/**Serializador para el estado del formulario.*/
	protected class Serializacion{
		
		/**
		 * A draft lives under filesDir/borradorSerial/<entity>/, with one file per ObjectsSerial
		 * value.
		 */
		private static final String PATH_BORRADOR = "borradorSerial";
		
		/**este el el form que se serializa, ya debe esta definido */
		private DekaForm dkForm= DekaForm.this;
		/**
		 * The borradorSerial folder itself. Deleting it removes every draft, and getNombreEntidad
		 * expects it to hold a single entity folder.
		 */
		private File fileBorrador=null;
		private File fileBase=null;
		
		/**
		 * no debe ser utilizado ya que deberia saber la entidad para tener referencia del los objetos, 
		 * excepto si se utiliza getNombreEntidad el cual
		 * devuelve el nombre de la entidad que se guardo en el borrador, si no existe no devuelve nada*/
		private Serializacion() {
			// The entity is unknown here, so fileBase points at the folder of the draft already
			// saved. onCreate uses this constructor to restore.
			init(null,null);
		}
		/**recomendable, solo se debe enviar el contexto de la clase Serializacion*/
		private Serializacion(Context context) {
			init(context,null);
		}
		/**es el recomendable para debuguear para no tener el entidad nombre versionado*/
		private Serializacion(String entidad) {
			init(null,entidad);
		}
		/**
		 * Without a context, the form's own files directory is used. Without an entity, the name
		 * of the only saved draft folder is used.
		 */
		private void init(Context context,String entidad){
			if(context==null)
				this.fileBorrador = new File (dkForm.getFilesDir().getAbsolutePath()+File.separator+PATH_BORRADOR);
			else
				this.fileBorrador = new File (context.getFilesDir().getAbsolutePath()+File.separator+PATH_BORRADOR);
			if(entidad==null)
				this.fileBase=new File(fileBorrador.getAbsolutePath()+File.separator+getNombreEntidad());
			else
				this.fileBase=new File(fileBorrador.getAbsolutePath()+File.separator+entidad);
		}
		
		/**
		 * Writes a complete draft: it deletes any earlier draft, creates empty files, then
		 * serializes perspective, record, structure, entity, tipo, title, parent, status row, ids
		 * and estado. The record comes from getRegistro with draft status, so saving also
		 * refreshes prepare.
		 */
		private void guardarTodo() throws IOException{
			borrarFiles(fileBorrador);
			Map<ObjectsSerial, File> paths = definirFilesSerializacion();
			crearFiles(paths);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar perspectiva : "+dkForm._perspectiva.size());
			serializacion(paths.get(ObjectsSerial.PERSPECTIVA),dkForm._perspectiva);
			// Every stored value has to be Serializable, including the images and children inside
			// the record.
			Hashtable registro=dkForm.getRegistro(DKDBConstantes.STATUS_IDBORRADOR);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar registro : "+registro.size());
			serializacion(paths.get(ObjectsSerial.PREPARE),registro);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar estructura : "+dkForm._estructura.size());
			serializacion(paths.get(ObjectsSerial.ESTRUCTURA),dkForm._estructura);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar entidad : "+dkForm._entidad);
			serializacion(paths.get(ObjectsSerial.ENTIDAD),dkForm._entidad);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar tipo : "+dkForm.tipo);
			serializacion(paths.get(ObjectsSerial.TIPO),dkForm.tipo);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar titulo : "+dkForm.getTitle());
			// A form built without the header (DekaFormRO tipo 3) saves the activity title.
			TextView txtTitulo=(TextView)dkForm.findViewById(R.id.txt_titledekaform);
			// The header title is saved when the header exists; otherwise the Activity title is
			// saved.
			serializacion(paths.get(ObjectsSerial.TITULO),txtTitulo!=null ? txtTitulo.getText().toString() : String.valueOf(dkForm.getTitle()));
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar entidadPadre : "+dkForm._entidadPadre);
			serializacion(paths.get(ObjectsSerial.ENTIDAD_PADRE),dkForm._entidadPadre);
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar statusFlow : "+dkForm._statusFlow);
			serializacion(paths.get(ObjectsSerial.STATUS_FLOW),dkForm._statusFlow);
			// A copy is saved with the template id as its record id, so on restore the template is
			// read again in estado 4.
			if(dkForm.idRegistroPlanilla!=null){
				if(DEBUG)Log.d("DKCORE", "borrador serial - guardar idRegistroPlanilla como idRegistro : "+dkForm.idRegistroPlanilla);
				serializacion(paths.get(ObjectsSerial.ID_REGISTRO),dkForm.idRegistroPlanilla);
			}else{
				if(DEBUG)Log.d("DKCORE", "borrador serial - guardar idRegistro : "+dkForm.idRegistro);
				serializacion(paths.get(ObjectsSerial.ID_REGISTRO),dkForm.idRegistro);
			}
			if(DEBUG)Log.d("DKCORE", "borrador serial - guardar idRegistroPlanilla : "+dkForm.idRegistroPlanilla);
			serializacion(paths.get(ObjectsSerial.ID_REGISTRO_PLANILLA),dkForm.idRegistroPlanilla);
			// The saved estado is derived from the ids: a template id gives 4, a record id gives
			// 3, and neither gives 1. Estado 2 is never saved.
			if(dkForm.idRegistroPlanilla!=null){
				if(DEBUG)Log.d("DKCORE", "borrador serial - guardar estado : FORMULARIO_ALTA_PLANTILLA_OTRO");
				serializacion(paths.get(ObjectsSerial.ESTADO),4);
			}else if(dkForm.idRegistro!=null){
				if(DEBUG)Log.d("DKCORE", "borrador serial - guardar estado : MODIFICACION");
				serializacion(paths.get(ObjectsSerial.ESTADO),3);
			}else{
				if(DEBUG)Log.d("DKCORE", "borrador serial - guardar estado : ALTA");
				serializacion(paths.get(ObjectsSerial.ESTADO),1);
			}
		}
		
		@SuppressWarnings("unchecked")
		private <T> T getObjectoSerializado(ObjectsSerial identificacionObjeto){
			if(DEBUG)Log.d("DKCORE", "borrador deserializacion objecto pedido : "+identificacionObjeto.toString());
			// Each call rebuilds the file map and reads one file; read failures give null.
			Map<ObjectsSerial,File> paths =  definirFilesSerializacion();
			T result = (T) deSerializacion(paths.get(identificacionObjeto));
			if(DEBUG)
				if(result!=null)Log.d("DKCORE", "borrador deserializacion valor : "+result.toString());
				else Log.d("DKCORE", "borrador deserializacion valor : null");
			return result;
		}
		@SuppressWarnings({ "resource" })
		private <T> void serializacion(File file, T object) throws IOException{
			   // Writes one object with Java serialization, closing the object stream and then the
			   // file stream even if writing fails.
			   FileOutputStream fileOut = new FileOutputStream(file);
			   try{
			   ObjectOutputStream out = new ObjectOutputStream(fileOut);
	       try{
	       out.writeObject(object);
	       }finally{
	       out.close();
	       }
	       }finally{
	       fileOut.close();
	       }
		}
		@SuppressWarnings("unchecked")
		private <T> T deSerializacion(File file){
			T object=null;
		    FileInputStream fileIn = null;
		    ObjectInputStream in= null;
		    // A missing file, an unknown class or a damaged stream is logged and gives null, so a
		    // partial draft restores with null values.
		    try{
	    	fileIn=new FileInputStream(file);
	    	in=new ObjectInputStream(fileIn);
	    	object = (T) in.readObject();
		   }catch (ClassNotFoundException classErr){
					Crashlytics.logException(classErr);
					Log.e("SERIALIZABLE", classErr.getMessage(),classErr);
           object=null;
			}catch (IOException ioErr){
					Crashlytics.logException(ioErr);
					Log.e("SERIALIZABLE", ioErr.getMessage(),ioErr);
           object=null;
			}finally{
					if(in!=null){
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(fileIn!=null){
						try {
							fileIn.close();
						} catch (IOException e) {
						}
					}
			}
			return object;
		}
		/** Devuelve el nombre de la entidad guardada en el borrador, o null si no hay una sola. */
		private String getNombreEntidad(){
			String result=null;
			if(fileBorrador.exists()){
				String listaArchivos[] = fileBorrador.list();
				// Exactly one entity folder identifies the draft; zero or several give null.
				if(listaArchivos.length==1){
					result = listaArchivos[0];
				}
			}
			return result;
		}
		
		/**
		 * Deletes children before their parent folder, because File.delete removes only empty
		 * folders.
		 */
		private void borrarFiles(File fileOrDirectory){
	    if (fileOrDirectory.isDirectory()){
	    	for (File child : fileOrDirectory.listFiles()){
	    		borrarFiles(child);
	    		Log.d("DKCORE", "borrar archivo serial : "+child.getAbsolutePath());
	    	}
	    }
	    fileOrDirectory.delete();
		}
		
		private Map<ObjectsSerial,File> definirFilesSerializacion(){
			Map<ObjectsSerial,File> result = new HashMap<ObjectsSerial, File>();
			ObjectsSerial seriales[]=ObjectsSerial.values();
			for (int i = 0; i < seriales.length; i++) {
				// Files are named after the constant, for example <entity>/ESTADO.
				result.put(seriales[i], new File(fileBase+File.separator+seriales[i]));
			}
			return result;
		}
		
		private void crearFiles(Map<ObjectsSerial,File> paths) throws IOException{
			// The entity folder is created first, so the empty files can be created inside it.
			fileBase.mkdirs();
			Set<ObjectsSerial>  claves = paths.keySet();
			for (ObjectsSerial clave : claves) {
				paths.get(clave).createNewFile();
			}
		}
	}

/**
 * One constant per saved form value; the order of the constants does not matter, because each has
 * its own file.
 */
private enum  ObjectsSerial {	PERSPECTIVA, PREPARE, ESTRUCTURA, ENTIDAD, TIPO, TITULO, ENTIDAD_PADRE, STATUS_FLOW, ID_REGISTRO, ID_REGISTRO_PLANILLA, ESTADO }


private boolean mnuErrorServidorAgregado=false;

/**
 * Cached extra data of the record. It is loaded once per form and then edited in place by
 * setDatosExtraApp.
 */
private Map<String, Object> datosExtraRegistro=null;

/**
 * The scanner validates scanned data against this entity and the current record.
 */
private CaptureActivity.ValidarDato getValidadorDatoQR(){
	return new ValidarDatoQR(_entidad, getPrepare());
}

/**
 * Busca el campo de datos extras app y retorna los datos encontrados
 * para el registro asociado.
 * @return Retorna los datos extras del registro asociado
 */
@SuppressWarnings("unchecked")
private Map<String, Object> buscarDatosExtraApp(){
	// The source order is the cached map, then the DATOEXTRAAPP JSON in prepare, then the
	// DATOEXTRAAPP column of the stored row found by key. A record without a key gets an empty
	// ordered map.
	if(this.datosExtraRegistro!=null){
		return this.datosExtraRegistro;
	}else{
		if(getPrepare()!=null && getPrepare().containsKey(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP) && !"".equals(getPrepare().get(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP))){
			String tempDatosExtra=(String)getPrepare().get(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP);
			try {
				this.datosExtraRegistro = new ObjectMapper().readValue(tempDatosExtra, Map.class);
			} catch (Exception e) {
				Log.d("DKCORE","No se pudo transformar el json de datos extras en un map.",e);
			}
		}else{
			Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
			String campoClave = this.getDkCrudManager().getCampoClaveTabla(_entidad);
			// The stored row is queried only when prepare holds the table's key field.
			boolean existeCampoClave = getPrepare().containsKey(campoClave);
			if(existeCampoClave){
				camposFiltro.put(campoClave, (String)getPrepare().get(campoClave));
				String[] columns={DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP};
				try {
					Hashtable resultadoConsulta = new DKCrudRealManager().findAllByTableFilterFormBrowser(_entidad, camposFiltro, null, DKDBConstantes.OPERADOR_AND, false, columns, null);
					String json=null;
					if(resultadoConsulta.containsKey("VALOR")){
						json = (String)((Map)((Vector)resultadoConsulta.get("VALOR")).elementAt(0)).get(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP);
					}
					
					// An empty or null column gives an empty ordered map rather than a parse
					// error.
					if((json==null) || (json.equals(""))){
						this.datosExtraRegistro= new LinkedHashMap<String, Object>();
					}else{
							this.datosExtraRegistro= new ObjectMapper().readValue(json, Map.class);
					}
				} catch (Exception e) {
					Log.d("DKCORE", "NO se pudo encontrar y/o procesar el campo de datos extras del registro", e);
				}
				
			}else{
				this.datosExtraRegistro= new LinkedHashMap<String, Object>();
			}
		}
		return this.datosExtraRegistro;
	}
}

/**
 * Establece un valor asociado a la clave para los datos extras
 * @param clave nombre de la propiedad
 * @param valor valor de la propiedad.
 */
private void setDatosExtraApp(String clave, String valor){
	// Loads the cache first, so the new value is added to the record's existing extra data.
	this.datosExtraRegistro = this.buscarDatosExtraApp();
	this.datosExtraRegistro.put(clave, valor);
}

/**
 * Obtiene el valor asociado a la propiedad.
 * @param <T> Objeto del dato .
 * @param clave nombre de la propiedad. 
 * @return null en caso de que la propiedad no este en los datos extras o
 * retorna el objeto que se almacenó con la propiedad.
 */
@SuppressWarnings("unchecked")
private <T> T getDatosExtraApp(String clave){
	this.datosExtraRegistro = this.buscarDatosExtraApp();
	return (T) this.datosExtraRegistro.get(clave);
}

/**
 * Informa si la propiedad se encuentra en los datos extras.
 * @param clave propiedad a buscar.
 * @return true en caso de encontrar la propiedad, false sino.
 */
private boolean contieneDatosExtraApp(String clave){
	this.datosExtraRegistro = this.buscarDatosExtraApp();
	return this.datosExtraRegistro.containsKey(clave);
}

/**
 * Transforma el dato Extra a un string con formato de JSON
 * @return
 */
private String convertirDatosExtrasAJson(){
	String result=null;
	try{
		// Serializes the current cache; failures are logged and give null.
		result = new ObjectMapper().writeValueAsString(this.buscarDatosExtraApp());
	}catch(Exception e){
		Log.d("DKCORE", "No se pudo convertir a String los datos extras del registro.",e);
	}
	return result;
}

@SuppressWarnings("unchecked")
private String getDatosExtrasSinFlow(){
	String result=null;
	try{
		// Works on a copy produced through JSON, so the cached map keeps its status-flow id while
		// the returned JSON does not.
		String datosExtrasJSON =this.convertirDatosExtrasAJson();
		Map<String,String> datosExtrasMAP=new ObjectMapper().readValue(datosExtrasJSON, Map.class);
		datosExtrasMAP.remove(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW);
		result=new ObjectMapper().writeValueAsString(datosExtrasMAP);
	}catch(IOException e){
		Log.d("DKCORE", "No se pudo borrar el id original de status flos.",e);
	}
	return result;
}

protected void evaluarFormulaFocus(){
	//En este lugar aplico formulas por si el usuario no salio del campo. (Cuando se usa lector de barra)
	Object currentFocus = this.getCurrentFocus();
	// With a barcode text field the focus sits on an inner view, so its parent is the component
	// that owns the formula list.
	if(currentFocus instanceof DkTextFieldCodigoBarras){
		currentFocus=((View)currentFocus).getParent();//este para cuando se usa el DkTextFieldCodigoBarras
	}
	if( (currentFocus instanceof IComponent)
			&& (((IComponent)currentFocus).getEventoNotificar()!=null) ){
		this.aplicarFormula((View)currentFocus);
	}
			
}

/**
 * Components created from the perspective, keyed by field id.
 */
protected Map<String, IComponent> viewsEnUI = new HashMap<String, IComponent>();

/**
 * Scans the entries for a component whose DkId matches, ignoring case, and returns the first match
 * or null.
 */
protected IComponent findIComponent(String dekaID){
	IComponent result=null;
	Set<String> claves = this.viewsEnUI.keySet();
	for (String  clave : claves) {
		if(this.viewsEnUI.get(clave)!=null && this.viewsEnUI.get(clave).getDkId().equalsIgnoreCase(dekaID)){
			result=this.viewsEnUI.get(clave);
			break;
		}
	}
	return result;
}

protected void createBotonesMenu(){
	LinearLayout ll = new LinearLayout(this);

	ll.setOrientation(LinearLayout.HORIZONTAL);
	// Each button has weight 1, so two or three buttons share the row equally.
	if(this.isHabilitarBotonBorrador()){
		ll.setWeightSum(3);
	}else{
		ll.setWeightSum(2);
	}
	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
	ll.setLayoutParams(lp);
	ll.addView(createBotonMenu("Confirmar",DkCoreConstants.MENU_ID_CONFIRMAR));
	if(this.isHabilitarBotonBorrador()){
		ll.addView(createBotonMenu("Borrador",DkCoreConstants.MENU_ID_BORRADOR));
	}
	ll.addView(createBotonMenu("Cancelar",DkCoreConstants.MENU_ID_CANCELAR));
	linerLayout.addView(ll);
	
	
}

/**
 * Hides the loader on every exit path before finishing.
 */
@Override
public void finish() {
	this.closeLoader();
	super.finish();
}



/**
 * Only HABILITAR_BORRADOR_1 enables the Borrador button, while the autosave handler runs for any
 * value other than HABILITAR_BORRADOR_0. For example, "2" autosaves but shows no button.
 */
protected boolean isHabilitarBotonBorrador(){
	// The setting is read on each call, so the menu and the button row follow its current value.
	DkSemiconstManager semiconstManager = new DkSemiconstManager();
	SemiConsBO scBO = semiconstManager.getSemiContsBO(DkCoreConstants.HABILITAR_BORRADOR);
	boolean result =false;
	if(scBO!=null && scBO.getValor().equalsIgnoreCase(DkCoreConstants.HABILITAR_BORRADOR_1)){
		result=true;
	}
	return result;
}

protected Button createBotonMenu(String texto,final int idOpcion){
	Button button = new Button(this);
	button.setText(texto);
	// Weight 1 inside the row gives each button an equal share; margins are raw pixels.
	LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
	param.setMargins(3, 3, 3, 3);
	button.setLayoutParams(param);

	// Up to Lollipop the older background setter is used; newer versions also set white text.
	if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP){
		button.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.botones));
	}else{
		button.setBackground(getDrawable(R.drawable.botones));
		button.setTextColor(ContextCompat.getColor(this, R.color.color_blanco));
	}

	// Buttons route through the same handler as the options menu, using the same ids.
	button.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DekaForm.this.menuOpcionSeleccionada(idOpcion);
		}
	});
	return button;
}
/**
 * Status passed by the caller in the STATUS extra. The draft status makes the form editable
 * whatever the flow action is.
 */
private String xstatusinicial=null;
}
