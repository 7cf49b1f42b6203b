/*
 * Shows a numeric value as a title over a right-aligned EditText that cannot be typed into, and
 * reports it as a form component. The constructor chooses what to display from the form state: on
 * a new form (FORMULARIO_ALTA) the initial value or the value is only a hint, otherwise the value
 * becomes the text. getText normalises the shown text before returning it, so reading the value
 * also changes the display.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.util.DkStringUtil;

import java.util.Vector;

public class DkStringItemNumeric extends LinearLayout implements IComponent {

	private static final String	_VERSION								= "$Id: DkStringItem.java 452 2010-06-29 13:00:12Z dev $";

	private static final boolean	DEBUG									= false;

	private String					dkId;
	private int			decimalCount = 0;
	/**
	 * Form state given by the caller and compared with DkCoreConstants.FORMULARIO_ALTA.
	 */
	private int estado;
	
	/**
	 * Assigned in the constructor; isRequerido reads from it.
	 */
	private AtributosComponent		atributos;
	private Vector					campoNotificar							= null;
	private TextView 				titulo;
	private TextView		descripcion;

	public DkStringItemNumeric(Context context, AtributosComponent atributos, int estado) {
		super(context);
		this.dkId = atributos.getId();
		this.atributos = atributos;
		this.titulo = new TextView(context);
		this.estado=estado;
		if (atributos.getTitle() != null){
			this.titulo.setText(atributos.getTitle());
		}
		
        this.descripcion = new EditText(context);
        this.descripcion.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.descripcion.setGravity(Gravity.RIGHT);
        // Se guarda el KeyListener original y se deshabilita la edicion
        this.descripcion.setTag(this.descripcion.getKeyListener());
        this.descripcion.setKeyListener(null);
        if(this.estado==DkCoreConstants.FORMULARIO_ALTA){
        	// The initial value has every '=' removed before it is used as the hint, so "=A+B"
        	// shows A+B; it takes priority over the plain value.
        	if(atributos.getInitialvalue()!=null)
    			this.descripcion.setHint(atributos.getInitialvalue().replace("=", ""));
        	else if (atributos.getValue()!=null)
        		this.descripcion.setHint(atributos.getValue());
        }else{
        	this.descripcion.setText(atributos.getValue());
        }

        addView(this.titulo);
        addView(this.descripcion);
        // Null, empty and "0" leave decimalCount at 0; any other text must parse as an int, or the
        // constructor throws NumberFormatException.
        if(atributos.getDecimalcount()!=null && !atributos.getDecimalcount().equalsIgnoreCase("") && !atributos.getDecimalcount().equalsIgnoreCase("0")){
        	this.decimalCount= Integer.parseInt(atributos.getDecimalcount());
        }
	}

	public void destruir() {
	}

	public String geLabel() {
		return this.titulo.getText().toString();
	}

	public void setLabel(String label) {
		this.titulo.setText(label);
	}

	/**
	 * An empty field is first set to "0"; the text is then passed to DkStringUtil.reemplazar with
	 * ',' and an empty string, and the result is written back, so the returned value is what the
	 * field now shows.
	 */
	public String getText() {
		if(DkStringItemNumeric.this.descripcion.getText().toString().equalsIgnoreCase(""))
			DkStringItemNumeric.this.descripcion.setText("0");
		String str = DkStringUtil.reemplazar(DkStringItemNumeric.this.descripcion.getText().toString(), ",", "", true);
		this.descripcion.setText(str);
		return this.descripcion.getText().toString();
	}

	public void setText(String value) throws IllegalArgumentException {
		this.descripcion.setText(value);
	}

	@Override
	public String getDkId() {
		return this.dkId;
	}

	@Override
	public void setDkId(String dkId) {
		this.dkId = dkId;
	}

	@Override
	public Object getDkValor() {
		return getText();
	}

	/**
	 * Only String values are accepted; the text is set as given, with no hint or comma handling.
	 */
	@Override
	public void setDkValor(Object dkValor) {
		this.setText((String) dkValor);
	}

	@Override
	public boolean isRequerido() {
		return this.atributos != null ? this.atributos.isRequerido() : false;
	}

	@Override
	public void setRequerido(boolean requerido) {
	}

	@Override
	public Vector getEventoNotificar() {
		return this.campoNotificar;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		this.campoNotificar = nombrecampo;

	}

}
