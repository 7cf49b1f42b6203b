package ar.com.branonix.core.ui.custom.component.paneles;

import android.content.Context;
import android.widget.Button;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.ui.custom.component.IComponent;
import ar.com.branonix.core.ui.custom.component.data.DatosFormPanel;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 * Boton que representa un panel del formulario, con el titulo del panel.
 *
 */
public class DkBotonPanel extends Button implements  IComponent {

	
	
	private static final String _VERSION="$Id: DkBotonHijoField.java 656 2010-11-24 17:11:03Z usr $";
	
	/** Constante a usar en log para debug **/
	private static final boolean DEBUG = false;
	
    private  DKCrudManager dkCrudManager;
	
	
	  /**
	   *  Valores asociados al registro de este componente
	   */
	  private Hashtable valores;
     
	  
	  private DkRelationManager dkRelationManager;
	  
	  /**
	   *  Indica si el componente es de solo lectura.
	   */
	  protected boolean readOnly=false;
	  /**
	   *  Estado del entidad en DetailBotonPanel
	   */
	  private int estado=DkCoreConstants.FORMULARIO_ALTA;
	  
	  private Vector campoNotificar=null;
	  
	  /**
	   *  Correspodiente a DkId.
	   */
	  private String dkId;
	  /**
	    * Titulo que se muestra en el boton
	    */
	   protected String titulo;  
	  /**
	   *  Registro asociado a este componente
	   */
	  protected Hashtable _registro;
	  
	  
	  /**
	   * Identificador de Entidad Padre
	   */
	   protected String entidadPadre;
	   
	  /** Dato Panel */
	   private DatosFormPanel dfp;
	  
	   
	    
    /**
     * Id, title, entity and state are copied from dfp here; a later dfp.setEstado does not change
     * estado, though getDfp returns the same object.
     */
    public DkBotonPanel(Context context,DatosFormPanel dfp, Hashtable registro){
    	super(context);
    	
    	dkId = dfp.getId();
		titulo = dfp.getTitulo();
		_registro =registro;
		entidadPadre =dfp.getEntidad();
		this.readOnly=readOnly;
		estado=dfp.getEstado();
		this.dfp=dfp;
		
		
	    this.setText(titulo);

    }
    
    protected void inicializarPanel(){
    	if (_registro==null){
    	  // para que el boton funcione, necesita un schema dicho en el form Padre
    		
    			
    	}
    }
        
    
   
    public Hashtable getValores() {
		return valores;
	}

	/**
	 * Also replaces _registro, so both refer to the same table afterwards.
	 */
	public void setValores(Hashtable valores) {
		this.valores = valores;
		_registro =valores;
	}
	
	
	/**
	 * Created on first use and kept for the life of the button.
	 */
	private DKCrudManager getDkCrudManager(){
    	if (dkCrudManager==null)
    	{
    		dkCrudManager = new DKCrudManager();
    	}
    	
    	return dkCrudManager;
    }
	
	private DkRelationManager getDkRelationManager()
	{
		if (dkRelationManager == null) {
			  dkRelationManager = new DkRelationManager();
		   }
		return dkRelationManager;
	}
   

    
	
    public void setEditableBotonHijo(boolean edit) {
    	
    	   	
    }
    
    
    
    
	
	@Override
	public String getDkId(){
		return dkId;
	}
	
	@Override
	public void setDkId(String dkId){
		this.dkId=dkId;
	}
	
	/**
	 * A panel button carries no value of its own: getDkValor returns null and setDkValor ignores
	 * its argument.
	 */
	@Override
	public Object getDkValor(){
		return null;
	}
	
	@Override
	public void setDkValor(Object value){
		
	}

	/**
	 * Never required; setRequerido has no effect.
	 */
	@Override
	public boolean isRequerido(){
		return false;
	}
	
	@Override
	public void setRequerido(boolean value){
		
	}
			
    /**
     * Returns the vector passed to setEventoNotificar, or null before any call.
     */
    @Override
    public Vector getEventoNotificar(){
		
		return campoNotificar;
	}
	
	@Override
	public void setEventoNotificar(Vector nombrecampo){
		this.campoNotificar=nombrecampo;
	}


	public Hashtable get_registro() {
		return _registro;
	}


	public void set_registro(Hashtable _registro) {
		this._registro = _registro;
	}


	public DatosFormPanel getDfp() {
		return dfp;
	}


	public void setDfp(DatosFormPanel dfp) {
		this.dfp = dfp;
	}
	   
}
