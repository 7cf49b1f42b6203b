package ar.com.branonix.core.db.storage;

import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;

import java.util.Hashtable;
import java.util.Vector;

public class DkEntidadStatusManager {

	/**
	 * Obtiene todos los registros de la tabla EntidadStatus identificados por el
	 * nombre de la Entidad recibida. Esto es todos los Status posibles de la
	 * Entidad recibida
	 */
	public Vector<Hashtable<String, String>> getListaStatus(String entidad) {
		// Starting from an empty Vector means a DKDBException gives back an empty list rather than
		// null.
		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		// Prepara hashtable con criterios de filtro y obtiene datos
		Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.ENTIDADSTATUS_NAME, entidad);
		try {
			result = (new DKCrudRealManager()).findAllByTableFilter(
					DKDBConstantes.ENTIDADSTATUS, camposFiltro,
					DKDBConstantes.OPERADOR_AND, false);
		}
		catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Obtiene todos los registros de la tabla EntidadStatus que son Status
	 * posibles del Status identificado por el nombre de Entidad e ID
	 * recibidos.
	 */
	public Vector<Hashtable<String, String>> getListaNextStatus(String entidad,
			long idStatus) {
		// Stays null when the current status is not found or its nextStatus column is null or
		// empty, so callers must tell null apart from an empty list.
		Vector<Hashtable<String, String>> result = null;
		// Obtiene el status actual
		Hashtable<String, String> status = this.getStatus(entidad, idStatus);
		if (status != null) {
			// En la columna nextStatus se guardan los internalKey de los
			// status siguientes separados. Split a String para parsear
			String nextStatusInternalKeys = status
					.get(DKDBConstantes.ENTIDADSTATUS_NEXTSTATUS);
			if (nextStatusInternalKeys != null
					&& !nextStatusInternalKeys.equals("")) {
				result = new Vector<Hashtable<String, String>>();
				// String.split reads the separator as a regular expression and drops trailing
				// empty pieces.
				String[] nextS = nextStatusInternalKeys
						.split(DKDBConstantes.ENTIDADSTATUS_NEXTSTATUS_separador);
				// Ahora obtiene al status que se van a ir agregando al Vector
				for (int i = 0; i < nextS.length; i++) {
					// Obtiene al status y lo incluye en el vector resultado
					Hashtable<String, String> statusTemp = this.getStatus(
							entidad, nextS[i]);
					// getStatus returns null for a key with zero or several matches, so the result
					// can hold null entries.
					result.add(statusTemp);
				}
			}
		}
		return result;
	}

	/**
	 * Obtiene el unico registro de la tabla que corresponda al internalKey
	 * recibido
	 */
	public Hashtable<String, String> getStatus(String entidad, String internalKey) {
		Hashtable<String, String> result = null;
		Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.ENTIDADSTATUS_NAME, entidad);
		camposFiltro.put(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY, internalKey);
		try {
			Vector<Hashtable<String, String>> temp = (new DKCrudRealManager())
					.findAllByTableFilter(DKDBConstantes.ENTIDADSTATUS,
							camposFiltro, DKDBConstantes.OPERADOR_AND, false);
			// Exactly one match is required; zero or several rows both leave the result null.
			if (temp != null && temp.size() == 1) {
				result = temp.elementAt(0);
			}
		}
		catch (DKDBException ex) {
			// The error is only printed, so a failed query also returns null.
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	  * Devuelve un solo string con el ID del status buscado.
	  * El status se busca por su internalKey.
	  */
	public String getIdStatus(String entidad, String internalKey) {
		String result = null;
		Hashtable<String, String> status = this.getStatus(entidad, internalKey);
		if (status != null) {
			result = status.get( DKDBConstantes.ENTIDADSTATUS_ID);
		}		
		return result;
	}

	/**
	 * Obtiene el unico registro de la tabla que corresponda al id recibido
	 */
	public Hashtable<String, String> getStatus(String entidad, long id) {
		Hashtable<String, String> result = null;
		Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.ENTIDADSTATUS_NAME, entidad);
		// The filter holds only String values, so the id goes in as its decimal text.
		camposFiltro.put(DKDBConstantes.ENTIDADSTATUS_ID, Long.toString(id));
		try {
			Vector<Hashtable<String, String>> temp = (new DKCrudRealManager())
					.findAllByTableFilter(DKDBConstantes.ENTIDADSTATUS,
							camposFiltro, DKDBConstantes.OPERADOR_AND, false);
			if (temp != null && temp.size() == 1) {
				result = temp.elementAt(0);
			}
		}
		catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Devuelve el status de error configurado para el status identificado por
	 * el nombre de Entidad e id recibidos
	 */
	public Hashtable<String, String> getStatusErrorPara(String entidad, long id) {
		Hashtable<String, String> status = this.getStatus(entidad, id);
		if (status == null) {
			return null;
		}
		String internalKeyStatusError = status
				.get(DKDBConstantes.ENTIDADSTATUS_ERRORSTATUS);
		// A status with no error status configured gives null.
		if (internalKeyStatusError == null) {
			return null;
		}
		// The error status is stored as an internalKey, so the lookup uses the key overload rather
		// than the id.
		return this.getStatus(entidad,
				internalKeyStatusError);
	}
}
