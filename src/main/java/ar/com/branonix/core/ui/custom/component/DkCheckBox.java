/*
 * A CheckBox that takes its dkId from the attributes given at construction, so forms can locate it
 * through IComponent.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.widget.CheckBox;

import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;

import java.util.Vector;

public class DkCheckBox extends CheckBox implements IComponent{

	private String dkId;

    /**
     * Only the attributes' id is read here; the rest of atributos is not kept.
     */
    public DkCheckBox(Context context,AtributosComponent atributos) {
		super(context);
		this.setDkId(atributos.getId());
	}

	public String getDkId() {
		return dkId;
	}

	public void setDkId(String id) {
		this.dkId = id;
	}

	public void setDkValor(Object value) {
		
	}

	public Object getDkValor() {
		return null;
	}

	public void setRequerido(boolean value) {
		
	}

	public boolean isRequerido() {
		return false;
	}

	public void setEventoNotificar(Vector nombrecampo) {
		
	}

	public Vector getEventoNotificar() {
		return null;
	}

}
