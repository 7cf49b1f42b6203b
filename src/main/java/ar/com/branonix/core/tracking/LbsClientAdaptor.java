package ar.com.branonix.core.tracking;

/**
 * Acceso a la posicion para las formulas (getgpslat(), getgpslon(), ...): la ultima posicion
 * valida del LbsManager.
 */
public class LbsClientAdaptor {

	/** Espera maxima de una lectura nueva (getLbsPosition(true)). */
	private static final long TIEMPO_ESPERA_MS = 30 * 1000;

	private String lbsError = null;

	public LbsClientAdaptor() {
	}

	/**
	 * Con esperarNueva en false devuelve la ultima posicion valida del LbsManager; en true espera
	 * (hasta 30 segundos) la proxima lectura valida. Devuelve null si no hay posicion; el motivo
	 * queda en getLbsError().
	 */
	public PositionBO getLbsPosition(boolean esperarNueva) {
		lbsError = null;
		PositionBO position;
		if (esperarNueva) {
			position = esperarLectura();
		} else {
			position = LbsManager.getInstance().getUltimaPosition();
		}
		if (position == null && lbsError == null) {
			lbsError = "No hay una posicion valida del GPS";
		}
		return position;
	}

	public String getLbsError() {
		return lbsError;
	}

	private PositionBO esperarLectura() {
		final PositionBO[] lectura = new PositionBO[1];
		LBSListener listener = new LBSListener() {
			@Override
			public void nuevaPosition(PositionBO position) {
				if (position != null && position.isValid()) {
					synchronized (lectura) {
						lectura[0] = position;
						lectura.notifyAll();
					}
				}
			}

			@Override
			public void positionError(PositionBO position) {
			}

			@Override
			public void modoTrabajo(int codigo) {
			}

			@Override
			public String getNombre() {
				return "LbsClientAdaptor";
			}
		};
		LbsManager.getInstance().addListenerActivo(listener);
		try {
			synchronized (lectura) {
				if (lectura[0] == null) {
					lectura.wait(TIEMPO_ESPERA_MS);
				}
			}
		} catch (InterruptedException e) {
			lbsError = "Lectura del GPS interrumpida";
		} finally {
			LbsManager.getInstance().removeListenerActivo(listener);
		}
		if (lectura[0] == null && lbsError == null) {
			lbsError = "El GPS no entrego una posicion en " + (TIEMPO_ESPERA_MS / 1000) + " segundos";
		}
		return lectura[0];
	}
}
