package ar.com.branonix.core.ui.custom.component.paneles;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.data.DatosFormPanel;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.ui.custom.screen.SingletonFormPanel;

import java.util.Hashtable;

/**
 * 
 * Formulario padre, contiene  los datos de la Group box con su respectivo
 * boton de accion para la entidad padre.
 */
public class DekaFormPanel extends DekaForm{
	private static boolean DEMO = DKDBConstantes.DEMO;
	private static final String _VERSION="$Id: DekaFormHijo.java 656 2010-11-24 17:11:03Z usr $";

	/** Constante a usar en log para debug **/
	private static final boolean DEBUG = false;
	
	
	
	private  Hashtable<String, DatosFormPanel> panel = null;
	private  Hashtable<String, Hashtable<String, String>> campos = null;
	
	
	/**
	 * Rutina que inicializa la actividad. Se llama al iniciar la
	 * actividad por primera vez.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Bundle extras = getIntent().getExtras();
	    tipo = 1;
        // Without extras nothing is loaded and no content view is set.
        if(extras != null)
        {
    	 _entidad=extras.getString("entidad");
    	 estado  =extras.getInt("FORMULARIO_ESTADO");
    	 if (extras.get("id")!=null)
    		 idRegistro=extras.getString("id");
    	 extras.getString("iddatos");
    	 // Structure, prepared record, fields and panels all come from the shared singleton.
    	 Hashtable<String, Hashtable> parameterPanle =SingletonFormPanel.getInstance().getParameterPanle();
    	 setEstructura(parameterPanle.get("ESTRUCTURA"));
    	 setPrepare(parameterPanle.get("PREPARE"));
    	 campos=parameterPanle.get("CAMPOS");
    	 panel=parameterPanle.get("PANEL");
    	 
    	   // Components go into a vertical layout inside a scroll view, so long forms can scroll.
    	   ScrollView sv=new ScrollView(this);
    	   linerLayout = new LinearLayout(this);
    	   linerLayout.setOrientation(LinearLayout.VERTICAL);
    	   sv.addView(linerLayout);
    	   setContentView(sv);
        }
	    
	}
	   @Override
	   public void setRegistroDB(String id)
	    {	
		   idRegistro=id;
	    }
	
	 @Override
	 protected void inicializar() {
		 // With both panels and fields, the group whose first item has the lower order number is
		 // created first; otherwise the loop below interleaves fields and panels.
		 if(panel !=null && campos !=null){
			 
			 // saber si el primero es un panel o un field,
			 // comparando el orden del panel con el de los campos.

			if (panel.size() > 0) {
				// Hashtable enumeration order is unspecified, so this is not necessarily the first
				// panel defined.
				String idpanel = panel.keys().nextElement();
				DatosFormPanel dfp = panel.get(idpanel);
				dfp.setEstado(estado);

				//---- el orden del primer Item del panel sale de los ultimos digitos de su nombre ---- 
				if ((dfp.getItems_field() != null)
						&& (dfp.getItems_field().size() > 0)) {
					// Items are keyed by their order as strings, starting at "1".
					Hashtable temp = (Hashtable) dfp.getItems_field().get(
							String.valueOf(1));
					String name = (String) temp.get("name");
					// The order comes from the last two characters of the name, falling back to
					// the last one: "campo12" gives 12, and "campo5" gives 5 because parsing "o5"
					// fails after ordenPanel is already 5. No trailing digit leaves 0.
					String indice = name.substring(name.length() - 1);
					int ordenPanel = 0;

					try {
						ordenPanel = Integer.parseInt(indice);
						ordenPanel = Integer.parseInt(name.substring(name.length() - 2));

					} catch (Exception e) {
						Log.e("DKCORE", "Di error, pero estoy controlado");
					}

					if (campos.size() > 0) {
						Hashtable<String, String> tempaux = campos
								.get(String.valueOf(1));
						String nameaux = tempaux.get("name");
						String indiceaux = nameaux.substring(nameaux.length() - 1);
						int ordenCampo = 0;

						try {
							ordenCampo = Integer.parseInt(indiceaux);
							ordenCampo = Integer.parseInt(nameaux.substring(nameaux.length() - 2));

						} catch (Exception e) {
							Log.d("DKCORE", "Di error, pero estoy controlado");
						}

						// los campos tienen mayor orden (del xml) que el panel
						if (ordenCampo > ordenPanel) {
							crearComponentesPaneles(panel);
							crearComponentesDelForm(campos);
						} else {
							crearComponentesDelForm(campos);
							crearComponentesPaneles(panel);
						}

					}

				} else {
					crearComponentesDelForm(campos);
					crearComponentesPaneles(panel);
				}
			} else {
				crearComponentesDelForm(campos);
			}
		 }else {
			// Fields are keyed "1" to size(); each value is either a panel or a field table.
			if (campos !=null && campos != null) {
				
			 //cargo en orden de campos, y panel intercalada    
				for(int orden=0;orden<campos.size();orden++){
				   Object value = campos.get(String.valueOf(orden+1));
				   if(value instanceof  DatosFormPanel){
					   DatosFormPanel tempPanel = (DatosFormPanel) value;
					   tempPanel.setEstado(estado);
					   tempPanel.setEntidad(_entidad);
					   
					   // A render mode other than Button or Group adds nothing.
					   if(tempPanel.getRenderMode().equalsIgnoreCase("Button")){
					       this.crearComponentesPanelesButton(tempPanel);
					   }else if (tempPanel.getRenderMode().equalsIgnoreCase("Group")){
						 this.crearComponentesPanelesGroup(tempPanel);
					   }
				   } else {  
					   Hashtable<String, String> tempField = (Hashtable<String, String>)  value;
			 		   this.crearComponenteDelForm(tempField);
				   }
				   
				 }
				
			}
		    // All panels in panel are appended after the loop.
		    if (panel !=null ) {
		    	this.crearComponentesPaneles(panel);
			} 
		 }
		 
	 }
		
	/**
	 * 
	 * Si los campos requeridos estan completos, guarda el registro para el
	 * formulario padre y cierra el formulario; si no, muestra el error.
	 * @param registro Registro cargado en el formulario.
	 */
	private void confirmar(Hashtable registro)
	{
		// Only when every required field is filled is the record stored under PREPARE in the
		// shared singleton and ACTIVITY_RESULT_PANEL returned; otherwise the form stays open and
		// shows the error.
		boolean isreque = this.controlarCamposRequeridos();
		if (isreque){
		   SingletonFormPanel.getInstance().getParameterPanle().put("PREPARE", registro);
		   Intent intent = new Intent();
		   intent.putExtra(DkCoreConstants.PANEL_REQUERIDOS, DkCoreConstants.PANEL_TRUEREQUERIDOS);
		   setResult(DkCoreConstants.ACTIVITY_RESULT_PANEL, intent);
		   this.finish();
		}else {
			  
			this.mostrarMensajeDeError();
			
		}
		
		
	}
	
	
    /**
	 * Crea el menu en donde se listan las opciones
	 */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// States 1, 3 and 4 get Confirmar (or the label passed as menuGuardarConfirmar) and
		// Cancelar; every other state only gets Volver.
		if (estado==1||
				estado==4||estado==3)
		{
			 
			 if(this.getIntent().getExtras().containsKey("menuGuardarConfirmar"))
			 {
				 menu.add(0, DkCoreConstants.MENU_ID_CONFIRMAR, 0, this.getIntent().getExtras().getString("menuGuardarConfirmar"));
			 }
			 else
			 {
				 menu.add(0, DkCoreConstants.MENU_ID_CONFIRMAR, 0, "Confirmar");
			 }
			 
			 menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 1, "Cancelar");
		}
		else
		{
			menu.add(0, DkCoreConstants.MENU_ID_VOLVER, 1, "Volver");
		}
		
		return true;
		
	}
	
	/**
	 * Método que procesa los botones laterales del celular.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // These ids match the items added in onCreateOptionsMenu; Cancelar and Volver both cancel.
	    int menuid = item.getItemId();
		switch(menuid) 
		{
			case DkCoreConstants.MENU_ID_CANCELAR:
				 onCancelar(); 
				 break;
			case DkCoreConstants.MENU_ID_CONFIRMAR:
				 confirmar(this.getRegistro(DKDBConstantes.STATUS_IDBORRADOR));
				 break;
			case DkCoreConstants.MENU_ID_VOLVER:	
				 onCancelar(); 
				 break;
			default:
				 break;
		}
		return true;
	}
    
    @Override
    public void onBackPressed()
    {
       // Back takes the same path as Cancelar and Volver.
       this.onCancelar();
    }

}
