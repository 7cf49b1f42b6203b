/*
 * Shows a title label above a Spinner and reports the selection as a code from a parallel array
 * rather than as the adapter item. setAdapter must supply the adapter and the codes, index for
 * index, before values are read or set.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.Vector;

public class DkSpinner extends LinearLayout implements IComponent{

	private String dkId;
	private Spinner spinner;
	private DkStringItem lbl;
	/**
	 * Codes aligned with adapter positions: codigos[i] is the value reported for item i.
	 */
	private String[] codigos; 
	


	
	public DkSpinner(Context context, String titulo) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		
		spinner = new Spinner(context);
		
		lbl = new DkStringItem(context);
		lbl.setDkValor(titulo);
        // dkId is not set yet, so the label id starts as "lblnull". A later setDkId updates
        // it.
        lbl.setDkId("lbl" + this.dkId);

		
		addView(lbl);
		addView(spinner);
	}
	

	public void setAdapter(SpinnerAdapter adapter, String[] cod){
		this.codigos=cod;
		spinner.setAdapter(adapter);
	}

	public Object getSelectedItem(){
		int posicion = spinner.getSelectedItemPosition();	
		// With no selection the position is -1, and before setAdapter there are no codes;
		// both return null.
		if (codigos == null || posicion < 0) return null;
		return codigos[posicion];
	}
	
	
	/**
	 * Disabling is passed on to the inner spinner, because a layout's own enabled flag does not
	 * reach its children.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
		super.setEnabled(enabled);
	}


	@Override
	public String getDkId() {
		return this.dkId;
	}


	/**
	 * Keeps the label id in step with the component id, so id "zona" gives label id "lblzona".
	 */
	@Override
	public void setDkId(String id) {
		this.dkId = id;
		lbl.setDkId("lbl" + id);
	}


	/**
	 * Selects the item whose code equals value.toString() ignoring case; with duplicate codes the
	 * last match wins, and no match leaves the selection unchanged. It relies on setAdapter having
	 * set the codes.
	 */
	@Override
	public void setDkValor(Object value) {
		
		for (int i=0;i<codigos.length;i++){
			if (codigos[i].equalsIgnoreCase(value.toString())){
				spinner.setSelection(i);
			}
		}
	}


	@Override
	public Object getDkValor() {

		return getSelectedItem();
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


	public Spinner getSpinner() {
		return spinner;
	}


	public void setSpinner(Spinner spinner) {
		this.spinner = spinner;
	}
	
}
