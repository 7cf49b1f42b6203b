/*
 * Makes a TableRow usable as a form component whose value is a String-to-String map given at
 * construction. Id and value are plain stored fields; the row is never required and keeps no
 * notification fields.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TableRow;

import java.util.Hashtable;
import java.util.Vector;

public class DkTableRow extends TableRow implements IComponent{

	
	private String dkId;
	private Hashtable<String, String> dkvalor;  

	public DkTableRow(Context context, Hashtable<String, String> valor) {
		super(context);
		this.setDkValor(valor);
		
	}

	@Override
	public String getDkId() {
		return this.dkId;
	}

	@Override
	public void setDkId(String id) {
		this.dkId = id;
	}

	/**
	 * The cast is unchecked, so a Hashtable holding other types is accepted here and fails only
	 * where its entries are read as String.
	 */
	@Override
	public void setDkValor(Object value) {
		this.dkvalor = (Hashtable<String, String>) value;
	}

	@Override
	public Object getDkValor() {
		return this.dkvalor;
	}

	@Override
	public void setRequerido(boolean value) {
		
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
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}	



}
