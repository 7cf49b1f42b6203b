/*
 * Holds, for the whole process, the panels to show keyed by name and a table of panel parameters,
 * behind one lazily created instance.
 */
package ar.com.branonix.core.ui.custom.screen;

import ar.com.branonix.core.ui.custom.component.data.DatosFormPanel;

import java.util.Hashtable;

public class SingletonFormPanel {

	private Hashtable<String, DatosFormPanel> panelsAMostrar;
	private static SingletonFormPanel instance;
	private Hashtable<String, Hashtable> parameterPanle = null;
	
	public static SingletonFormPanel getInstance(){
		if(instance==null){
			instance = new SingletonFormPanel();
		}
		return instance;
	}
	
	public Hashtable<String, Hashtable> getParameterPanle() {
		return parameterPanle;
	}

	public void setParameterPanle(Hashtable<String, Hashtable> parameterPanle) {
		this.parameterPanle = parameterPanle;
	}

	public Hashtable<String, DatosFormPanel> getPanelsAMostrar() {
		return panelsAMostrar;
	}

	public void setPanelsAMostrar(Hashtable<String, DatosFormPanel> panelsAMostrar) {
		this.panelsAMostrar = panelsAMostrar;
	}

	/**
	 * panelsAMostrar must be set first, because a null table makes this throw; an unknown key
	 * gives null.
	 */
	public DatosFormPanel getPanel(String key){
		return this.panelsAMostrar.get(key);
	}
	
	
}
