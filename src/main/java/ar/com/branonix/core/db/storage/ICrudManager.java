/*
 * Declares the record-level operations the storage layer offers over named entities: filtered and
 * plain queries, lookup by primary key, insert, update, delete, status change, validation and
 * image retrieval. Rows travel as Hashtable maps of column to value, and result sets as Vectors of
 * such maps. Every operation can fail with DKDBException. Insert, update and delete take an
 * isReactive flag and return a Hashtable rather than a row count.
 */
package ar.com.branonix.core.db.storage;

import ar.com.branonix.core.db.storage.data.DKImageBO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public interface ICrudManager {
    public Vector findAllByTableFilter(String entity, Hashtable<String, String> record, String orden, boolean asc)throws DKDBException;
    public Hashtable updateRowTabla(String entity, Hashtable row, boolean isReactive)throws DKDBException;
    public Hashtable insertRowTabla(String entity, Hashtable data, boolean isReactive)throws DKDBException;
    public Hashtable deleteRowTabla(String entity, Vector filters, boolean isReactive)throws DKDBException;
    public Hashtable changeStatus(String regIds, Vector registros, String entidad,String nuevoEstado)throws DKDBException;
    public Vector findByTable(String columns, String table, String order)throws DKDBException;
    /**
     * Unlike the raw Vector methods, this result type fixes each row as a String-to-String map.
     */
    public Vector<Hashtable<String,String>> findByPKey(String tname, String pkeyValue)throws DKDBException;
    /**
     * Besides the filter and ordering, the browser variant takes a field cache and parallel arrays
     * of column names and widths, and it returns one Hashtable instead of a Vector of rows.
     */
    public Hashtable findAllByTableFilterFormBrowser(String tname,
                                                            Hashtable recordFilter,
                                                            HashMap<String, String> fieldCache,
                                                            String order,
                                                            boolean asc,
                                                            String[] columns,
                                                            int[] widths) throws DKDBException;
    public Hashtable validarRegistro(String entity, Hashtable record) throws DKDBException;
    public DKImageBO getImagenById(String entityName, String idImagen, String fieldName) throws DKDBException;
}
