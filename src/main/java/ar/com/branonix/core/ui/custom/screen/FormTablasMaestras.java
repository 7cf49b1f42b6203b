/*
 * Lists the master entities in a scrollable table and opens a filtered browser for the row the
 * user selects. onCreate collects DkStructureManager's master entities plus DkRelationManager's
 * unrelated tables. It stores column ids, titles, a key map and the rows in package fields, which
 * DKTablaManager reads back through the IDatos adapter when it builds the TableItem. With no
 * entities it shows a message and a back button instead. The Seleccionar menu item sends the
 * selected row's name and description to DeKaBrowserFilter.
 */
package ar.com.branonix.core.ui.custom.screen;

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
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.DKTablaManager;
import ar.com.branonix.core.ui.custom.component.TableItem;

import java.util.Hashtable;
import java.util.Vector;

public class FormTablasMaestras extends AppCompatActivity {

	   
	/**
	 * When true, the collected entity list is written to the log on creation.
	 */
	private static final boolean DEBUG = true;
   	
	private static final String _VERSION="$Id: FormTablasMaestras.java 570 2010-09-03 17:21:15Z cd $";

	private TableItem tableItem;
	
	private DKTablaManager dkTablaManager;
	  
    private TextView lblNoDatos;
    private Button btnNoDatos;
    private DkRelationManager dkRelationManager;
	private DKTablaManager.IDatos iDatos;
	private DkStructureManager dkStructureManager;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setTitle("Tablas Maestras");
		
 		inicializarValores();
	}

    
    public boolean onSavePrompt(){
    	return true;
    }
    

	private void inicializarValores() {
		   	// Must run first, because every later step reads entidades.
		   	inicializarEntidades();
	        if (DEBUG) Log.d("DKCORE","entidades:......................... "+entidades);
	        // The table sits in a horizontal scroll inside a vertical one, so wide tables scroll
	        // both ways.
	        ScrollView sv = new ScrollView(this);
	    		if (entidades!=null && entidades.size()>0) {
		        	// Column ids and titles are matched by position: the description column is
		        	// titled "Descrip.", the row count "Cant." and the update column "Actualiz.".
		        	infoTableCampoIdsList = new String[]{DKDBConstantes.TABLA_CAMPO_DESCRIP, DKDBConstantes.TABLA_CAMPO_COUNTROWS, DKDBConstantes.TABLA_CAMPO_UPDATE};
		       		infoTableCampoTitulosList = new String[]{"Descrip.", "Cant.", "Actualiz."};
		            infoTableCampoClave = new Hashtable<String,String>(); 
		       		infoTableCampoClave.put(DKDBConstantes.TABRELA_TIPO_MAESTRO, DKDBConstantes.TABLA_CAMPO_DESCRIP);
		       		// All four fields must be set before completarDatosTablaItem, because the
		       		// IDatos getters return these fields directly.
		       		infoTableData = entidades;
		            HorizontalScrollView hsv = new HorizontalScrollView(this);
		            tableItem = getdkTablaManager().completarDatosTablaItem();
		            hsv.addView(tableItem);
		            sv.addView(hsv);
		    	} else {
		        	LinearLayout linerLayout = new LinearLayout(this);
		        	linerLayout.setOrientation(LinearLayout.VERTICAL);
		            sv.addView(linerLayout);
		            linerLayout.addView(getLblNoDatos());
		    		linerLayout.addView(getbtnNoDatos());
		    	}
	    	setContentView(sv);
	}
			

	/**
	 * Created on the first call, so repeated layout builds reuse the same view.
	 */
	private TextView getLblNoDatos() {
    	if (lblNoDatos == null) {
    		lblNoDatos = new TextView(this);
            lblNoDatos.setText(getResources().getString(R.string.msj_bandeja_registros));
    	}
    	return lblNoDatos;
    }
    
    private Button getbtnNoDatos() {
    	if (btnNoDatos == null) {
    		btnNoDatos = new Button(this);
    		btnNoDatos.setText(getResources().getString(R.string.s_btn_volver));
    	    // TextView.setWidth takes pixels, so the button's physical size varies with screen
    	    // density.
    	    btnNoDatos.setWidth(200);
            btnNoDatos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }});
    	}
    	return btnNoDatos;
    }
        
 
    
    /**
     * Built once. The adapter returns the activity's fields as they are when each getter is
     * called. It declares no row selection, no context menu, no formulas and no value lists.
     */
    private DKTablaManager.IDatos getIDatos() {
		if (iDatos == null) {
			iDatos = new DKTablaManager.IDatos() {   												
   				public Hashtable<String,String> getCampoClave(){return infoTableCampoClave;}

   				public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener() {return null;}

   				public String[] getTitulosColumnas(){
   					return infoTableCampoTitulosList;
   				}
   				
   				
   				public String[] getListaDeCampos(){
   					return infoTableCampoIdsList;
   				}
   				

   				public Vector<Hashtable<String,String>> getData(){
 					   return infoTableData;
   				}
   				
   				public Hashtable getFormulas(){  return null; }
   				
   				
   				public boolean tipoSeleccion() {
   					return false; 
   				}
   				    				
   				public void filaSeleccionada(Hashtable<String,String> registro){
 				} 



				public boolean usarMenuContextual() {
    					return  false;
    			}

    			public Vector<DKTablaManager.IDatos.Menu> getMenuContextual() {
    					return null;
    			}
				public Hashtable<String, Hashtable<String, String>> getListaValores() {
					return null;
				}
			};
		}
		return iDatos;
	}
    
    
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {		
		menu.add(0, DkCoreConstants.MENU_ID_SELECCIONAR, 0, "Seleccionar");
		menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 1, "Cancelar");
 		return true;
	} 
	
    //Handles item selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            
    	int menuid = item.getItemId();
		switch (menuid) {
			case DkCoreConstants.MENU_ID_CANCELAR : 
 			finish();
 			break;
 			case DkCoreConstants.MENU_ID_SELECCIONAR :	
 				mostrarTablaSeleccionada();
 			break;
		}		
		return true;
    }

	private void mostrarTablaSeleccionada() {
		// Tests the field dkTablaManager rather than the getter, so nothing happens before the
		// table has been built or when there are no rows.
		if (dkTablaManager != null && dkTablaManager.isTablaCreada() && getdkTablaManager().getInfoTableData() != null && getdkTablaManager().getInfoTableData().size()>0) {
			Hashtable<String,String> registro = getdkTablaManager().getRegistroSeleccionadoTabla();
			Log.d("DKCORE", "DATOS: "+registro);
			String entidad = registro.get(DKDBConstantes.TABLA_CAMPO_NOMBRE);
			String descrip = registro.get(DKDBConstantes.TABLA_CAMPO_DESCRIP);
			// The browser receives the description as its title, the entity name, and flags for a
			// master entity and the browser perspective.
			Intent intent = new Intent(this, DeKaBrowserFilter.class);

			intent.putExtra("titulo",  descrip);
	        intent.putExtra("entidad",  entidad);  
	        intent.putExtra(DeKaBrowserFilter.BROWSER_TIPO_ENTIDAD,  DeKaBrowserFilter.TIPO_ENTIDAD_MAESTRO);  
	        intent.putExtra(DKDBConstantes.PERSPECTIVE,  DKDBConstantes.PERSPECTIVE_TYPE_BROWSER);
	        startActivity(intent);
		}
	
	}
	/**
	 * Adds each unrelated table returned by getListaTablasNoRelacionadas(false) to the end of the
	 * vector returned for master entities.
	 */
	private void inicializarEntidades() {
		
		DkStructureManager pd = getDkstructureManager();
		DkRelationManager rm = getDkRelationManager();
		entidades = pd.getInfoEntidadesMaestro();
		Vector tablasNoRelacionadas = rm.getListaTablasNoRelacionadas(false);
		for (int i = 0; i < tablasNoRelacionadas.size(); i++)
			entidades.addElement(tablasNoRelacionadas.elementAt(i));
	}
	
	/**
	 * Table configuration shared with the IDatos adapter. These fields are filled in
	 * inicializarValores only when entities exist.
	 */
	Hashtable<String, String> infoTableCampoClave;
	String[] infoTableCampoIdsList;
	String[] infoTableCampoTitulosList;
	Vector infoTableData;
	private Vector entidades;
	
	
	/**
	 * The structure and relation managers are created on the first call and then reused.
	 */
	public DkStructureManager getDkstructureManager() {
		if (dkStructureManager ==null)
			dkStructureManager = new DkStructureManager();
		return dkStructureManager;
    }

    public DkRelationManager getDkRelationManager() {
		if (dkRelationManager ==null)
			dkRelationManager = new DkRelationManager();
		return dkRelationManager;
    }
    
    /**
     * Created on the first call with this activity and the IDatos adapter. After that, the same
     * manager is reused.
     */
    public DKTablaManager getdkTablaManager(){
    	if (dkTablaManager == null) 
    		dkTablaManager = new DKTablaManager(this, getIDatos());
    
    	return dkTablaManager;  
    }

}
