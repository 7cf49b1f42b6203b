package ar.com.zalnoro.lbs;

import ar.com.zalnoro.lbs.entity.PositionBO;

/**
 * Receptor de las lecturas del LBSManager (listeners activos y pasivos) y del GPS.
 */
public interface LBSListener {

	/** Cada lectura tomada; puede ser null o no valida (ver PositionBO.isValid()). */
	public void nuevaPosition(PositionBO position);

	public void positionError(PositionBO position);

	/** Cambio del modo de trabajo del GPS (ver GPS.MODO_*). */
	public void modoTrabajo(int modo);

	public String getNombre();
}
