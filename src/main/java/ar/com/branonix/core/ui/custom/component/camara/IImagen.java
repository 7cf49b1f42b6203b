package ar.com.branonix.core.ui.custom.component.camara;

/**
 * Receives the ActivityImagen result. pathoriginal is the file taken or chosen.
 */
public interface IImagen {

	/**
	 * 
	 * @param pathoriginal
	 * @param isBorrar
	 *            => indica si se debe borrar la imagen original una vez que se
	 *            la guardó.
	 * 
	 */

	public void setPhotoTomada(String pathoriginal, boolean isBorrar);

}
