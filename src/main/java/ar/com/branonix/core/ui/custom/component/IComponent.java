/*
 * Contract a form uses to find a field by id, read and write its value, mark it required, and keep
 * its notification list.
 */
package ar.com.branonix.core.ui.custom.component;

import java.util.Vector;

public interface IComponent {
	String getDkId();
	void setDkId(String id);
	public void setDkValor(Object valor);
	public Object getDkValor();
	public void setRequerido(boolean mRequerido);
	public boolean isRequerido();
	public void setEventoNotificar(Vector nombrecampo);
	public Vector getEventoNotificar();
}
