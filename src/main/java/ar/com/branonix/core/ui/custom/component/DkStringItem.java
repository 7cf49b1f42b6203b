/*
 * Wraps a TextView as a form component whose value is the displayed text and whose id is kept
 * separately. The attribute constructor sets the text from the title and the id from the attribute
 * id; the plain constructor leaves both to the caller.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.widget.TextView;

import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;

import java.util.Vector;

public class DkStringItem extends TextView implements IComponent {

    private static final String _VERSION     = "$Id: DkStringItem.java 452 2010-06-29 13:00:12Z dev $";

    private static final boolean DEBUG = false;

    private String              dkId;

    /**
     * Assigned by the constructor that takes attributes; read by isRequerido.
     */
    private AtributosComponent  atributos;

	private Vector campoNotificar=null;
    
    public DkStringItem(Context context) {
        super(context);
    }

    
    public DkStringItem(Context context, AtributosComponent atributos) {
        super(context);
        this.atributos = atributos;
        setText(atributos.getTitle());
        setDkId(atributos.getId());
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
     * Only String values are accepted; any other type fails the cast with ClassCastException, and
     * null leaves the view empty.
     */
    @Override
    public void setDkValor(Object dkValor) {
        this.setText((String) dkValor);
    }

    /**
     * Reports not required when built with the plain constructor, which sets no attributes.
     */
    @Override
    public boolean isRequerido() {
        return atributos != null ? this.atributos.isRequerido() : false;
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
		this.campoNotificar=nombrecampo;
		
	}
}
