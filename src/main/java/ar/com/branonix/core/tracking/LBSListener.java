package ar.com.branonix.core.tracking;

/**
 * Receptor de las lecturas del LbsManager (listeners activos y pasivos) y del GPS.
 */
public interface LBSListener {

	/** Cada lectura tomada; puede no ser valida (ver PositionBO.isValid()). */
	public void nuevaPosition(PositionBO position);

	public void positionError(PositionBO position);

	/** Cambio del modo de trabajo del GPS (ver GPS.MODO_*). */
	public void modoTrabajo(int codigo);

	public String getNombre();
}
