/*
 * Read-only variant of DekaForm that shows one stored record of an entity. onCreate reads the
 * launch extras and, for tipo 3, loads the entity's form perspective, structure and record through
 * obtenerDatos, then sets up a scrolling vertical layout as linerLayout. createComponente chooses
 * a display component for each field by its data type and adds it to linerLayout. For foreign keys
 * it shows the looked-up description, and for status fields the status title. The getdekaFormRO
 * overloads and refresh reload the data and rebuild through inicializar. The only action offered
 * is "Volver", which closes the screen.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.component.camara.DkPhotoBtn;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.component.firmaDigital.BtnFirmaDigital;
import ar.com.branonix.core.ui.custom.screen.helper.ManagerFilter;
import ar.com.branonix.core.util.DeKaUtilPerspectivas;

import com.crashlytics.android.Crashlytics;

import java.util.Hashtable;
import java.util.Vector;

@SuppressWarnings("rawtypes")
public class DekaFormRO extends DekaForm {
	private static boolean DEBUG = false;

	private DKCrudManager dkCrudManager;
	private DkStructureManager dkStructureManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// estado 2 is the value createTextBusqueda checks to force foreign-key fields to
		// read-only.
		estado = 2;
		if(getActionBar() != null) {
			getActionBar().setIcon(
					R.drawable.icon_home);
		}
		if(extras != null){
			tipo = extras.getInt("tipo");
			// Only tipo 3 loads data and builds the layout here; any other tipo leaves the screen
			// without content.
			if(tipo == 3){
				_entidad = extras.getString("entidad");
				_entidadPadre = extras.getString("entidadPadre");

				if(extras.get("id") != null){
					idRegistro = extras.getString("id");
				}
				obtenerDatos(_entidad);
				
				ScrollView sv = new ScrollView(this);
				LinearLayout llv = new LinearLayout(this);
				linerLayout = llv;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Converts 5 dp to pixels for the current density; at density 2.0 this gives 10 px
				// on each side.
				int margenPx = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 5, this.getResources()
								.getDisplayMetrics());
				lp.setMargins(margenPx, margenPx, margenPx, margenPx);

				llv.setLayoutParams(lp);
				llv.setOrientation(LinearLayout.VERTICAL);
				sv.addView(llv);
				setContentView(sv);
			}
		}
	}
	
	public void getdekaFormRO(String entidad, Hashtable registro) {
		this._entidad = entidad;
		// The record comes in already loaded. If idRegistro was set earlier, obtenerDatos still
		// calls setRegistroDB, which replaces it with the database copy.
		this.setPrepare(registro);

		this.obtenerDatos(_entidad);
		this.inicializar();
	}

	public void getdekaFormRO(String entidad, String idRegistro) {
		this._entidad = entidad;
		this.idRegistro = idRegistro;

		this.obtenerDatos(_entidad);
		this.inicializar();
	}
	
	@Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 	// This id is also used by the on-screen button and handled in onOptionsItemSelected.
		 	menu.add(0,DkCoreConstants.MENU_ID_VOLVER,2,"Volver");
			Log.d("DKCORE","menus agregados!!!");
		// Only the "Volver" item is added, so no save or edit actions appear in the menu.
		return true;		
	 }
	
	@Override
	protected void createBotonesMenu() {
		// Builds a single horizontal row holding only the "Volver" button. It needs linerLayout to
		// exist already.
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		ll.setWeightSum(1);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(3,3, 3, 3);
		ll.setLayoutParams(lp);
		
		ll.addView(createBotonMenu("Volver",DkCoreConstants.MENU_ID_VOLVER));
		
		linerLayout.addView(ll);
	}
    
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	    	// Every item is reported as handled; only "Volver" has an effect, closing the screen.
	    	boolean rta = true;
	    	int menuid = item.getItemId();
	   	   	switch (menuid) {
			case DkCoreConstants.MENU_ID_VOLVER:
				finish();
				break;
			default:
				break;
			}
		return rta;
	    }
	
	@Override
	public boolean onSavePrompt() {
		// Returns true without prompting, since the screen has nothing to save.
		return true;
	}
    
	
	 private void obtenerDatos(String entidad){
		 _entidad = entidad;
		 util = new DeKaUtilPerspectivas();
		 DkStructureManager pd = getDkStructureManager();
		 
		 // Loads the form-type perspective and the field structure for the entity. The record
		 // itself is read only when an ID is known.
		 setPerspectiva(pd.getPerspectiva(_entidad, DKDBConstantes.PERSPECTIVE_TYPE_FORM));
		 setEstructura(pd.getEstructuraByEntity(_entidad));
		 if(idRegistro != null){
			 setRegistroDB(idRegistro);
		 }
	 }
	
	 
	 
		/**
		 * @obejtivo Metodo que crea un componente en la aplicacion dependiendo
		 *           del tipo de dato.
		 * @param atributos
		 * @param id
		 */
	@Override
	protected void createComponente(AtributosComponent atributos, String id){
		// The stored value is read up front because the numeric status branch needs it.
		String value = getValueComponent(id);
		if (atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO)){
			if(id.equals(_campoStatusFlow)){
				// The status field's stored number must parse as a long. Its value in prepare is
				// replaced by the status title, so the text field shows the title instead of the
				// number.
				String tituloStatus = getDkentidadStatusManager().getStatus(this._entidad, Long.parseLong(value)).get(DKDBConstantes.ENTIDADSTATUS_TITLE);
				getPrepare().put(id, tituloStatus);
			}
			createTextField(atributos, id);
	} else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_STRING)){
				// The field gets a location component only when "GPS" appears after the first
				// character; for example, "POS_GPS" (index 4) does, but "GPS_X" (index 0) gets a
				// plain text field.
				if (id.indexOf("GPS") > 0) {
		        createDkLBSfield(atributos, id);
				} else {
			     createTextField(atributos, id);
				}
	} else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_DATE_TIME)) {
			 	createDateField(atributos, id);
	} else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG)) {
	 Log.d("DKCORE"," FALTA CODIGO PARA LA FIRMA DIGITAL");
	 createBtnFirmaDigital(id);
	}
	else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FORENKEY)) {
		createTextBusqueda(atributos, id);
	}
	else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO)) {
		 Log.d("DKCORE","VALUE FOTO: " + id+value);
		 createDkPhotoBtn(id);
	} else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LISTADEDATOS)) {
		if(atributos.getRender().equalsIgnoreCase("RADIO")){
			createRadioButton(atributos, id);
		}
		else{
			createCombo(id);
		}
		 
	} else if(atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LOGICO)) {
		 if (atributos.getRender().equalsIgnoreCase("RADIO")) {
			 	// Codes and texts pair by position, so stored 0 shows "Si" and 1 shows "No".
			 	_listcode = "0|1";
			 	_listtext = "Si|No";
			 	createRadioButton(atributos, id);
		 } else {
			createCheckBox(atributos, id);
		 }
		 
	}
	}
	
	 @Override
	protected BtnFirmaDigital createBtnFirmaDigital(String id) {
		BtnFirmaDigital dkfirma = null;
		try {
			dkfirma = new BtnFirmaDigital(this, _entidad, _title, id, false, idRegistro);
			String value = getValueComponent(id);
			// The stored signature image is loaded only when the field has a value; on a database
			// error it is logged and the button is still added.
			if(value != null && !value.equals("")){
				DKImageBO img = getDkCrudManager().getImagenById(_entidad, idRegistro, id);
				if (img != null) {
					dkfirma.setFirma(img);
				}
			}

		} catch (DKDBException e) {
			Log.e("DKCORE", e.getMessage());
			Crashlytics.logException(e);
		}
		
		linerLayout.addView(dkfirma);
		return dkfirma;
	}
	
	
	 @Override
	protected DkPhotoBtn createDkPhotoBtn(String id) {
		DkPhotoBtn dkphoto = null;
		
		try {
			// The photo layout is inflated without attaching it, so it can be added right after
			// the button with FILL_PARENT params. On a database error neither the button nor the
			// photo layout is added.
			View parent = getLayoutInflater().inflate(R.layout.layout_foto, linerLayout, false);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			
	        ImageView imgFoto = (ImageView) parent.findViewById(R.id.img_foto);
	        dkphoto = new DkPhotoBtn(this, _entidad, _title, id, false, idRegistro);
	        dkphoto.setComponenteActivity(imgFoto);
			String value = getValueComponent(id);
			if(value != null && !value.equals("")){
				DKImageBO img = getDkCrudManager().getImagenById(_entidad, idRegistro, id);
				if (img != null) {
					dkphoto.setPhoto(img);
				}
			}
			linerLayout.addView(dkphoto);
			linerLayout.addView(parent, params);
			
		} catch (DKDBException e) {
			Log.e("DKCORE", e.getMessage());
			Crashlytics.logException(e);
		}
		return dkphoto;
	}

	
	
	private DkTextField createTextBusqueda(AtributosComponent campoDataAtributos, String id){
		if(estado == 2) {
			campoDataAtributos.setReadonly(true);
		}
		DkTextField campo = new DkTextField(this,campoDataAtributos, "1", estado);
		campo.setDkId(id);
		campoDataAtributos.setComponente(campo);
		linerLayout.addView(campo);

		// Looks up the stored key in the related master table. The description is shown only when
		// exactly one row matches; an empty key skips the query and leaves the field without a
		// description.
		ManagerFilter managerFilter = new ManagerFilter(campoDataAtributos.getTabrel(), DeKaBrowserFilter.TIPO_ENTIDAD_MAESTRO);
		Vector<Hashtable<String, String>> result = null; // Resultado del query
		
		String claveForanea = getValueComponent(id);
		if(!claveForanea.equalsIgnoreCase("")){
			Hashtable grilla = managerFilter.getResultadoBusqueda(claveForanea, false,null, null);
			if (grilla.get("VALOR") != null) {
				result = (Vector) grilla.get("VALOR");
			}
		}

		if (result != null) {
			if (result.size() == 1) {
				Hashtable<String,String> hashtable =  result.elementAt(0);
				campo.setDkValor(result.get(0).get(managerFilter.getCampoDescripcion()));
			}
		}
		
		return campo;
	}
	
	private String getStatus(String status){
		// Maps the draft status to the draft ID; any other status, including an unknown one, maps
		// to the finished ID.
		return status.equalsIgnoreCase(DKDBConstantes.STATUS_BORRADOR) ? DKDBConstantes.STATUS_IDBORRADOR : DKDBConstantes.STATUS_IDTERMINADO;
	}

	 
	 @Override
	public void refresh(String entidad) {
		// Reloads perspective, structure and record for the given entity, then rebuilds the
		// screen.
		this.obtenerDatos(entidad);
		this.inicializar();
	}
	 
	public Hashtable getPerspectiva() {
		return _perspectiva;
	}
	public void setPerspectiva(Hashtable _perspectiva) {
		this._perspectiva = _perspectiva;
	}
	public Hashtable getEstructura() {
		return _estructura;
	}
	public void setEstructura(Hashtable _estructura) {
		this._estructura = _estructura;
	}
	
	
	/**
	 * @objetivo Este metodo obtiene los datos de la entidad que va a
	 *           manejarse desde la base de datos.
	 * */
	@Override
	public void setRegistroDB(String _idregistro){
		 this.idRegistro=_idregistro;
		 
		 try {
			DKCrudManager manager = getDkCrudManager();
			// Looks up the record by primary key using the entity name in upper case and keeps the
			// first result. On a database error it logs the error and closes the screen.
			setPrepare((Hashtable)manager.findByPKey(_entidad.toUpperCase(),this.idRegistro).elementAt(0));
			} catch (DKDBException ex) {
				Crashlytics.logException(ex);
				 Log.e("DKCORE","setRegistroDB " + ex.getMessage(),ex);
				 finish();
		 }
	 }

	@Override
	protected DkStructureManager getDkStructureManager() {
		// Created on first use and reused afterwards.
		if(dkStructureManager == null)
			dkStructureManager = new DkStructureManager();
		return dkStructureManager;
	}



	@Override
	protected DKCrudManager getDkCrudManager() {
		// Created on first use and reused afterwards.
		if(dkCrudManager == null)
			dkCrudManager = new DKCrudManager();
		return dkCrudManager;
	}

	@Override
	protected void onCancelar() {
		// Cancelling leaves the screen with no save prompt.
		salir();
	}

 }
