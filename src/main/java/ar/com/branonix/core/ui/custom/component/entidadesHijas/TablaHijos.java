/*
 * Shows the child rows of an entity as a table inside a form, and lets the user add, edit, delete
 * or view them through other form activities. The entity's browser perspective gives the column
 * titles, column ids, sort columns and option-text value lists. It is read on the first refresh
 * that finds no titles. Rows are sorted through a TreeSet and drawn by DKTablaManager, which reads
 * them back through the IDatos adapter. Columns named as ENTITY.field are resolved to the related
 * entity's description field by primary-key lookups. Edit and new actions open a form for result
 * with this view's id in the intent; onActivityResult then adds or replaces the row, redraws, and
 * messages a DekaForm context's draft handler.
 */
package ar.com.branonix.core.ui.custom.component.entidadesHijas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.DKTablaManager;
import ar.com.branonix.core.ui.custom.component.OnActivityResultListenerComponent;
import ar.com.branonix.core.ui.custom.component.TableItem;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.ui.custom.screen.DekaFormRO;
import ar.com.branonix.core.util.DeKaUtilPerspectivas;

import com.crashlytics.android.Crashlytics;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

import org.w3c.dom.Element;

public class TablaHijos extends RelativeLayout implements OnActivityResultListenerComponent{

	public static final String CLAVE_DE_BROADCAST = "BroadcastBrowserFilterHijo";
	private String entidad;

	private String entidadPadre;
	private View padre;
	/**
	 * Perspective fields with a nonzero SORTORDER, kept in ascending SORTORDER; the comparator
	 * walks them in this order, so the first decides and later ones only break ties.
	 */
	private Vector<Hashtable<String, String>> columnasOrden;
    /**
     * Scratch set used only by ordenar; its comparator never returns 0, so no row is dropped as a
     * duplicate.
     */
    private TreeSet<Hashtable<String, String>> registrosOrdenados; 
    private Hashtable<String, Hashtable<String, String>> valueEstructuraEntidad; //Son los campos de la estructura de la entidad
    private Hashtable<String, Hashtable<String, String>> listaValoresReemplazo; // esta es la estructura global con reemplazo de valores de listas preestablecidas
    private Hashtable formulas;
    private String[] title_columns;
    /**
     * Column ids as they were before obtenerDescripciones renamed them; completarRegistro needs
     * the ENTITY.attribute form to know which attribute of a new row to look up.
     */
    private String[] idsColumnsOriginal;
    private String[] idsColumnsValues;// esta contiene los items de las claves del campo que se muestra
    protected String titulo;
    protected HorizontalScrollView hsv;

    /**
     * Form state; 2 limits the context menu to read-only viewing.
     */
    protected int estado;

    private static boolean DEBUG = false;
    /**
     * Static, so it is shared by every table built in the process.
     */
    private static int contadorIds = 0;
    protected DKTablaManager dkTabla;
    private DKCrudManager dkCrudManager;
    private DkStructureManager dkStructureManager;
    private android.content.Context context;
    private DKTablaManager.IDatos iDatos;
	private Hashtable<String, String> clavesDeCampos;
	private String campoClave;
	private DeKaUtilPerspectivas dkUtilPerspectivas;
	
	/**
	 * Browser perspective of entidad, fetched lazily by getPerspectiva; a null result is fetched
	 * again on the next call.
	 */
	private Hashtable _perspectiva;
	/**
	 * Rows shown in the table; ordenar reorders this same Vector in place and eliminar removes
	 * from it.
	 */
	private Vector<Hashtable<String, String>> dataShow;
	
	/**
	 * Orders rows by the sort columns, comparing values as text ignoring case, ascending or
	 * descending as each column's SORTASC says. Values are strings, so "10" sorts before "9", and
	 * rows "b" and "A" on an ascending column come out as "A", "b".
	 */
	private Comparator<Hashtable<String,String>> comparator = new Comparator<Hashtable<String,String>>() {

		@Override
		public int compare(Hashtable<String, String> object1, Hashtable<String, String> object2) {
			int result = 0;
			if(columnasOrden.size() != 0){
				for(int i=0; i < columnasOrden.size(); i++){
					String claveOrden = columnasOrden.elementAt(i).get(DKDBConstantes.PERSPECTIVE_NAME);
					String tipoOrden = columnasOrden.elementAt(i).get(DKDBConstantes.PERSPECTIVE_SORTASC);
					String valor1 = object1.get(claveOrden);
					String valor2 = object2.get(claveOrden); 
					if(valor1.compareToIgnoreCase(valor2)== 0){
						continue;
					}else{
						if(tipoOrden.equals(DKDBConstantes.PERSPECTIVE_SORTASC_TRUE)){
							result = valor1.compareToIgnoreCase(valor2);
						}else{
							result = valor2.compareToIgnoreCase(valor1);
						}
						break;
					}					
				}
				if(result == 0){//para que no se pierda el dato en el treeset
					result = 1;
				}
				return result;
			}else{
				//cuando me retornan cero, el elemento se sobreescribe con el que compararon
				//cuando me retornan distinto de cero ingresa el elemento sin sobreescribir
				return -1;
			}
			
			
		}
	};
	/**
	 * Position of the row sent to the edit form, kept until its result arrives; -1 when no edit is
	 * pending.
	 */
	private int indexRegistroModificacion = -1;

/**
 * Keeps the datos Vector itself rather than a copy, so sorting and deletion change the caller's
 * list; padre only decides, in abrirBorrador, whether the edit form gets this view's id.
 */
@SuppressWarnings("unchecked")
public TablaHijos(Context context_,String entidad_, String entidadPadre_, int estado, Vector<Hashtable<String,String>> datos, View padre ){
	    super(context_);
	    // The view id travels in the intent extra ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID so a
	    // form result can be routed back to this table.
	    int id =Math.abs((int)System.currentTimeMillis() + contadorIds++);
	    // Adding the counter keeps two tables built in the same millisecond from getting the same
	    // id.
	    this.setId(id);
	    this.entidad = entidad_;
	    this.entidadPadre = entidadPadre_;
	    this.estado = estado;
	    this.context = context_;
	    this.padre = padre;
	    columnasOrden  = new Vector<Hashtable<String,String>>();
	    registrosOrdenados = new TreeSet<Hashtable<String,String>>(comparator);
	    listaValoresReemplazo = new Hashtable<String, Hashtable<String,String>>();
	    setDataShow(datos);
	    refrescarTabla();
	    
	    // Must follow refrescarTabla, which fills the column ids through completarParametros;
	    // those ids are what this step reads and renames.
	    obtenerDescripciones();	    
	}

/**
 * For each ENTITY.attribute column, looks up each row's attribute value as a primary key of ENTITY
 * and stores that entity's description field in the row under ENTITY.descField, renaming the
 * column to match. Example: column CLIENTE.IDCLI, row IDCLI=7, description field NOMBRE: the
 * column becomes CLIENTE.NOMBRE and the row gains CLIENTE.NOMBRE from the CLIENTE row with key 7.
 */
private void obtenerDescripciones(){
	 DKCrudManager manager = getDkCrudManager();
	 // Sized to the column count, or 0 with no columns, so completarRegistro can loop over it
	 // either way.
	 idsColumnsOriginal = new String[this.getIdsColumns() != null ? this.getIdsColumns().length : 0];
	 String entiRela;
	 String atribRela;
	 String descrip_value;
	 if(getIdsColumns() != null && getDataShow()!=null){
		 for(int orden = 0; orden < this.getIdsColumns().length; orden++){
			 String column = getIdsColumns()[orden];
			 idsColumnsOriginal[orden] = column;
			 // Fields skipped for lacking a title leave null slots at the end of the id array.
			 if(column == null){
				 continue;
			 }
			 String[] idsColum = column.split("\\.");
			 // Ids without a dot are plain fields of this entity and stay as they are.
			 if(idsColum.length > 1){
				 entiRela = idsColum[0];
				 atribRela = idsColum[1];
				 String campo_descrip = getCampoDescripcionEntidad(entiRela);
				 for(int index= 0; index< getDataShow().size(); index++){
					 String value = getDataShow().get(index).get(atribRela);
					 try {
						Vector<Hashtable<String, String>> vect  = manager.findByPKey(entiRela.toUpperCase(), value);
						// With no matching row or no description field, that row gets no
						// description value.
						if(vect != null && vect.size() > 0 && campo_descrip != null){
							 descrip_value = vect.get(0).get(campo_descrip);							 
							 getIdsColumns()[orden]= entiRela+"."+campo_descrip;
							 getDataShow().get(index).put(entiRela+"."+campo_descrip, descrip_value);
						}
					 } catch (DKDBException e) {
						e.printStackTrace();
						Crashlytics.logException(e);
					 }
				 }
			 }
		 }
	 }	
}



/**
 * Same resolution as obtenerDescripciones for one row coming back from a form. It reads the
 * original ids, so it still works after the shown ids were renamed; a row lacking the attribute is
 * left as it is.
 */
private void completarRegistro(Hashtable<String,String> registro){
	 DKCrudManager manager = getDkCrudManager();
	 String entiRela;
	 String atribRela;
	 String descrip_value;
	 for(int orden = 0; orden < this.idsColumnsOriginal.length; orden++){
		 String column = idsColumnsOriginal[orden];
		 if(column == null){
			 continue;
		 }
		 String[] idsColum = column.split("\\.");
		 if(idsColum.length > 1){
			 entiRela = idsColum[0];
			 atribRela = idsColum[1];
			 String campo_descrip = getCampoDescripcionEntidad(entiRela);
			 String value = registro.get(atribRela);
			 if(value!= null){
				 try {
					Vector<Hashtable<String, String>> vect  = manager.findByPKey(entiRela.toUpperCase(), value);
					if(vect != null && vect.size() > 0 && campo_descrip != null){
						 descrip_value = vect.get(0).get(campo_descrip);							 
						 getIdsColumns()[orden] = entiRela+"."+campo_descrip;
						 registro.put(entiRela+"."+campo_descrip, descrip_value);
					}
				 } catch (DKDBException e) {
					e.printStackTrace();
					Crashlytics.logException(e);
				 }
			 }
		 }
	 }	
}

/**
 * Returns the first field whose ISDESCRIPCION is "true", ignoring case, or null if none. Hashtable
 * enumeration has no set order, so with several such fields any one may be returned.
 */
public String getCampoDescripcionEntidad(String entiRela){
		 DkStructureManager pd = getDkStructureManager();
		 Hashtable estructuraEntidad = pd.getEstructuraByEntity(entiRela);
		 for (Enumeration i = estructuraEntidad.keys() ; i.hasMoreElements() ;) {
				String s = (String) i.nextElement();
				Hashtable valueCampo = (Hashtable) estructuraEntidad.get(s);
				if(((String) valueCampo.get(DKDBConstantes.ESTRUCTURA_ISDESCRIPCION)).equalsIgnoreCase("true")){
					return s;
				}
		 }
		 return null;
	
}	

private Hashtable getPerspectiva(){
	  
	    if(_perspectiva == null){
	    	_perspectiva = getDkStructureManager().getPerspectiva(this.entidad, DKDBConstantes.PERSPECTIVE_TYPE_BROWSER);
	    }
	    
	    return _perspectiva;
	}

    private String[] getTitle_columns() {
			return title_columns;
	}
	
	private void setTitle_columns(String[] columnas) {
			this.title_columns = columnas;
	}
	
	protected String[] getIdsColumns() {
		return idsColumnsValues;
	}
	
	private void setIdsColumns(String[] _ids) {
		this.idsColumnsValues = _ids;
	}
	
    public Vector<Hashtable<String,String>> getDataShow() {
    	if(dataShow == null){
    		dataShow = new Vector<Hashtable<String, String>>();
    	}
		return dataShow;
	}

	void setDataShow(Vector<Hashtable<String, String>> dataShow) {
		this.dataShow = dataShow;
	}
	
	/**
	 * Without sort columns the rows keep the order given. Otherwise they pass through the TreeSet
	 * and are written back into the same Vector, so IDatos.getData sees the new order.
	 */
	void ordenar(){
		if(columnasOrden.size() != 0){
			registrosOrdenados.clear();
			for (int i = 0; i < this.dataShow.size(); i++) {
				registrosOrdenados.add(dataShow.elementAt(i));
			}
			dataShow.clear();
			dataShow.addAll(registrosOrdenados);
			
		}
	}
	
	/**
	 * Columns are set up only while there are no titles, so the perspective is parsed on the first
	 * refresh and kept afterwards; a perspective with no fields, or none at all, is tried again on
	 * each refresh.
	 */
	private void verificarParametrosNotNull(){
		if(getTitle_columns() == null || getTitle_columns().length == 0 ){ 
			completarParametros();
		}
	}
	
	/**
	 * Sorts the rows, has DKTablaManager build a TableItem from IDatos, and swaps it in as this
	 * layout's only child; with no rows the layout is left empty. The old views are removed only
	 * after the new table is built, so a failure while building is logged and the previous table
	 * stays on screen.
	 */
	public void refrescarTabla(){
		verificarParametrosNotNull();
	    try{
	    	if(getDataShow() != null && getDataShow().size() > 0){
	    		ordenar();
	    	}
            TableItem tabla = getDkTabla().completarDatosTablaItem();
            removeAllViews();
            if(getDataShow() != null && getDataShow().size() > 0){
            	TablaHijos.this.addView(tabla);
            }
	    }catch(Exception e){
	    	Log.e("DKCORE", "refrescarTabla - "+e);
	    	Crashlytics.logException(e);
	    	if(DEBUG){
	    		System.out.println("******** ERROR EN LA TABLA "+e);
	    	}
	    }
	    setIdsColumns(idsColumnsValues);
	}



/**
 * Reads the perspective's XML definition and walks the shown fields by their keys "1", "2" and so
 * on, filling titles and ids, prefixing TABREL entities, and collecting sort columns and value
 * lists. Fields without TITLE are skipped, so j counts only shown columns.
 */
private void completarParametros (){
		
		if(getPerspectiva() != null && getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION) != null){
			// Must run first: it loads valueEstructuraEntidad, which the TABREL check below reads.
			getPerspectivaEntidadHija();
			String valor = getPerspectiva().get(DKDBConstantes.PERSPECTIVE_DEFINITION).toString();
    		Vector<Element> vcampos = getdkUtilPerspectivas().getXMLCompleto(valor, DeKaUtilPerspectivas.NODO_ITEMS);
    		Hashtable h_categorias = getdkUtilPerspectivas().getTiposNodos(vcampos);
    		Vector<Element> campos = (Vector) h_categorias.get("Field");
    		Hashtable<String, Hashtable<String, String>> camposAMostrar = getdkUtilPerspectivas().getCamposAMostrar(campos);
			String[] columnas = new String [camposAMostrar.size()];
			String[] idsValues = new String [camposAMostrar.size()];
			String tempOrden = "";
			int orden = 0;
			int j = 0;
			while(orden < camposAMostrar.size()){
    			Hashtable<String,String> value = camposAMostrar.get(String.valueOf(orden+1));
				if (value.get(DKDBConstantes.PERSPECTIVE_TITLE) != null){
					columnas[j] = value.get(DKDBConstantes.PERSPECTIVE_TITLE);
					idsValues[j] = value.get(DKDBConstantes.PERSPECTIVE_NAME);
					
					//si el campo tiene TABREL se antepone la entidad relacionada
					if(valueEstructuraEntidad.containsKey(idsValues[j]) && valueEstructuraEntidad.get(idsValues[j])
							.containsKey("TABREL")){
						
						String tabrel = valueEstructuraEntidad
								.get(idsValues[j]).get("TABREL");
						if(tabrel != null && !tabrel.equalsIgnoreCase("")){
							// Example: field IDCLI with TABREL CLIENTE becomes CLIENTE.IDCLI,
							// which obtenerDescripciones later resolves.
							idsValues[j] = tabrel+"."+idsValues[j];
						}
						
					}
					
					if(value.get(DKDBConstantes.PERSPECTIVE_SORTORDER) != null &&
						!value.get(DKDBConstantes.PERSPECTIVE_SORTORDER).equals("0")){
						tempOrden = value.get(DKDBConstantes.PERSPECTIVE_SORTORDER);
		            	// Sort keys are kept ordered by SORTORDER, lowest first; "0" means not
		            	// sorted. A non-numeric value fails in parseInt.
		            	int valorOrden = Integer.parseInt(tempOrden);
		            	// Example: with sort orders 1 and 3 held, a field with 2 stops at position
		            	// 1, giving 1,2,3; a field with an equal order goes after those already
		            	// there.
		            	int posicion = 0;
		            	while(posicion < columnasOrden.size() && Integer.parseInt(columnasOrden.elementAt(posicion)
		            			.get(DKDBConstantes.PERSPECTIVE_SORTORDER)) <= valorOrden){
		            		posicion++;
		            	}
						columnasOrden.insertElementAt(value, posicion);
						
					}
					//verificar si tiene valores (OPTIONTEXT), si esta presente agregar a la lista de
					//valores a modificar (listaValoresReemplazo)
					//valorA|valorB -> Hash; key, value
					//0=valorA
					//1=valorB
					if(value.get(DKDBConstantes.PERSPECTIVE_OPTIONTEXT) != null){
						Hashtable<String, String> optionTextTemp = 
								parseOptionText(value.get(DKDBConstantes.PERSPECTIVE_OPTIONTEXT));
						// Keyed by the final column id, including any TABREL prefix, which is how
						// the table finds the list for a column.
						listaValoresReemplazo.put(idsValues[j], optionTextTemp);
					}
					j++;

				}
				orden++;
			}
			setTitle_columns(columnas);
			setIdsColumns(idsValues);
		}
	}
	
	/**
	 * Loads the structure of entidad, not of the parent entity.
	 */
	private void getPerspectivaEntidadHija(){
 	 DkStructureManager pd = getDkStructureManager();
		 valueEstructuraEntidad = pd.getEstructuraByEntity(entidad);
	}	
	
	

	/**
	 * @return the dkUtilPerspectivas
	 */
	private DeKaUtilPerspectivas getdkUtilPerspectivas() {
		if(dkUtilPerspectivas == null){
			dkUtilPerspectivas = new DeKaUtilPerspectivas();
		}
		return dkUtilPerspectivas;
	}
	
	/**
	 * Created on first use with the IDatos adapter; the selection, add and update methods below
	 * reach its TableItem through it.
	 */
	private DKTablaManager getDkTabla() {
		if(this.dkTabla == null){
			this.dkTabla = new DKTablaManager(this.getContext(), getIDatos());
		}
		return dkTabla;
	}
	
	private DkStructureManager getDkStructureManager() {
		if(this.dkStructureManager == null){
			this.dkStructureManager = new DkStructureManager();
		}
		return dkStructureManager;
	}
	
	protected DKCrudManager getDkCrudManager() {
		if(this.dkCrudManager == null){
			this.dkCrudManager = new DKCrudManager();
		}
		return dkCrudManager;
	}

	/**
	 * Adapter through which DKTablaManager reads this table's rows, column ids, titles, value
	 * lists, key field and context menu. It is created once and only delegates, so each call reads
	 * the current fields.
	 */
	private DKTablaManager.IDatos getIDatos() {
		if(this.iDatos == null){
			
			final TablaHijos hijos = this;
			this.iDatos = new DKTablaManager.IDatos() {
				
				@Override
				public Hashtable<String,String> getCampoClave() {
					return hijos.getCampoClave();
				}
				
				@Override
				public Vector<Hashtable<String,String>> getData() {
					 return hijos.getDataShow();
				}
				
				@Override
				public Hashtable getFormulas() {
					return hijos.getFormulas();
				}
				
				@Override
				public String[] getListaDeCampos() {
					return hijos.getIdsColumns();
				}
				
				@Override
				public String[] getTitulosColumnas() {
					return hijos.getTitle_columns();
				}
				
				// Selecting a row only logs; editing goes through the context menu.
				@Override
				public void filaSeleccionada(Hashtable<String, String> registro) {
					Log.w("TABLA", "FILA seleccionada");
				}
				
				@Override
				public boolean tipoSeleccion() {
					return false;
				}
				@Override
				public boolean usarMenuContextual() {
					return true;
				}

				@Override
				public Vector<DKTablaManager.IDatos.Menu> getMenuContextual() {
					Vector<DKTablaManager.IDatos.Menu> menu = new Vector<DKTablaManager.IDatos.Menu>();
					// Estado 2 is read-only: only Consultar is offered. The ids must match the
					// cases in the click listener below.
					if(TablaHijos.this.estado == 2)	{
						menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_CONSULTAR,"Consultar"));
					}else{
						menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_NUEVO,"Nuevo"));
						menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_MODIFICAR,"Modificar"));
						menu.add(new DKTablaManager.IDatos.Menu(DkCoreConstants.MENU_ID_ELIMINAR,"Eliminar"));	
					}
					Log.d("DKCORE","menus agregados!!!");
					return menu;
				}
				@Override
				public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener() {
					return new MenuItem.OnMenuItemClickListener() {
						
						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Each id here matches one built in getMenuContextual.
							int id = item.getItemId();
							switch (id) {
								case DkCoreConstants.MENU_ID_NUEVO:
									TablaHijos.this.abrirNuevoRegistro();
									break;
								case DkCoreConstants.MENU_ID_MODIFICAR:
									TablaHijos.this.abrirBorrador();
									break;
								case DkCoreConstants.MENU_ID_ELIMINAR:
									TablaHijos.this.eliminar();
									break;
								case DkCoreConstants.MENU_ID_CONSULTAR:
									TablaHijos.this.abrirSoloConsulta();
									break;
								// Any other id only shows a notice.
								default:
					        		AlertDialog.Builder alert = new AlertDialog.Builder(TablaHijos.this.context);
					        		alert.setTitle("AVISO");
					        		alert.setMessage("Opcion de menu no valida.");
					        		alert.show();
									break;
							}
							return true;
						}
					};
				}

				@Override
				public Hashtable<String, Hashtable<String, String>> getListaValores() {
					
					return TablaHijos.this.listaValoresReemplazo;
				}
			};
		}
		
		return iDatos;
	}
	
	/**
	 * Finds the field whose CLAVE is "true" and caches a map from entidad to that field name; the
	 * structure is scanned only on the first call.
	 */
	private Hashtable<String, String> getCampoClave(){
		if(this.clavesDeCampos == null){
			DkStructureManager pd = getDkStructureManager();

			Hashtable estructura = pd.getEstructuraByEntity(getEntidad());
			for (Enumeration i = estructura.keys() ; i.hasMoreElements() ;) {
				String posibleCampoClave = (String) i.nextElement();

				Hashtable valueCampo = (Hashtable) estructura.get(posibleCampoClave);
				String clave = (String) valueCampo.get(DKDBConstantes.ESTRUCTURA_CLAVE);
				if((clave != null)){
					if(clave.equalsIgnoreCase(true+"")){
						campoClave = posibleCampoClave;
						break;
					}
				}
			}
			if(this.clavesDeCampos == null){
				this.clavesDeCampos = new Hashtable<String,String>();
			}
			this.clavesDeCampos.put(this.entidad, this.campoClave);
		}
		return clavesDeCampos;
	}
	
	protected String getEntidad() {
		return entidad;
	}

	private Hashtable getFormulas() {
		return formulas;
	}
	
	int getIndexSeleccionado(){
		return getDkTabla().getTableItem().getIndexSeleccionado();
	}
	
	Hashtable<String, String> getCeldaSeleccionada(){
		return getDkTabla().getTableItem().getSelectedCellRow();
	}
	
	/**
	 * Passes the selected row and entidad to DKTablaManager to get the row's key value.
	 */
	String getValorCampoClave(){
		return getDkTabla().getValorCampoClave(getCeldaSeleccionada(), this.entidad);
	}
	
	/**
	 * Resolves description columns first so the new row shows them, then hands it to the
	 * TableItem.
	 */
	void agregarRegistro(Hashtable<String, String> registro){
		completarRegistro(registro);
		getDkTabla().getTableItem().agregarValor(registro);
	}
	
	/**
	 * The index is the one abrirBorrador saved before opening the form.
	 */
	void modificarRegistro(Hashtable<String, String> registro, int indexRegistroModificacion){
		completarRegistro(registro);
		getDkTabla().getTableItem().actualizarValor(registro, indexRegistroModificacion);
	}
	
	/**
	 * Removes the first row equal in content to the selection, since Hashtable equality compares
	 * entries, then redraws; with nothing selected it only redraws.
	 */
	void eliminar(){
		Hashtable<String, String> registroModificado = getCeldaSeleccionada();
		if(registroModificado != null){
			getDataShow().removeElement(registroModificado);
		}
		refrescarTabla();
	}

	protected Intent getIntentRegistro(){
		Intent intent = new Intent(context, DekaFormHijo.class);
		intent.putExtra("entidad", getEntidad());
		intent.putExtra("titulo", this.titulo);
		intent.putExtra("entidadPadre",TablaHijos.this.entidadPadre);
		return intent;
	}
	
	protected Intent getIntentRegistroSoloLectura(){
		Intent intent = new Intent(context, DekaFormRO.class);
		intent.putExtra("entidad", getEntidad());
		intent.putExtra("titulo", this.titulo);
		intent.putExtra("entidadPadre",TablaHijos.this.entidadPadre);
		return intent;
	}
	
	/**
	 * Only rows whose STATUS equals the draft status can be edited; others get a notice. The index
	 * is saved before launching so the result replaces the same row.
	 */
	private void abrirBorrador(){
		Hashtable registro = getCeldaSeleccionada();
		int indexRegistro =getIndexSeleccionado();
		if(registro != null){
			String status = (String) registro.get(DKDBConstantes.STATUS);
			if(status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR)){
				indexRegistroModificacion = indexRegistro;
				String idregistro=getValorCampoClave();
				Intent intent = getIntentRegistro();
				intent.putExtra("id", idregistro);
				intent.putExtra("REGISTRO", registro);
				if(registro.get("FORMULARIO_ESTADO_HIJO") != null && registro.get("FORMULARIO_ESTADO_HIJO").equals(1)){
					intent.putExtra("FORMULARIO_ESTADO_HIJO", 1);
				}
				if(padre != null){ intent.putExtra(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID), this.getId()); }				
				((Activity) context).startActivityForResult(intent, DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO);
			}else{
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
				alert.setTitle(getResources().getString(R.string.titulo_notificacion));
				alert.setMessage(getResources().getString(R.string.msj_no_permite_modificar));
				alert.show();
			}
		}
	}
	
	/**
	 * Uses startActivity, so no result comes back and the read-only form cannot change the table.
	 */
	private void abrirSoloConsulta(){
		Hashtable<String, String>  registro = getCeldaSeleccionada();
		int indexRegistro =getIndexSeleccionado();
			indexRegistroModificacion = indexRegistro;
			String idregistro=getValorCampoClave();
			Intent intent = getIntentRegistroSoloLectura();
			intent.putExtra("id", idregistro);
			intent.putExtra("REGISTRO", registro);
			((Activity) context).startActivity(intent);
	}
	
	void abrirNuevoRegistro(){
		Intent intent = getIntentRegistro();
		intent.putExtra(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID), this.getId());
		((Activity) context).startActivityForResult(intent,DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ACTIVITY_RESULT_BOTONITEMS with a VALOR extra carries the edited row; FORMULARIO_ESTADO 1
		// means a new row, anything else replaces the row at indexRegistroModificacion.
		if(resultCode == DkCoreConstants.ACTIVITY_RESULT_BOTONITEMS && data != null){
		    // The form returns a HashMap; it is copied into a Hashtable, the type the table's rows
		    // use.
		    Object result = data.getSerializableExtra("VALOR");
		    if(result != null){
		    	if(data.getExtras().getInt("FORMULARIO_ESTADO") == 1){
			    	agregarRegistro( new Hashtable<String, String>((HashMap<String, String>) result));
		    	}
		    	else{
		    		modificarRegistro( new Hashtable<String, String>((HashMap<String, String>) result),indexRegistroModificacion);
		    	}
		    	// Cleared once the pending edit is applied.
		    	indexRegistroModificacion = -1;
		    	
		    }
		    refrescarTabla();
		    // Inside a DekaForm, sends an empty Message to the handler from
		    // getHandlerGuadarBorradorSerial after the rows change.
		    if(this.getContext() instanceof DekaForm){
		    	((DekaForm) getContext()).getHandlerGuadarBorradorSerial().sendMessage(new Message());
		    }
		}
	}
	
	/**
	 * 
	 * @param optionText
	 * @return
	 * valores ejemplos
	 * valorA|valorB -> Hash; key, value
	 * 0=valorA
	 * 1=valorB
	 */
	public Hashtable<String, String> parseOptionText(String optionText){
		Hashtable<String, String> result = new Hashtable<String, String>();
		// split takes a regex, so the pipe is escaped; trailing empty parts are dropped, so "A|B|"
		// gives two entries while "A||B" keeps an empty value under key 1.
		String[] partes = optionText.split("\\|");
		for (int i = 0; i < partes.length; i++) {
			result.put(Integer.toString(i), partes[i]);
		}
		return result;
	}
	
	/**
	 * Always true, since the adapter's usarMenuContextual returns a constant.
	 */
	public boolean isUsarMenuContextual(){
		
		return this.getIDatos().usarMenuContextual();
		
	}
	
	

}
