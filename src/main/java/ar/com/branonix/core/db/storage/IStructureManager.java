/*
 * Declares access to entity metadata: preparing an entity, its named perspectives and structure,
 * one field attribute looked up by table column, the list of entities and the last synchronization
 * result.
 */
package ar.com.branonix.core.db.storage;

import java.util.Hashtable;
import java.util.Vector;

public interface IStructureManager {
    public Hashtable prepare(String entidad);
    public Hashtable getPerspectiva(String entidadName, String nombrePerspectiva);
    public Hashtable getEstructuraByEntity(String entity);
    public String findFieldStructureByCampoTabla(String xentidad, String campoTabla, String attribute);
    public Vector getInfoEntidades();
    public Vector getResultadoDeSincronizacion()throws DKDBException;
}
