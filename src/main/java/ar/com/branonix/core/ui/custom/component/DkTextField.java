/*
 * Builds a labelled text input for a form: a TextView caption with the title plus ": " sits above
 * a DkTextFieldCodigoBarras editor, and both are filled from an AtributosComponent when the object
 * is built. The constructor must set estado before calling createDKTextField, because that method
 * reads it to decide whether to preload the stored value. Through IComponent, the form addresses
 * the field by dkId, reads and writes the editor text as a String, and asks whether the field is
 * required.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.text.InputFilter;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.validator.DkFormulaProcess;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.component.lectorCodigoBarras.DkTextFieldCodigoBarras;

import java.util.Vector;

public class DkTextField extends LinearLayout implements IComponent{

	private DkTextFieldCodigoBarras edt; 
	private TextView txv;
	private int estado;
	private String dkId;
	private AtributosComponent atributos;
	private boolean validarSentence=false;

	
	private Vector campoNotificar=null;
	
	public  DkTextField(Context context, AtributosComponent atributos, String tipoCampo, int estado){
		super(context);
		setOrientation(VERTICAL);
		txv = new TextView(context);
		this.estado=estado;
		edt = new DkTextFieldCodigoBarras(context,tipoCampo);
		addView(txv);
		addView(edt);
		// Runs after both views are added and estado is set. It also stores atributos and dkId,
		// which getDkId and isRequerido depend on.
		createDKTextField(atributos,atributos.getId());
		
		// Si el componente es de solo lectura, se desactiva el elemento de edicion de textfield
		edt.setEnabled(!atributos.isReadonly());
		
		
	}

	
	
	
	
	public DkTextFieldCodigoBarras getEdt() {
		return edt;
	}




	public void setEdt(DkTextFieldCodigoBarras edt) {
		this.edt = edt;
	}




	private void createDKTextField(AtributosComponent atributos, String id) {
		this.dkId = id;
		this.atributos = atributos;
		txv.setText(atributos.getTitle()+": ");
		// FORMULARIO_ALTA leaves the editor empty; any other state shows atributos.getValue().
		if (estado != DkCoreConstants.FORMULARIO_ALTA){
			// en estado 1 no se carga el valor inicial
			edt.setText(atributos.getValue());
		}
		
		// A longit of "20" limits input to 20 characters. A non-numeric longit makes
		// Integer.valueOf throw NumberFormatException out of the constructor. setFilters replaces
		// the editor's current filter array.
		if (atributos.getLongit()!=null){
			Integer valorConvertido = Integer.valueOf(atributos.getLongit());
			InputFilter filtroLongitud;
			filtroLongitud = new InputFilter.LengthFilter(valorConvertido);
			edt.setFilters(new InputFilter[]{filtroLongitud});
		}
	}

	public void setAtributos(AtributosComponent pAtributos) {
		this.atributos = pAtributos;
		
	}

	protected void onUnfocus() {
		//TODO falta verificar si tiene sentencia de validacion de campo
		if (validarSentence){
			Log.d("DKCORE", "PERDI MI FOCO -- Validar SENTENCE ");
		}
		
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
		// Returns the raw editor text, which is an empty string when nothing was typed; no
		// trimming or conversion is done.
		return  edt.getText().toString();
	}

	@Override
	public void setDkValor(Object mValor) {
		// The value must be a String or null; any other type throws ClassCastException.
		edt.setText((String)mValor);
	}

	@Override
	public boolean isRequerido() {
		// Before atributos is set the field counts as not required.
		return (atributos != null ? atributos.isRequerido():false);
		
	}

	@Override
	public void setRequerido(boolean mRequerido) {
		setBackgroundResource(R.color.textview_marca_requerida);
		
	}

	public boolean isValidarSentence() {
		return validarSentence;
	}

	public void setValidarSentence(boolean validarSentence) {
		this.validarSentence = validarSentence;
	}




	public AtributosComponent getAtributos() {
		return atributos;
	}
	
	private void verificarSetence(){
		String formula = DkFormulaProcess.procesarFormula(atributos.getSentence(), atributos.getEntidad(), atributos.getEstructura());
		Log.d("DKCORE", "FORMULA " +formula);
	}

	@Override
	public Vector getEventoNotificar() {
		return campoNotificar;
	}

	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		campoNotificar=nombrecampo;
		
	}
}
