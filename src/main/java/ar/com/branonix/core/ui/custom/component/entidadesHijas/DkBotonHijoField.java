/*
 * Shows a parent record's child rows in a form, either as an embedded table or through a separate
 * browser activity. The mode is chosen for each parent/child entity pair from a raw properties
 * resource. The constructor inflates a label, a disabled text box and an image button, and reads
 * the component attributes. In table mode it then builds a TablaHijos inside nested scroll views.
 * In browser mode the button loads the children if needed, starts the browser activity with them
 * and registers a receiver that takes back the edited list and then unregisters itself.
 */
package ar.com.branonix.core.ui.custom.component.entidadesHijas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.DKTablaManager;
import ar.com.branonix.core.ui.custom.component.IComponent;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Componente personalizado para manejar los hijos.
 */
public class DkBotonHijoField extends LinearLayout implements IComponent {


    private static final boolean DEBUG = false;
    private static final String _VERSION = "$Id: DkBotonHijoField.java 656 2010-11-24 17:11:03Z devuser $";
    private DKTablaManager dkTabla;
    private Hashtable valores;
    private String dkId;
    /**
     * Created on first use by getDkCrudManager; always read through that getter so it is not null
     * at use.
     */
    private DKCrudManager dkCrudManager;
    private DkRelationManager dkRelationManager;
    

	/**
	 * Indica si el campo es de lectura solamente o se puede modificar.
	 */
     protected boolean readOnly = false;

     /**
      * Set through setEventoNotificar and returned unchanged by getEventoNotificar; nothing else
      * here reads it.
      */
     private Vector campoNotificar = null;
     /**
      * Set only by agregarTabla in table mode (tipo 1); while it is set, the table rather than the
      * hijos field holds the current rows.
      */
     private TablaHijos tablabotonhijo;

    /**
     * Lista de hijos asociados al presente campo.
     */
    private Vector hijos;

	/**
	 * T&iacute;tulo a mostrar en la barra del componente.
	 */
	 protected String titulo;

	/**
	 * Nombre l&oacute;gico de la entidad a la que apunta.
	 */
	 protected String entidad;
	 /**
	  * Logical name of the parent entity, taken from the attribute's entity. Together with entidad
	  * it forms the properties key and the relation lookup.
	  */
	 protected String entidadPadre;
	 /**
	  * Estado del formulario.
	  */
	 protected int estado;
	 
	 /**
	  * Modo de mostrar los hijos: 1 en una tabla, 0 mediante el navegador de hijos.
	  */
	 protected int tipo;
	 
	 public DKTablaManager getDkTabla() {
			return dkTabla;
		}
		public void setDkTabla(DKTablaManager dkTabla) {
			this.dkTabla = dkTabla;
		}
		private DKCrudManager getDkCrudManager(){
			if (dkCrudManager == null) {
				dkCrudManager = new DKCrudManager();
			}
			return dkCrudManager;
		}
		private DkRelationManager getDkRelationManager(){
			if (dkRelationManager == null) {
				dkRelationManager = new DkRelationManager();
			}
			return dkRelationManager;
		}
		/**
		 * Loads children only when none are held yet. A form in FORMULARIO_ALTA state starts with
		 * an empty list. Any other state looks up the relation between entidadPadre and entidad,
		 * takes its TABRELA_REFTABLA2 value as the linking field and queries the child table for
		 * rows matching idPadre. A DKDBException is logged to Crashlytics and leaves the list
		 * null.
		 */
		protected void inicializarHijos(){
			if (getHijos() == null){
				if (estado == DkCoreConstants.FORMULARIO_ALTA){
					hijos = new Vector<>();
				}else{
					Hashtable relacion = getDkRelationManager().findRelacion(entidadPadre, entidad);
					String campoDeRelacion = (String) relacion.get(DKDBConstantes.TABRELA_REFTABLA2);
					try {
						this.setHijos(getDkCrudManager().findByTable(getEntidad(), campoDeRelacion, idPadre, false));
					} catch (DKDBException e) {
			        	Crashlytics.logException(e);
					}
				}
			}
		}

     /**
      * Devuelve los hijos quitando las columnas que no pertenecen a la estructura de la entidad.
      * @return la lista de hijos a guardar.
      */
     public Vector<Hashtable<String, String>> getSaveHijos() {
         // In table mode the rows come from the table. Every column id containing a dot is removed
         // from each row; for example, "a.b" splits into two parts and is dropped, while "b" is
         // kept.
         if (tablabotonhijo != null) {
             hijos = tablabotonhijo.getDataShow();
             if (tablabotonhijo.getIdsColumns() != null && hijos != null) {
                 for (int orden = 0; orden < tablabotonhijo.getIdsColumns().length; orden++) {
                     String column = tablabotonhijo.getIdsColumns()[orden];
                     String partes[] = column.split("\\.");
                     if (partes.length > 1) {
                         for (int index = 0; index < hijos.size(); index++) {
                             // Only the first row's type is checked, so all rows must be of the
                             // same map type, either all Hashtable or all HashMap.
                             if( hijos.get(0) instanceof Hashtable )
                                 ((Hashtable) hijos.get(index)).remove(column);
                             else
                                 ((HashMap) hijos.get(index)).remove(column);
                         }
                     }
                 }
             }
         }
         else if( hijos != null && hijos.size() > 0 ) {
             DkStructureManager pd = new DkStructureManager();
             Hashtable<String, Hashtable<String, String>> valueEstructuraEntidad = pd.getEstructuraByEntity( entidad );
             Hashtable<String, String> aux;
             // A HashMap first row is copied into a Hashtable only to enumerate its keys; the
             // removals below still act on the original rows.
             if( hijos.get(0) instanceof Hashtable )
                 aux = (Hashtable) hijos.get(0);
             else
                 aux = new Hashtable( (HashMap) hijos.get(0) );
             Vector<String> keys_fields = new Vector<String>();
             Enumeration<String> key = aux.keys();
             while (key.hasMoreElements()) {
                 String key_value = key.nextElement();
                 // The first row's keys that are neither in the entity structure nor the record
                 // GUID column are removed from every row.
                 if (!valueEstructuraEntidad.containsKey(key_value) && !key_value.equalsIgnoreCase(DKDBConstantes.TABLA_CAMPO_RECORDGUID))
                     keys_fields.add(key_value);
             }
             if (keys_fields.size() > 0) {
                 for (int index = 0; index < hijos.size(); index++) {
                     for (int i = 0; i < keys_fields.size(); i++) {
                         if( hijos.get(0) instanceof Hashtable )
                             ((Hashtable) hijos.get(index)).remove(keys_fields.get(i));
                         else
                             ((HashMap) hijos.get(index)).remove(keys_fields.get(i));
                     }
                 }
             }
         }
         // Can be null when there is no table and no children were ever loaded or set.
         return hijos;
     }

     /**
      * In table mode the field is refreshed from the table on each call, so callers see the edits
      * made in the table.
      */
     public Vector<Hashtable<String, String>> getHijos() {
         if (tablabotonhijo != null)
             hijos = tablabotonhijo.getDataShow();
         return hijos;
     }

     /**
      * Keeps the table in sync and switches the button icon when rows exist. It then rebuilds the
      * table through agregarTabla, which does nothing in browser mode.
      */
     public void setHijos(Vector<Hashtable<String, String>> hijos) {
    	 this.hijos = hijos;
         if (tablabotonhijo != null) {
             tablabotonhijo.setDataShow(this.hijos);
         }
         if (hijos != null && hijos.size()>0){
        	 updateImage();
         }
    	 agregarTabla();
     }

	 
	/**
	 * Identificador del registro padre
	 */
	 private String idPadre;
     

    /**
     * Invocado cuando se quiere obtener el nombre l&oacute;gico de la entidad
     * asociada con el componente. Es el nombre bajo el cual se encuentra
     * registrada.
     *
     * @return el nombre l&oacute;gico de la entidad asociada con el componente.
     */
    public String getEntidad() {
        return entidad;
    }
    
    private  Context context;
     
   	private EditText edtitems;
   	private ImageView btnitems;
   	/**
   	 * Evento al hacer click sobre el boton
   	 * @return el boton de hijos
   	 */
   	private ImageView  addEventoBotonHijos(){
		
   		btnitems.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
   			actionBotonHijo();
   		}});
   		return btnitems;   		
   	}
   	
   	/**
   	 * Builds a fresh TablaHijos from the current children on every call. The first call wraps it
   	 * in a horizontal scroll view inside a vertical one and adds that to this layout. Later calls
   	 * reuse the stored hsv and only swap its content, so the outer views are added once.
   	 */
   	private void agregarTabla (){
        if (tipo == 1){
            // Read before the table is replaced, so rows shown in the old table carry over to the
            // new one.
            Vector<Hashtable<String, String>> hijos = getHijos();
            tablabotonhijo = new TablaHijos(getContext(), getEntidad(),entidadPadre, estado, hijos, this);
            if (hsv!= null){
                hsv.removeAllViews();
                hsv.addView(tablabotonhijo);
           }else{
               ScrollView sv = new ScrollView(getContext());
               hsv = new HorizontalScrollView(getContext());
                hsv.addView(tablabotonhijo);
                sv.addView(hsv);
                RelativeLayout.LayoutParams tblPlusParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                sv.setLayoutParams(tblPlusParams);
                 addView(sv);
                tablabotonhijo.refrescarTabla();
            }
        }

   	}
   	
   	private HorizontalScrollView hsv;
   	
   	/**
   	 * Table mode opens a new-record entry in the table. Browser mode first makes sure children are
   	 * loaded, then launches the browser activity.
   	 */
   	protected void actionBotonHijo() {
        if (tipo == 1){
            tablabotonhijo.abrirNuevoRegistro();
        }else{
        	inicializarHijos();
        	getDkBrowser();
        }
   	}
   	
    /**
     * Subclasses can override this to launch a different browser activity, which must extend
     * DekaBrowserFilterHijo.
     */
    protected Class<? extends DekaBrowserFilterHijo> getDkBrowserClass(){
    	return DekaBrowserFilterHijo.class;
    }
    

    protected Intent getDkBrowser() {

        // The activity is started from the application context stored in DkCoreContext under
        // APP_CONTEXT. FLAG_ACTIVITY_NEW_TASK is set so the start works from a context that is not
        // an activity.
        Context myconte = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");

        Intent intent = new Intent(myconte, getDkBrowserClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("titulo", this.titulo);
        intent.putExtra("entidad", this.entidad);
        intent.putExtra("entidadPadre", this.entidadPadre);
        intent.putExtra("FORMULARIO_ESTADO", this.estado);

        // Both branches put the same extra under "hijos_" plus the entity name; children are sent
        // only when they are not null.
        if (estado==DkCoreConstants.FORMULARIO_MODIFICACION && getHijos()!=null ){
            intent.putExtra("hijos_"+String.valueOf(entidad), getHijos());
        }else{
            if(getHijos()!=null) {
                intent.putExtra("hijos_"+String.valueOf(entidad), this.getHijos());
            }
        }
        myconte.startActivity(intent);
        // Registered after the start; the receiver unregisters itself on its first matching
        // broadcast.
        IntentFilter filter = new IntentFilter("BroadcastBrowserFilterHijo");
        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so broadcasts
        // from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
        return intent;
    }
      
    /**
     * Replaces the children with the list sent under "datos_" plus the entity name and switches
     * the icon when that list is non-empty. It writes the placeholder text through generarEvento
     * and unregisters whether or not the extra was present. It assigns the field directly rather
     * than calling setHijos, so no table is built.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("BroadcastBrowserFilterHijo".equals(action)) {
                if (intent!=null && intent.hasExtra("datos_"+entidad) ){
                   // The extra must be a List of Hashtable rows; it is copied into a new Vector.
                   hijos = new Vector<Hashtable<String,String>>((java.util.List<Hashtable<String,String>>)intent.getSerializableExtra("datos_"+entidad)) ;
                    if (hijos!=null && hijos.size()>0){
                        updateImage();
                    }
                    generarEvento();
                    Log.d("DKCORE", "array de datos items" + String.valueOf(hijos));

                  }
                context.unregisterReceiver(mReceiver);
            }
        }
    };
     
   	private void setValue(DKTablaManager dktabla, Hashtable valores ) {
 	      setDkTabla(dktabla);
 	      setValores(valores);
 	      generarEvento();
   	}
   	
    public DkBotonHijoField(Context _context, AtributosComponent attr, int estado) {
        // The tipo passed to the four-argument constructor is not stored; the mode is always
        // derived from the botoneshijos resource.
        this(_context, attr, estado, 0);
    }

    public DkBotonHijoField(Context _context, AtributosComponent attr, int estado, int tipo) {
        super(_context);
        this.context = _context;

        // Inflates liner_textitems straight into this layout, so the label, text box and button
        // become children of this view.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearlayout = (LinearLayout) inflater.inflate(R.layout.liner_textitems, this);

        setOrientation(VERTICAL);

        TextView tvvbuscar = (TextView) linearlayout.findViewById(R.id.txv_items);
        edtitems = (EditText) linearlayout.findViewById(R.id.edt_items);
        btnitems = (ImageView) linearlayout.findViewById(R.id.img_items);

        // The text box is for display only; generarEvento is what writes into it.
        edtitems.setEnabled(false);

        tvvbuscar.setText(attr.getTitle() + ": ");

        addEventoBotonHijos();

        dkId = attr.getId();
        titulo = attr.getTitle();
        entidad = attr.getTabrel();
        entidadPadre = attr.getEntidad();
        readOnly = attr.isReadonly();
        this.estado = estado;
        // The component's initial value serves as the parent record id in the relation query.
        idPadre = attr.getInitialvalue();
        
        // A read-only field disables the button, so neither mode can be opened from it.
        btnitems.setEnabled(!readOnly);
        
        // Keys are the parent and child entity names joined by an underscore, and a value of "1"
        // selects table mode; for parent "A" and child "B" the key is "A_B". If loading fails, the
        // properties stay empty and browser mode is used.
        InputStream ins =  context.getResources().openRawResource(R.raw.botoneshijos);
        Properties properties = new Properties();
        try {
            properties.load(ins);

        } catch (IOException ex) {
        	Crashlytics.logException(ex);
            Log.d("DKCORE", "No se pudo inicializar el properties del modo de mostrar los botones hijos.");
        } finally {
            try {
                ins.close();
            } catch (IOException ex) {
                Crashlytics.logException(ex);
            }
        }
        
        if (properties.size() > 0 && "1".equals(properties.getProperty(entidadPadre+"_"+this.entidad)) ) 
        	this.tipo = 1;
        else
        	this.tipo=0;
        
        // Built right away with the children still null, since setHijos has not run yet.
        if (this.tipo ==1 )
        	agregarTabla();
    }

    public void setEditableBotonHijo(boolean edit) {
        btnitems.setEnabled(edit);
    }

    @Override
    public String getDkId() {
        return dkId;
    }

    @Override
    public void setDkId(String id) {
        dkId = id;
    }

    @Override
    public Object getDkValor() {
       // Returns the rows without the column filtering that getSaveHijos applies.
       return  getHijos();
    }

    @Override
    public void setDkValor(Object value) {
    	// Expects a Vector of row maps; any other type throws a ClassCastException.
    	setHijos(((Vector)value));
    }

    @Override
    public boolean isRequerido() {
    	// The field is never required, and setRequerido ignores its argument.
    	return false;
    }

 	@Override
	public void setRequerido(boolean value) {
	}

	public Hashtable getValores() {
 		return valores;
 	}

 	public void setValores(Hashtable valores) {
 		this.valores = valores;
 	}

 	/**
 	* Generar evento, se debe considerar como un evento de los valores cargados 
 	*/
     private void generarEvento() {
    	 // Writes two spaces into the disabled text box; any TextWatcher attached to it is
    	 // notified of the change, which serves as the loaded-values event.
    	 getEdtitems().setText("  ");   
     }

    @Override
    public Vector getEventoNotificar() {
		return campoNotificar;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		campoNotificar = nombrecampo;  
	}
	
    private void updateImage(){
    	// Switches the button to the ver_item drawable; no code in this class switches it back.
    	btnitems.setImageDrawable(getResources().getDrawable(R.drawable.ver_item));
    	btnitems.invalidate();
    }

	public EditText getEdtitems() {
		return edtitems;
	}

	public void setEdtitems(EditText edtitems) {
		this.edtitems = edtitems;
	}
    
}
