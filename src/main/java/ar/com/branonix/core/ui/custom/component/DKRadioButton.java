/*
 * A vertical layout with an optional title TextView above a RadioGroup that holds one RadioButton
 * per entry of the "valor" vector, with the "codigo" vector read as codes parallel to it by index.
 * setDkValor and getDkValor translate between a stored value and the checked button. For the
 * logical data type the first button stands for "1" and the second for anything else. Otherwise a
 * value is matched against the code at the button's index, or against its text when there are no
 * codes, so the group's child order must stay aligned with valores and codigos.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;

import java.util.HashMap;
import java.util.Vector;

public class DKRadioButton extends LinearLayout implements IComponent{

	/**
	 * Child i of this group is the button for element i of valores and codigos.
	 */
	private RadioGroup group ;
	private Context mycontext;
	private String dkId;
	private AtributosComponent atributos;
	private TextView textview;
	/**
	 * Labels and codes from the constructor's datos map; both stay null when datos is null.
	 */
	private Vector<String> valores = null;
	private Vector<String> codigos = null;
	
	public DKRadioButton(Context context,AtributosComponent atributos, HashMap<String, Vector<String>> datos) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
		
		this.setDkId(atributos.getId());
		this.setAtributos(atributos);
		mycontext = context;
		
		//Agrega Titulo si corresponde
		if(atributos.getTitle()!=null){
			textview = new TextView(context);
			textview.setText(atributos.getTitle());
			this.addView(textview);
		}
		
		group = new RadioGroup(context); // Creo el Radio Button Group
		
		this.addView(group);
		
		
		// With null datos, valores stays null and createRadio adds no buttons, leaving an empty
		// group.
		if(datos != null)
		{
			valores = datos.get("valor");
			codigos = datos.get("codigo");
			
			String[] val = new String[valores.size()];
			
			for (int i=0;i<valores.size();i++)
				val[i] =  valores.elementAt(i);
			String[] cod = new String[codigos.size()];
			
			for (int i=0;i<codigos.size();i++)
				cod[i] =  codigos.elementAt(i);
		}
		createRadio(valores);
		
	}
	
	public void setOnCheckedChangeListener(
			RadioGroup.OnCheckedChangeListener listen) {
			group.setOnCheckedChangeListener(listen);
	}
	
	/**
	 * Clears the group before adding, so a second call replaces the labels; a null vector leaves
	 * the current buttons. codigos is not changed here, so a new vector must line up with the
	 * existing codes by index.
	 */
	public void createRadio(Vector<String> datos)
	{
		if(datos!=null)
		{
			group.removeAllViews();
			for(int i=0;i<datos.size();i++)
			{
				String value = datos.get(i);
				RadioButton radio = new RadioButton(mycontext);
				radio.setText(value);
				group.addView(radio);
			}
		}
	}
	
	/**
	 * An index outside 0 to childCount-1 makes getChildAt return null.
	 */
	public void setIndexBotonSeleccionado (int index)
    {
    	RadioButton boton= (RadioButton) group.getChildAt(index);
    	boton.setChecked(true);
    }
    
    /**
     * Returns 0 both when the first button is checked and when none is checked; for example, three
     * unchecked buttons also give 0.
     */
    public int getIndexBotonSeleccionado()
    {
    	int seldIndex = 0;
    	for(int i=0;i<group.getChildCount();i++)
    	{
    		RadioButton boton= (RadioButton) group.getChildAt(i);
        	if(boton.isChecked())
        	{
        		seldIndex=i;
        		break;
        	}
    	}
    	return seldIndex;
    }

	public String getDkId() {
		return this.dkId;
	}

	public void setDkId(String id) {
		this.dkId = id;
	}

	public void setDkValor(Object value) {
		
		if ((atributos != null)
				&& atributos.getTipoDato() != null
				&& atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LOGICO))
		{
			// Logico: el primer boton es el valor 1, el segundo el resto
			if(1==new Integer(value.toString())){
				RadioButton boton= (RadioButton) group.getChildAt(0);
				boton.setChecked(true);
			}else{
				RadioButton boton= (RadioButton) group.getChildAt(1);
				boton.setChecked(true);
			}
		}
		else
		{
			// Every button whose code (its text when there are no codes) matches value, ignoring
			// case, is checked. In a RadioGroup the last match stays checked.
			for(int i=0;i<group.getChildCount();i++)
			{
				RadioButton boton= (RadioButton) group.getChildAt(i);
				if((codigos != null ? codigos.get(i) : boton.getText().toString()).equalsIgnoreCase(value.toString()))
				{
					RadioButton radio = (RadioButton) group.getChildAt(i);
					radio.setChecked(true);
				}
				
			}
		}
		
	}

	public Object getDkValor() {
		
		if ((atributos != null)
				&& atributos.getTipoDato() != null
				&& atributos.getTipoDato().equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_LOGICO))
		{
			// Only the first button decides the logical result, so having nothing checked also
			// yields "0".
			RadioButton boton= (RadioButton) group.getChildAt(0);
			return (boton.isChecked())?"1":"0";
		}
		else
		{
			RadioButton boton;
			for(int i=0;i<group.getChildCount();i++)
			{
				boton= (RadioButton) group.getChildAt(i);
	        	if(boton.isChecked())
	        	{
	        		// With codes, this returns the code at the checked index; without them, the
	        		// label as returned by getText, a CharSequence rather than a String.
	        		if (codigos != null)
	        			return codigos.get(i);
	        		else 
	        			return boton.getText();
	        	}
	    	}
			// No button is checked.
			return null;
		}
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
	
	public AtributosComponent getAtributos() {
		return atributos;
	}

	public void setAtributos(AtributosComponent atributos) {
		this.atributos = atributos;
	}
	
	/**
	 * Each button is disabled too, because setEnabled on the layout alone does not reach its
	 * children.
	 */
	public void setEnabled(boolean enable)
	{
		for(int i=0;i<group.getChildCount();i++)
		{
			RadioButton boton= (RadioButton) group.getChildAt(i);
			boton.setEnabled(enable);
		}
		super.setEnabled(enable);
	}

	
}
