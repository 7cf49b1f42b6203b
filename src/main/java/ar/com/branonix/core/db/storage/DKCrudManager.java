/*
 * Forwards create, read, update, delete and lookup calls on named tables to a DKCrudRealManager
 * built in the constructor, which may be bound to an I_DkSync caller. Most methods pass their
 * arguments through unchanged and return the delegate's result. The five-argument findByTable
 * overload is the one with its own logic. It fetches rows through the three-argument overload,
 * looks up the order field's data type with DkStructureManager, and sorts the rows with
 * DkComparator as numeric or string values.
 */
package ar.com.branonix.core.db.storage;

import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.sort.DkComparator;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.I_DkSync;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DKCrudManager implements ICrudManager {

    private static boolean DEBUG = false;
    /**
     * Delegate that receives the calls of this class; each constructor creates a fresh one, so
     * separate instances share no state through it.
     */
    DKCrudRealManager _dkreal=null;


    public DKCrudManager(){
        _dkreal =  new DKCrudRealManager();
    }

    /**
     * The I_DkSync caller is handed to the delegate's constructor and is not kept here.
     */
    public DKCrudManager(I_DkSync caller){
        _dkreal =  new DKCrudRealManager(caller);
    }

    /**
     * isPorLike is passed through unchanged; the three-argument overload below fixes it to true.
     */
    public Vector findByTable(String entidad, String nombreCampo,String valorCampo,boolean isPorLike) throws DKDBException {
        String tabla=entidad;
        String campo=nombreCampo;

        return _dkreal.findByTable(tabla,campo,valorCampo,isPorLike);
    }

    public Hashtable findTopOne(String tableName, Vector campos, Vector orderBy) throws DKDBException {
        return _dkreal.findTopOne(tableName, campos, orderBy);
    }

    @Override
    public Vector findByTable(String entidad, String nombreCampo,String valorCampo) throws DKDBException {
        // Defaults isPorLike to true, so this overload and the sorted overload below use the same
        // matching mode.
        return findByTable(entidad,nombreCampo,valorCampo,true);
    }

    /**
     * Obtiene el listado de datos de la entidad
     * filtrado según un campo.
     * Ordenado según otro campo.            Al llamar a este metodo, le informamos:
     *
     * @param entidad        Con el nombre de la tabla a la que tiene que recurrir.
     * @param nombreCampo    El nombre del campo por el que vamos filtrar.(ej. nombre_campo=valor;)
     * @param valorCampo     El contenido del campo por el que vamos filtrar.(ej. NombreTabla.campo=valor)
     * @param campoOrden     El contenido del campo por el que vamos ordenar.(ej. nombre_campo=valor;)
     * @param asc            Si o No, para ver si ordenamos de manera ascendente
     * @throws DKDBException
     */
    public Vector findByTable(String entidad, String nombreCampo,String valorCampo,String campoOrden,boolean asc) throws DKDBException {
        // Rows come from the three-argument overload, so filtering runs with isPorLike set to true
        // before any sorting happens.
        Vector v=this.findByTable(entidad,nombreCampo,valorCampo);
        // The order field's data type decides how DkComparator compares values: only a type equal
        // to ESTRUCTURA_TIPODATO_NUMERICO, ignoring case, gives "numerico", and every other type
        // falls back to "cadena".
        String tipoDato=this.getTipoDato(entidad,campoOrden);
        String td = "cadena";
        if(tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO)) {
            td = "numerico";
        }
        // The fetched Vector, order field, direction flag and type label are handed to
        // DkComparator.sort, whose result is returned as is.
        return DkComparator.sort(entidad,campoOrden,asc,v,td);
    }

    private String getTipoDato(String entidad,String nombreCampo){
        // Builds a new DkStructureManager on each call and asks it for the ESTRUCTURA_TIPODATO
        // attribute of the named field in that table.
        return new DkStructureManager().findFieldStructureByCampoTabla(entidad, nombreCampo, DKDBConstantes.ESTRUCTURA_TIPODATO);
    }


    @Override
    public Vector findAllByTableFilter(String tableName, Hashtable camposFiltro,String operador,boolean isPorLike) throws DKDBException {
        String tabla=tableName;
        Hashtable campo=camposFiltro;
        return _dkreal.findAllByTableFilter(tabla,campo,operador,isPorLike);
    }

    @Override
    public Hashtable updateRowTabla(String tableName, Hashtable campos,boolean validar) throws DKDBException {
        String tabla=tableName;
        Hashtable campo=campos;
        return _dkreal.updateRowTabla(tabla,campo,validar);

    }

    @Override
    public Hashtable insertRowTabla(String tableName, Hashtable campos,boolean validar) throws DKDBException {
        String tabla=tableName;
        Hashtable campo=campos;
        return _dkreal.insertRowTabla(tabla,campo,validar);

    }

    @Override
    public Hashtable deleteRowTabla(String tableName, Vector rows,boolean validar) throws DKDBException {
        String tabla=tableName;
        return _dkreal.deleteRowTabla(tabla,rows,validar);

    }

    public String getCampoClaveTabla(String tableName) {
        String tabla=tableName;
        return _dkreal.getCampoClaveTabla(tabla);
    }

    public Vector getCamposFoto(String tableName){
        return _dkreal.getCamposFoto(tableName);
    }
    /**
     * Any failure is passed on to the caller as an unchecked exception.
     */
    public void dropDB() {
        try{
            _dkreal.dropDB();;
        }catch (Exception e){
            // The original exception is kept as the cause of the RuntimeException.
            throw new RuntimeException(e);
        }

    }

    @Override
    public Vector<Hashtable<String, String>> findByPKey(String entidad, String valorCampo) throws DKDBException {
        String tabla=entidad;
        return _dkreal.findByPKey(tabla,valorCampo);
    }

    @Override
    public Hashtable changeStatus(String tableName, Vector rows, String sttsAntes,String sttsDespues) throws DKDBException {
        String tabla=tableName;
        return _dkreal.changeStatus(tabla,rows,sttsAntes,sttsDespues);
    }


    @Override
    public DKImageBO getImagenById(String entidad, String id, String field) throws DKDBException {
        return _dkreal.getImagenById(entidad,id,field);
    }

    @Override
    public Hashtable validarRegistro(String tableName, Hashtable campos) throws DKDBException {
        return _dkreal.validarRegistro(tableName,campos);
    }



    @Override
    public Hashtable findAllByTableFilterFormBrowser(String tableName, Hashtable camposFiltro,HashMap<String,String> condiciones, String operador, boolean isPorLike,String []columnas,int [] orderBy) throws DKDBException {
        Hashtable resultCampo=null;
        String tabla=tableName;
        Hashtable campo=resultCampo != null ? resultCampo : camposFiltro;
        // camposFiltro reaches the delegate as the filter, along with condiciones, operador,
        // columnas and orderBy unchanged.
        return _dkreal.findAllByTableFilterFormBrowser(tabla,campo,condiciones,operador,isPorLike,columnas,orderBy);
    }


}
