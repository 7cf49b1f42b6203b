package ar.com.branonix.core.tracking;

/**
 * Acceso a la posicion para las formulas (getgpslat(), getgpslon(), ...): la ultima posicion
 * valida del LbsManager.
 */
public class LbsClientAdaptor {

	private String lbsError = null;

	public LbsClientAdaptor() {
	}

	/**
	 * Devuelve la ultima posicion valida del LbsManager; con soloCoordenadas en true no acepta una
	 * posicion por celda (sin latitud ni longitud). Devuelve null si no hay posicion; el motivo
	 * queda en getLbsError().
	 */
	public PositionBO getLbsPosition(boolean soloCoordenadas) {
		lbsError = null;
		PositionBO position = LbsManager.getInstance().getUltimaPosition();
		if (position == null) {
			lbsError = "No hay una posicion valida del GPS";
		} else if (soloCoordenadas && position.getCellBO() != null) {
			lbsError = "La ultima posicion es por celda, sin coordenadas";
			position = null;
		}
		return position;
	}

	public String getLbsError() {
		return lbsError;
	}
}
