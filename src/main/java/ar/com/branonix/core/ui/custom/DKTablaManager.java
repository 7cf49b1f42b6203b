package ar.com.branonix.core.ui.custom;

import android.content.Context;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TableLayout;

import ar.com.branonix.core.ui.custom.component.TableItem;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one TableItem built from an IDatos source. The same instance is returned until something
 * sets the cached field back to null.
 */
public class DKTablaManager {

	private Context mycontext;
	private static boolean DEBUG = true;
	
	private IDatos iDatos;
	
	private TableItem tableItemTabla = null;

	//Datos para Crear la Tabla
	private String[] infoTableCampoIdsList = null;
	private String[] infoTableCampoTitulosList = null;
	private Hashtable<String,String> infoTableCampoClave = new Hashtable<String, String>(); 
	
	private Hashtable infoTableFormulas = null;
	private Vector<Hashtable<String, String>> infoTableData = null;
	
	public DKTablaManager(Context context, IDatos iDatos) {
		mycontext = context;
		this.iDatos = iDatos;
		// The grid is built at construction, so isTablaCreada is already true once the constructor
		// returns.
		tableItemTabla = getTableItem();
	}
	
	public TableItem completarDatosTablaItem(){
		if(DEBUG)Log.d("DKCORE", "############# ENTRE getTablaItem");
		
		infoTableCampoIdsList = iDatos.getListaDeCampos();
		infoTableCampoTitulosList = iDatos.getTitulosColumnas();
		infoTableCampoClave = iDatos.getCampoClave();
		infoTableFormulas = iDatos.getFormulas();
		
		// The cached grid is dropped only when rows were loaded before, so the next getTableItem
		// builds a new one. The first load keeps the grid created by the constructor.
		if(getInfoTableData()!=null)
			tableItemTabla=null;
		
		this.setInfoTableData(iDatos.getData());
		
		return getTableItem();
	}
	
	/**
	 * The old grid must be cleaned before the reference is dropped. onCleanTable goes through
	 * getTableItem, which would otherwise build and clean a new empty grid.
	 */
	public TableItem reconstruirTableItem(){
		this.onCleanTable();
		tableItemTabla=null;
		return getTableItem();
	}
	
	/**
	 * Built lazily and filling its parent in both directions. Later calls return the cached
	 * instance.
	 */
	public TableItem getTableItem ()
	{
		//Construir grilla dinamica
		if(tableItemTabla==null) {
			
	        tableItemTabla = new TableItem(mycontext,iDatos);

	        TableLayout.LayoutParams paramTableRow =
		        new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT);
		   
	        tableItemTabla.setLayoutParams(paramTableRow);

		}
        return tableItemTabla;
	}

	@SuppressWarnings("unchecked")
	public void actualizarModeloTabla() {
		
		for(int i=0; i<getInfoTableData().size(); i++){
			Hashtable record = (Hashtable) getInfoTableData().elementAt(i);
			
			for(int j=0; j<infoTableCampoIdsList.length; j++){
				String valor = (String) record.get(infoTableCampoIdsList[j]);
				// A field missing from a row is read as an empty string.
				if(valor==null)valor="";
				if(DEBUG)Log.d("DKCORE", "VALOR: "+j+i+" - "+valor);
			}
		}
	}	
	
	//Obtener el registro seleccionado
	public Hashtable<String, String> getRegistroSeleccionadoTabla() {
			
	    return getTableItem().getSelectedCellRow();
	}
	
	public int getIdCampoSelected() 
	{
		String id = getTableItem().getIdCampoSelected();
		// Returns -1 when nothing is selected. A selected id that is not integer text throws
		// NumberFormatException.
		return (id!=null?Integer.parseInt(id):-1);
	}
	
	@SuppressWarnings("unchecked")
	public void actualizarRow(Hashtable<String, String> registro) {
		// The record overwrites the row currently selected in the grid.
		int posicion = getTableItem().getIndexSeleccionado();
		getTableItem().actualizarValor(registro, posicion);
	}
	
	public String getValorCampoClave(Hashtable datos, String entidad) {
		
		// A null record gives null. An entity absent from the key map makes the lookup key null,
		// which Hashtable rejects with a NullPointerException.
		if(datos==null)return null;
		
		Object id = datos.get(infoTableCampoClave.get(entidad));
		
		return (String) id;
	}
	
	/**
	 * @return the infoTableData
	 */
	public Vector getInfoTableData() {
		return infoTableData;
	}

	/**
	 * @param infoTableData the infoTableData to set
	 */
	public void setInfoTableData(Vector infoTableData) {
		this.infoTableData = infoTableData;
	}
	
	public void onCleanTable(){
		getTableItem().removeAllViews();
	}
	
	public boolean isTablaCreada(){
		return tableItemTabla!=null;
	}
	
	
	/**
	 * Source of the grid's column ids, titles, rows and key fields. Each row maps a field id to
	 * its value as text.
	 */
	public static interface IDatos{
		
		public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener();
		public void filaSeleccionada(Hashtable<String, String> registro);
		
		public class Menu{
			private String nombre;
			private int id;
			public Menu(int id, String nombre){
				this.id = id;
				this.nombre = nombre;
			}
			public int getId() {
				return id;
			}
			public String getNombre() {
				return nombre;
			}
		}
		
		/**
		 * @return Obtiene todo el listado de los campos a mostrar.
		 */
		public String[] getListaDeCampos();
		/**
		 * @return Obtiene los titulos de las columnas en la grilla
		 */
		public String[] getTitulosColumnas();
		/**
		 * @return Obtiene la informacion cuando se invoca el metodo onCreate 
		 */
		public Vector<Hashtable<String, String>> getData();
		
		/**
		 * @return retorna la lista de valores de la session 
		 */
		public Hashtable<String, Hashtable<String, String>> getListaValores();
		
		/**
		 * @return Obtiene el campo clave de la entidad a procesar en la ventana.
		 */
		public Hashtable<String, String> getCampoClave();
		
		/**
		 * @return Obtiene el listado de las formulas a calcular en el pie de la grilla.
		 */
		public Hashtable getFormulas();
		
		/**
		 * @return Obtiene verdadero o falso segun la seleccion del registro, sobre una sola fila o mas de una fila.
		 */
		public boolean tipoSeleccion();
		
		/**
		 * @return Obtiene verdadero o falso segun si usar o no el menu contextual.
		 */
		public boolean usarMenuContextual();
		
		/**
		 * @return Obtiene un vector con los menu contextuales.
		 */
		public Vector<Menu> getMenuContextual();
	}

}
