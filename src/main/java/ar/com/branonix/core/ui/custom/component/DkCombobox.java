/*
 * A Spinner that keeps an array of codes parallel to the adapter's positions, so the value read
 * and written through IComponent is a code rather than the displayed item. Codes are only set by
 * the two-argument setAdapter, and the plain setAdapter leaves them unchanged.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Vector;

public class DkCombobox extends Spinner implements IComponent{
	
	private String dkId;
	private String[] codigos;

	public DkCombobox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DkCombobox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DkCombobox(Context context) {
		super(context);
	}

	public void setAdapter(SpinnerAdapter adapter, String[] cod)
	{
		// cod[i] must be the code of adapter position i.
		codigos = cod;
		this.setAdapter(adapter);
	}
	
	/**
	 * Returns the code at the selected position, not the adapter item, or null with no codes or
	 * no selection.
	 */
	public Object getSelectedItem()
	{
		int posicion = this.getSelectedItemPosition();
		if (codigos == null || posicion < 0) return null;
		return codigos[posicion];
	}
	
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
	}
	
	//Metodos Implementadas de IComponent
	public String getDkId() {
		return this.dkId;
		
	}
	
	public void setDkId(String id) {
		this.dkId = id;		
	}

	/**
	 * Selects every position whose code equals the value ignoring case, so the last match wins.
	 * For example, codes {"A","B"} and value "b" select position 1, while no match keeps the
	 * current selection.
	 */
	public void setDkValor(Object value) {
		for(int i=0; i<codigos.length;i++) {
			if(codigos[i].equalsIgnoreCase(value.toString())){
				this.setSelection(i);	
			}
		}
	}
	
	public Object getDkValor() {
		return this.getSelectedItem();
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
