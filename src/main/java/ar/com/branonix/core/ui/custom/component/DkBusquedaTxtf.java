/*
 * A search field made of a title label, an EditText and a search image inflated from a layout,
 * bound to one entity through a ManagerFilter. The component's value is the selected record's key,
 * while the text field shows that record's description. aplicarBusqueda runs a filter through the
 * manager and stores a key only when exactly one record matches. setDkValor stores a key directly,
 * and setValue then looks the record up to fill the text and valores. generarEvento opens
 * DeKaBrowserFilter in selection perspective for the same entity, and a readonly attribute
 * disables both the text field and the image.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.screen.DeKaBrowserFilter;
import ar.com.branonix.core.ui.custom.screen.helper.ManagerFilter;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

public class DkBusquedaTxtf extends LinearLayout implements Serializable, IComponent{
	
	private AtributosComponent atributos;
	
	private EditText edtbuscar;
	private ImageView imgbuscar;
	private Context mycontext;
	private String dkId;
	private String tituloVentanaBusqueda;
	private String nombreEntidad;
	/**
	 * The record loaded by the last setValue; null when the key lookup found nothing.
	 */
	protected Hashtable valores;
	/**
	 * Key of the selected record; getValue reports null as "".
	 */
	private String value;
	private boolean readOnly = false;
	private boolean case_sensitive = false;
	private boolean ejecutarBusquedaVacia = false;
	
	/**
	 * Kept only for getEventoNotificar and setEventoNotificar.
	 */
	private Vector campoNotificar = null;
		
	private ManagerFilter managerFilter;
	
	public DkBusquedaTxtf(final Context context,final AtributosComponent atributos) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with this as root attaches the layout's views to this component, so the
		// lookups below search those children.
		LinearLayout linearlayout = (LinearLayout) inflater.inflate(R.layout.liner_textbusqueda, this); 
		TextView tvvbuscar =  (TextView)linearlayout.findViewById(R.id.txv_buscar); 
		edtbuscar = (EditText) linearlayout.findViewById(R.id.edt_buscar);
	    imgbuscar = (ImageView) linearlayout.findViewById(R.id.img_buscar);
	    
	    // A null title is concatenated as "null: ".
	    tvvbuscar.setText(atributos.getTitle() + ": ");
	    
		
		mycontext = context;
		this.atributos = atributos;
		
		this.dkId = atributos.getId();
		this.tituloVentanaBusqueda = atributos.getTitle();
		this.nombreEntidad = atributos.getTabrel();
		this.readOnly = atributos.isReadonly();
		
		edtbuscar.setEnabled(!readOnly);		
		imgbuscar.setEnabled(!readOnly);
		
		// The entity type matches the BROWSER_TIPO_ENTIDAD extra sent in generarEvento.
		managerFilter = new ManagerFilter(nombreEntidad, DeKaBrowserFilter.TIPO_ENTIDAD_MAESTRO);
		
		//Selecciona todo el texto al tomar el foco
		edtbuscar.setSelectAllOnFocus(true);

	}
	


	/**
	 * Starts the browser activity from mycontext, passing the title, the entity, the master entity
	 * type and the selection perspective as extras.
	 */
	private void generarEvento(){
		Intent intent = new Intent(mycontext, DeKaBrowserFilter.class);
 		intent.putExtra("titulo", tituloVentanaBusqueda);
 		intent.putExtra("entidad", nombreEntidad);
 			intent.putExtra(DeKaBrowserFilter.BROWSER_TIPO_ENTIDAD, DeKaBrowserFilter.TIPO_ENTIDAD_MAESTRO);
 		intent.putExtra(DKDBConstantes.PERSPECTIVE, DKDBConstantes.PERSPECTIVE_TYPE_SELECCION);
		mycontext.startActivity(intent);
 		
	}

	/**
	 * Returns the EditText found at construction, which setEdtbuscar can replace.
	 */
	private EditText getTextField(){
		if(edtbuscar==null){
			AtributosComponent atributos = new AtributosComponent();
			atributos.setId(dkId);
			atributos.setTitle(this.atributos.getTitle());
			atributos.setValue("");
			
			edtbuscar.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start, 
                                              int count, int after) {}
                public void onTextChanged(CharSequence s, int start, 
                                          int before, int count) {}
        });
		}
		
		return edtbuscar;
	}
	
	public ImageView getImageBoton(){
		return imgbuscar;
	}
	
	
	/**
	 * Exact-match search; whether a value was found is discarded.
	 */
	public void aplicarBuesquedaPorIgual(String filtro) {
		aplicarBusqueda(filtro, false);
	}
	
	/**
	 * An empty filter skips the search and returns false; a search with zero or several matches
	 * also returns false and leaves value, text and valores untouched. For example, filter "12"
	 * with isporlike false and two matching rows gives false.
	 */
	public boolean aplicarBusqueda(String filtro, boolean isporlike){
		Vector result = null;
		boolean isvalor = false;
		
		if(!filtro.equalsIgnoreCase("")){
			
			Hashtable grilla = getManagerFilter().getResultadoBusqueda(filtro, isporlike, null, null);
			
			// Matching rows arrive under the "VALOR" key; when that key is absent, result stays
			// null.
			if(grilla.get("VALOR")!=null){
				result = (Vector) grilla.get("VALOR");
			}
		}
		
		// Solo se toma el valor cuando la busqueda devuelve un unico registro
		if (result!=null && result.size() == 1)
		{
			Hashtable valores = (Hashtable) result.elementAt(0);
			// setValue ignores its first two arguments and reads the key and description field
			// names from the manager.
			setValue(getManagerFilter().getCampoClaveEntidad(), getManagerFilter().getCampoDescripcion(), valores);
			isvalor = true;
		}
		
		return isvalor;
	}
	
	
	public String getValue() {
		return (value!=null?value:"");
	}

	/**
	 * With a record, the key is read from it and the record is fetched again from the database by
	 * that key; without one, the current value is used as the key. Either way valores is replaced
	 * by the fetched record.
	 */
	public void setValue(String campoClave, String campoDescripcion, Hashtable valores) {
		
		Hashtable registroDB;
		if(valores!=null){
			// The record must contain the key field, or toString fails on null.
			value = valores.get(getManagerFilter().getCampoClaveEntidad()).toString();
			registroDB = managerFilter.getRegistroDB(nombreEntidad, value);
			String text = registroDB.get(getManagerFilter().getCampoDescripcion()).toString();
			getTextField().setText(text);
		}
		else{
			registroDB = managerFilter.getRegistroDB(nombreEntidad, value);  
			
			// A key with no record in the database clears the text field.
			if(registroDB!=null){
				String text = registroDB.get(managerFilter.getCampoDescripcion()).toString();
				getTextField().setText(text);
			}else{ 
				getTextField().setText("");
			}	
		}
		
		setValores(registroDB);
	}
	
	public void setValueTextField(String txt){
		getTextField().setText(txt);
	}

	public String getDkId() {
		return dkId;
	}

	public void setDkId(String id) {
		this.dkId = id;		
	}

	@Override
	public Object getDkValor() {
		return getValue();
	}



	@Override
	public void setDkValor(Object value) {
		// value must be a String; any other type throws ClassCastException before the lookup.
		this.value = (String)value;
		setValue( null, null, null);
	}



	public Hashtable getValores() {
		return valores;
	}



	public void setValores(Hashtable valores) {
		this.valores = valores;
	}



	public ManagerFilter getManagerFilter() {
		return managerFilter;
	}



	public void setManagerFilter(ManagerFilter managerFilter) {
		this.managerFilter = managerFilter;
	}



	@Override
	public boolean isRequerido() {
		// Taken from the attributes only; setRequerido does not change it.
		return (atributos!=null?atributos.isRequerido():false);
	}



	@Override
	public void setRequerido(boolean value) {		
	}

	@Override
	public Vector getEventoNotificar() {
		return campoNotificar;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		this.campoNotificar = nombrecampo;
	}



	public String getNombreEntidad() {
		return nombreEntidad;
	}



	public void setNombreEntidad(String nombreEntidad) {
		this.nombreEntidad = nombreEntidad;
	}



	public String getTituloVentanaBusqueda() {
		return tituloVentanaBusqueda;
	}



	public void setTituloVentanaBusqueda(String tituloVentanaBusqueda) {
		this.tituloVentanaBusqueda = tituloVentanaBusqueda;
	}



	public EditText getEdtbuscar() {
		return edtbuscar;
	}



	public void setEdtbuscar(EditText edtbuscar) {
		this.edtbuscar = edtbuscar;
	}



	public boolean isEjecutarBusquedaVacia() {
		return ejecutarBusquedaVacia;
	}



	public void setEjecutarBusquedaVacia(boolean ejecutarBusquedaVacia) {
		this.ejecutarBusquedaVacia = ejecutarBusquedaVacia;
	}
	
}
