/*
 * Forwards every call unchanged to one DKStructureRealManager and returns its result, adding no
 * logic of its own. Callers reach entity, structure, perspective and field lookups through the
 * IStructureManager type, plus the extra public methods, while the delegate does the actual work.
 */
package ar.com.branonix.core.db.storage;

import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;

import java.util.Hashtable;
import java.util.Vector;

public class DkStructureManager implements IStructureManager {
	private static boolean DEBUG = false;

	/**
	 * Built together with each manager and never replaced, so all calls on one instance reach the
	 * same delegate and share whatever state it keeps.
	 */
	DKStructureRealManager _dksrm = new DKStructureRealManager();

	@Override
	public Vector<Hashtable<String, String>> getInfoEntidades() {
		return _dksrm.getInfoEntidades();
	} 

	public Hashtable<String, String> getEntidad(String nombreEntidad) {
		return _dksrm.getEntidad(nombreEntidad);
	}

	/**
	 * Overloads the no-argument getInfoEntidades, passing the sync type and child flag straight
	 * through.
	 */
	public Vector getInfoEntidades(String tipoSincronizacion,boolean hijos) {
		return _dksrm.getInfoEntidades(tipoSincronizacion,hijos);
	}

	public Vector getInfoEntidadesMaestro() {
		return _dksrm.getInfoEntidadesMaestro();
	}

	@Override
	public Hashtable getEstructuraByEntity(String entidad) {
		return _dksrm.getEstructuraByEntity(entidad);
	}

	@Override
	public Hashtable getPerspectiva(String entityName, String tipo) {
		return _dksrm.getPerspectiva(entityName, tipo);
	}

	public Vector getPerspectivas(String entityName) {
		return _dksrm.getPerspectivas(entityName);
	}

	@Override
	public Hashtable prepare(final String entidad) {
		return _dksrm.prepare(entidad);

	}

	@Override
	public String findFieldStructureByCampoTabla(String tabla,
			String campoTabla, final String campoStructure) {
		return _dksrm.findFieldStructureByCampoTabla(tabla, campoTabla,
				campoStructure);
	}

	public Vector findFieldStructureByCampo(String campoTabla) {
		return _dksrm.findFieldStructureByCampo(campoTabla);
	}

	public String getCampoFlow(String entidad) {
		return _dksrm.getCampoFlow(entidad);
	}

	/**
	 * Any DKDBException from the delegate reaches the caller unchanged, since nothing here catches
	 * it.
	 */
	@Override
	public Vector getResultadoDeSincronizacion()throws DKDBException {
		return _dksrm.getResultadoDeSincronizacion();
	}

	public String getValorInicialCampo(String entidad, String campo) {
		return _dksrm.getValorInicialCampo(entidad, campo);
	}

}
