package ar.com.branonix.core.db.storage;

import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;

import java.util.Hashtable;
import java.util.Vector;

public class DkEntidadMapsManager {


	/**
	 * Determina si una tabla contiene campo para mapa
	 * 
	 * @param entidad Nombre de la tabla
	 * 
	 * @return true tiene un campo para mapa
	 */
	public boolean entidadContieneMapa(String entidad) {
		DKCrudRealManager manager = new DKCrudRealManager();
		// A table counts as having a map when it has the ENTIDAD_FIELD_XGPSLATLON column. Row
		// contents are not inspected.
		return manager.existsColumnInTable(entidad, DKDBConstantes.ENTIDAD_FIELD_XGPSLATLON);
	}


	/**
	 * Permite obtener las coordenadas de la entidad
	 * 
	 * @param entidad Entidad a la cual le vemos las latitudes
	 * @param field_id Campo id por el cual se filtra
	 * @param ids Ids de los datos
	 * @return Vector con las latitudes
	 */
	public Vector<Hashtable<String, String>> getListCoordenadas(String entidad, String field_id, String[] ids) {
		Vector<Hashtable<String, String>> result = null;
		DKCrudRealManager manager = new DKCrudRealManager();

		try {
			// On DKDBException the result stays null, so callers must handle null as well as an
			// empty vector.
			result = manager.findCoordenadasForRegistro(entidad, field_id, ids);
		} catch (DKDBException e) {

			e.printStackTrace();
		}
		return result;
	}

}
