/*
 * A TextView that joins the IComponent contract only through its id. It stores and returns dkId,
 * ignores writes of value, required flag and notification list, and reads them back as null or
 * false.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.widget.TextView;

import java.util.Vector;

public class DkTextViewRow extends TextView implements IComponent {
	
	private String dkId;


	public DkTextViewRow(Context pContext, String pId) {
		super(pContext);
		setDkId(pId);
		
	}

	@Override
	public String getDkId() {
		return dkId;
	}

	@Override
	public void setDkId(String mId) {
		dkId =mId;
		
	}

	@Override
	public void setDkValor(Object mValor) {
		
	}

	@Override
	public Object getDkValor() {
		// Callers reading form values must accept null from this component.
		return null;
	}

	@Override
	public void setRequerido(boolean mRequerido) {
		
	}

	@Override
	public boolean isRequerido() {
		return false;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		
	}

	@Override
	public Vector getEventoNotificar() {
		return null;
	}

}
