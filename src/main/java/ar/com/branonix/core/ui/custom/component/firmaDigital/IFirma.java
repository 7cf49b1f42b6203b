/*
 * Contract through which the capture activity reads and returns signature data.
 */
package ar.com.branonix.core.ui.custom.component.firmaDigital;

public interface IFirma {

	public void setData(Object data);

	public Object getData();
	
	
	
	
}
