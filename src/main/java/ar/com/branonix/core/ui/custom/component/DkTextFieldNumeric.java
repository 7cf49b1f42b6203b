/*
 * Builds a labelled numeric input: a caption TextView and a full-width, right-aligned
 * DkTextFieldCodigoBarras editor sit side by side, because LinearLayout's default orientation is
 * kept. The constructor reads decimalcount, rangemin and rangemax from AtributosComponent.
 * decimalCount then sets the keyboard type and the number of decimals used when formatting. Both
 * getDkValor and setDkValor pass numbers through BitFormat.formatNumber and turn commas into dots,
 * and each writes the result back into the editor. Reading the value therefore also rewrites what
 * the user sees.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.storage.validator.DkFormulaProcess;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.component.lectorCodigoBarras.DkTextFieldCodigoBarras;
import ar.com.branonix.core.util.BitFormat;

import java.util.Vector;

public class DkTextFieldNumeric extends LinearLayout implements IComponent {

	private DkTextFieldCodigoBarras edt;
	private TextView txv;
	private int estado;
	private String dkId;
	private AtributosComponent atributos;
	private boolean validarSentence=false;
	private int decimalCount=0;
	private Double rangoMax=null;
	private Double rangoMin=null;

	private Vector campoNotificar=null;
	
	
	private static DigitsKeyListener listenerDigit = DigitsKeyListener.getInstance("0123456789.");
	

	public DkTextFieldNumeric(Context context, AtributosComponent atributos, String tipoCampo , int estado) {
		super(context);
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		txv = new TextView(context);
		this.estado = estado;

		edt = new DkTextFieldCodigoBarras(context,tipoCampo);
		edt.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		edt.setGravity(Gravity.RIGHT);
		addView(txv);
		addView(edt);
		// This runs before decimalCount is parsed, so setting the text here skips formatting. A
		// stored value appears as given until the next getDkValor or setDkValor.
		createDKTextField(atributos,atributos.getId());
		// Si el componente es de solo lectura, se desactiva el elemento de edicion de textfield
		edt.setEnabled(!atributos.isReadonly());
		
		// A decimalcount of "2" gives decimalCount 2 and a signed decimal keyboard. A missing or
		// empty decimalcount keeps 0 and gives a signed integer keyboard. A non-numeric string
		// makes parseInt throw out of the constructor.
		if (atributos.getDecimalcount()!=null && !atributos.getDecimalcount().equalsIgnoreCase("")){
			decimalCount= Integer.parseInt(atributos.getDecimalcount());
			// numero decimal con signo
			edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}else{
			// numero entero con signo
			edt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		}
		
		// Each bound stays null unless its attribute is a non-empty string, and parseDouble throws
		// on text that is not a number.
		if (atributos.getRangemin()!=null && !atributos.getRangemin().equalsIgnoreCase("")){
			rangoMin =Double.parseDouble( atributos.getRangemin() );
		}

		if (atributos.getRangemax()!=null && !atributos.getRangemax().equalsIgnoreCase("")){
			rangoMax =Double.parseDouble( atributos.getRangemax() );
		}
	}

	private void createDKTextField(AtributosComponent atributos, String id) {
		this.dkId = id;
		this.atributos = atributos;
		txv.setText(atributos.getTitle() + ": ");
		if (estado != DkCoreConstants.FORMULARIO_ALTA) {
			edt.setText(atributos.getValue());
		}

		if (atributos.getLongit() != null) {
			Integer valorConvertido = Integer.valueOf(atributos.getLongit());
			InputFilter filtroLongitud;
			filtroLongitud = new InputFilter.LengthFilter(valorConvertido);			
			// Filters are set only when longit is present. In that case the length limit is paired
			// with a DigitsKeyListener that accepts a sign and a decimal point; without longit,
			// the editor keeps its existing filters.
			edt.setFilters(new InputFilter[] { filtroLongitud, new DigitsKeyListener( true, true) });
		}
		
		// Focusing the field selects its whole text, so typing replaces the number instead of
		// appending to it.
		edt.setSelectAllOnFocus(true);
	}

	public void setAtributos(AtributosComponent pAtributos) {
		this.atributos = pAtributos;

	}

	protected void onUnfocus() {
		// TODO falta verificar si tiene sentencia de validacion de campo
		if (validarSentence) {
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
		
		String numero;
		
		// An empty field returns "0" and leaves the editor empty.
		if (edt.getText().toString().equalsIgnoreCase("")){
			// campo vacio se toma como cero
			numero = "0";
		}else{
			if (edt.getText().toString() != null){
				if (!edt.getText().toString().equals("")){
					
					try {
						double num = Double.parseDouble( edt.getText().toString());
						// The number is formatted to decimalCount places and every comma in
						// BitFormat's output becomes a dot, so the text can be parsed again by
						// Double.parseDouble in later calls.
						String numeroFormateado = BitFormat.formatNumber(num, decimalCount,"").replace(",", ".");
						if (atributos.getRangemin()!=null && !atributos.getRangemin().equalsIgnoreCase("") &&
								atributos.getRangemax()!=null && !atributos.getRangemax().equalsIgnoreCase("")){
							if (num>=rangoMin && num<=rangoMax){
								//cumple con el rango
							}else{
								//no cumple el rango
							}
						}
						
						// The normalised text replaces what the user typed, and the same text is
						// returned at the end of the method.
						edt.setText(numeroFormateado);
					} catch (Exception e) {
						Log.e("DKCORE","Error en campo numerico");
						edt.setText("");
					}
						
				}else{
					edt.setText("");
				}
			}
			// Reads the editor after the rewrite, so the caller gets the formatted text or ""
			// after a failure.
			numero = edt.getText().toString();
		}
		return numero;
	}

	@Override
	public void setDkValor(Object mValor) {
		// A null value leaves the current text unchanged.
		if (mValor == null) return;
		
		
		// An empty String clears the editor. Anything else goes through toString and
		// Double.parseDouble, so non-numeric input throws NumberFormatException to the caller.
		if (!mValor.equals("")) {
			
			double num = Double.parseDouble(mValor.toString());
			// Uses the same formatting as getDkValor, so values written and read back have the
			// same shape.
			String numero= BitFormat.formatNumber(num, decimalCount,"").replace(",", ".");
			
			edt.setText(numero);
		}else{
			edt.setText("");
		}

	}

	@Override
	public boolean isRequerido() {
		// Before atributos is set the field counts as not required.
		return (atributos != null ? atributos.isRequerido() : false);

	}

	@Override
	public void setRequerido(boolean mRequerido) {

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

	private void verificarSetence() {
		String formula = DkFormulaProcess.procesarFormula(atributos.getSentence(), atributos.getEntidad(),
				atributos.getEstructura());
		Log.d("DKCORE", "FORMULA " + formula);
	}

	public DkTextFieldCodigoBarras getEdt() {
		return edt;
	}

	public void setEdt(DkTextFieldCodigoBarras edt) {
		this.edt = edt;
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
