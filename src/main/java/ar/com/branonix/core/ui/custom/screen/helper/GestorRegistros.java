/*
 * Saves, deletes and purges records of database entities through the storage managers, including
 * parent and child records. The public guardarRegistro wraps one record and hands it to the
 * private recursive overload. That overload inserts or updates each record, then recurses into the
 * child records carried under "ENTIDADES_HIJAS", then deletes stored children that were not
 * resubmitted, through eliminarHijos. borrarRegistro deletes rows by primary key, together with
 * their image rows and the linked rows of "parte" relations, and depurar picks old sent records
 * and deletes them through borrarRegistro. The four manager fields are created lazily by their
 * getters and are shared by every call on the instance.
 */
package ar.com.branonix.core.ui.custom.screen.helper;

import android.util.Log;

import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DKImageDataManager;
import ar.com.branonix.core.db.storage.DkEntidadStatusManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DkDateUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class GestorRegistros {

    public static final String BORRAR_REGISTRO = "BORRAR_REGISTRO";
    /**
     * When true, record contents and deletion candidates are written to the debug log; the error
     * logs in the save method and in both purge selectors are written whatever this flag holds.
     */
    private static final boolean DEBUG = true;
    private static final String _VERSION = "$Id: GestorRegistros.java 676 2010-11-30 17:56:56Z dev $";
    /**
     * Created on first use by getDkCrudManager, so methods read it through the getter rather than
     * the field; the same holds for the other three managers.
     */
    private DKCrudManager dkCrudManager;
    private DkEntidadStatusManager dkEntidadStatusManager;
    private DkRelationManager dkRelationManager;
    private DkStructureManager dkStructureManager;

    /**
     * Resultado de un guardado: los errores encontrados o el id del registro
     * guardado.
     */
    public class RespuestaGuardado {
        /**
         * Stays null until a failure is recorded, so a non-null map is how callers detect a failed
         * save; keys come from the crud manager, from child entity names or from the entity name.
         */
        private Hashtable<String,String> error;
        private String idRegistro;

        public Hashtable<String, String> getError() {
            return error;
        }

        public void setError(Hashtable<String, String> error) {
            this.error = error;
        }

        public String getIdRegistro() {
            return idRegistro;
        }

        public void setIdRegistro(String idRegistro) {
            this.idRegistro = idRegistro;
        }
    }

    /**
     * Saves one top-level record with no parent, so no relation field is set and the stale-child
     * cleanup at the end of the recursive overload does not run; isAlta chooses insert or update
     * for this record only.
     */
    public RespuestaGuardado guardarRegistro(Hashtable registro, String entidad,
            String status, boolean isAlta) {
        Vector<Hashtable> registros = new Vector<Hashtable>();
        registros.addElement(registro);

        return guardarRegistro(registros, null, entidad,
                status, isAlta, null, null, null);
    }

    /**
     * Guarda los registros y, recursivamente, los de sus entidades hijas.
     * 
     * @param registros
     * @param entidadPadre
     * @param entidad
     * @param status
     * @param isAlta
     * @param idPadre
     *            id del registro padre en el cual tiene que guardar los datos
     *            de los registros, para que se establezca la relacion Padre
     *            Hijo
     * @param campoFlow
     * @param idStatusFlow
     * @return devuelve una RespuestaGuardado con el id del registro guardado
     *         o con los errores de guardado
     */
    private RespuestaGuardado guardarRegistro(Vector<Hashtable> registros, String entidadPadre,
            String entidad, String status, boolean isAlta, String idPadre,
            String campoFlow, String idStatusFlow) {

        // The same object collects the id of each saved record in turn, but it is replaced by a
        // child's result after recursion, so the returned object may be the one built by a nested
        // call.
        RespuestaGuardado result = new RespuestaGuardado();
        DKCrudManager manager = getDkCrudManager();
        Hashtable exception = null;
        
        try {
            String campoDeRelacion = null;
            String idStatusFlowHijo = null;
            // Key column of the entity, used both to stamp image values before saving and to read
            // the saved record's id afterwards.
            String campoClave = getDkCrudManager()
                    .getCampoClaveTabla(entidad);

            // The relation and the derived child status are looked up once per call, because every
            // record in the vector shares the same parent entity and parent id.
            if (idPadre != null) {
                // Busco la relacion para saber cual es el campo de la entidad
                // hija
                // que se asocia al campo de la entidad padre
                // se hace de esta manera ya que el idPadre ya cuando es
                // capturado
                // ya fue guardado en la tabla de la entidad padre.

                Hashtable relacion = getDkRelationManager()
                        .findRelacion(entidadPadre, entidad);
                // TABRELA_REFTABLA2 names the column of the child entity that holds the parent's
                // id.
                campoDeRelacion = (String) relacion.get(DKDBConstantes.TABRELA_REFTABLA2);

                // The child's flow status is mapped through the internal key: the parent status id
                // is turned into its internal key, and the child status with that same internal
                // key is taken. For example, a parent at status 7 whose internal key is K gives
                // the child the status id registered for K.
                if (campoFlow != null) {
                    // idStatusFlow must be a numeric string; Long.parseLong throws
                    // NumberFormatException otherwise, and the handler below only catches
                    // DKDBException.
                    Hashtable<String, String> statusPadreTemp = getDkentidadStatusManager()
                            .getStatus(entidadPadre,
                                    Long.parseLong(idStatusFlow));
                    String internalKeyPadreTemp = statusPadreTemp
                            .get(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY);

                    idStatusFlowHijo = getDkentidadStatusManager().getIdStatus(
                            entidad, internalKeyPadreTemp);
                }
            }

            for (int i = 0; i < registros.size(); i++) {

                Hashtable registro = registros.elementAt(i);

                // For child records, insert or update is decided per record by whether the
                // relation column already holds a value. A non-empty value means an update and a
                // null or "" value means an insert, replacing whatever isAlta the caller passed.
                if (idPadre != null) {

                    String valorIdPadreEnHijo = (String) registro.get(campoDeRelacion);

                    if (valorIdPadreEnHijo != null
                            && !valorIdPadreEnHijo.equals("")) {
                        isAlta = false;
                    } else {
                        isAlta = true;
                    }

                    // The parent id is written only after the check above, since writing it first
                    // would make every child look like an update.
                    registro.put(campoDeRelacion, idPadre);

                    if (campoFlow != null) {
                        registro.put(campoFlow, idStatusFlowHijo);
                    }

                    // Aqui lo remuevo por que sino queda este valor seteado y
                    // al
                    // proximo registro se le asigna al hijo del proximo
                    // registro
                    // el idPadre que habia en el registro anterior
                    registro.remove("FORMULARIO_ESTADO_HIJO");
                }

                if (DEBUG)
                    Log.d("DKCORE", "VALORES ----> : " + registro);

                // Obtengo las entidades hijas si es que las hay
                Hashtable entidadesHijas = (Hashtable) registro
                        .get("ENTIDADES_HIJAS");

                if (entidadesHijas != null) {
                    registro.remove("ENTIDADES_HIJAS");
                }

                // Every DKImageBO value gets the record's key as its id, so the record must
                // already hold a non-null key here even on insert, or toString throws.
                Enumeration<String> enu = registro.keys();
                while (enu.hasMoreElements()) {
                    String key = enu.nextElement();
                    Object value = registro.get(key);
                    if ((value instanceof DKImageBO)) {
                        ((DKImageBO) value).setId(registro.get(campoClave).toString());
                    }

                }

                // Grabar o actualizar la tabla troncal
                if (isAlta) {
                    // The third argument is false only when status equals STATUS_IDBORRADOR
                    // ignoring case; status must be non-null, and it is passed unchanged to every
                    // child level.
                    exception = (manager.insertRowTabla(entidad, registro, !(status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR))));
                } else {
                    exception = (manager.updateRowTabla(entidad, registro, !(status.equalsIgnoreCase(DKDBConstantes.STATUS_IDBORRADOR))));
                }

                // A non-empty map from the manager stops the whole call at the first failing
                // record. Records saved before it stay saved, while later records, the children
                // and the stale-child cleanup are not processed.
                if (exception != null && exception.size() > 0) {
                    Log.d("DKCORE", "ERRORES ----> : " + exception);
                    
                    if(result.getError()!=null)
                    {
                        // Merges the new errors into a map already present, storing each value as
                        // its string form.
                        Enumeration keyelm = exception.keys();
                        while (keyelm.hasMoreElements()) {
                            String mykey = (String) keyelm.nextElement();
                            result.getError().put(mykey, exception.get(mykey).toString());
                        }
                        return result;
                    }
                    else
                    {
                        result.setError(exception);
                        return result;    
                    }
                }
                
                // Relies on the insert or update leaving the key column filled in registro; a
                // missing key throws NullPointerException here.
                result.setIdRegistro(registro.get(campoClave).toString());
                
                if (entidadesHijas != null) {

                    // //////////////////////////////////////////////////////////////////////////////////
                    // Consecuentemente con esto vamos a guardar las
                    // instancias
                    // de las entidades Hijas que tenga configuradas la
                    // entidad
                    String idRegistroPadre = (String) registro.get(DKDBConstantes.ID);

                    for (Enumeration enumeration = entidadesHijas.keys(); enumeration.hasMoreElements();) {
                        String nombreEntidadHija = (String) enumeration
                                .nextElement();
                        Vector<Hashtable> datosRegistrosEntidadHija = (Vector<Hashtable>) entidadesHijas
                                .get(nombreEntidadHija);

                        // An empty list for a child entity means that no children were submitted,
                        // so eliminarHijos, given an empty vector, deletes every stored row of
                        // that entity linked to this parent.
                        if (datosRegistrosEntidadHija.size() == 0) {

                            Hashtable relacionTemp = getDkRelationManager().findRelacion(entidad, nombreEntidadHija);
                            String campoDeRelacionTemp = (String) relacionTemp.get(DKDBConstantes.TABRELA_REFTABLA2);
                            eliminarHijos(datosRegistrosEntidadHija,nombreEntidadHija, campoDeRelacionTemp,idRegistroPadre);
                        
                        } else {

                            // This entity's flow column and its current value are passed down so
                            // the recursive call can derive the child status as in the branch near
                            // the top.
                            String campoFlowTemp = getDkStructureManager()
                                    .getCampoFlow(entidad);
                            String valorCampoFlowTemp = null;

                            if (campoFlowTemp != null) {
                                valorCampoFlowTemp = (String) registro
                                        .get(campoFlowTemp);
                            }

                            // Recursion depth follows the nesting of "ENTIDADES_HIJAS" maps, and
                            // each level links its records to the id read just above.
                            result = guardarRegistro(datosRegistrosEntidadHija,
                                    entidad, nombreEntidadHija, status, isAlta,
                                    idRegistroPadre, campoFlowTemp,
                                    valorCampoFlowTemp);
                            
                            // On a child failure, an entry keyed by the child entity name is added
                            // to the child's error map and returned, skipping the remaining child
                            // entities and records.
                            if(result.getError() != null)
                            {
                                if(result.getError() != null)
                                {
                                    result.getError().put(nombreEntidadHija, "Error al guardar el registro de la entidad: " + nombreEntidadHija);
                                    return result;
                                }
                                else
                                {
                                    result.setError(new Hashtable());
                                    result.getError().put(nombreEntidadHija, "Error al guardar el registro de la entidad: " + nombreEntidadHija);
                                    return result;
                                }
                            }
                        }
                    }
                    // After all children are saved, the reported id is reset to the parent's ID
                    // value, since the child result replaced the earlier one.
                    result.setIdRegistro(idRegistroPadre);
                }
                
                
            }
            
            // At a child level, stored rows linked to the parent whose key is not among the
            // submitted records are deleted. For example, with keys 1, 2 and 3 stored under parent
            // P and records 1 and 3 submitted, row 2 is removed. The boolean it returns does not
            // change result.
            if (idPadre != null) {
                eliminarHijos(registros, entidad, campoDeRelacion, idPadre);
            }
        } catch (DKDBException ex) {

            Log.d("DKCORE", "ERRORES ----> : " + ex);
            if (result.getError() == null) {
                result.setError(new Hashtable<String, String>());
            }
            result.getError().put(entidad, String.valueOf(ex));

        }

        return result;
    }

    /**
     * Deletes the stored rows of entidad linked to idPadre through campoDeRelacion whose key is
     * absent from registros. It returns true when registros is null or the deletion call
     * completes, and false only when a DKDBException is thrown; errors returned by deleteRowTabla
     * do not affect the result.
     */
    private boolean eliminarHijos(Vector registros, String entidad,
            String campoDeRelacion, String idPadre) {

        boolean result = true;
        if (registros == null)
            return true;

        Vector registrosParaEliminar = new Vector();

        String campoClave = getDkCrudManager().getCampoClaveTabla(entidad);

        try {

            Vector registrosEnDB = getDkCrudManager().findByTable(entidad,
                    campoDeRelacion, idPadre, false);

            // aqui se verifica cuales fueron los registros que fueron borrados
            // y
            // se crea un nuevo vector con los mismos para enviar en el
            // deleteRowTabla.
            for (int i = 0; i < registrosEnDB.size(); i++) {
                // Each stored row is compared against every submitted record, so the work grows
                // with stored rows times submitted records.
                Hashtable registroEnDB = (Hashtable) registrosEnDB.elementAt(i);

                String claveEnDB = (String) registroEnDB.get(campoClave);

                boolean borrar = true;

                for (int j = 0; j < registros.size(); j++) {
                    Hashtable registro = (Hashtable) registros.elementAt(j);
                    String clave = (String) registro.get(campoClave);

                    // A submitted record with a null key never matches, so it cannot protect a
                    // stored row from deletion; claveEnDB itself must be non-null.
                    if (claveEnDB.equals(clave)) {
                        borrar = false;
                        break;
                    }
                }

                if (borrar) {
                    registrosParaEliminar.addElement(registroEnDB);

                    if (DEBUG)
                        Log
                                .d("DKCORE",
                                        "DEBUG ----> se agrego registro-hijo con pk "
                                                + claveEnDB
                                                + " de la entidad " + entidad
                                                + " para ser eliminado.");
                }
            }

            // Called even when nothing was marked, so an empty vector reaches deleteRowTabla.
            getDkCrudManager().deleteRowTabla(entidad, registrosParaEliminar,
                    false);

        } catch (DKDBException e) {
            if (DEBUG)
                Log.d("DKCORE", "ERRORES ----> : " + e);
            result = false;
        }

        return result;
    }

    /**
     * @param nombreEntidad
     * @param pk
     * @return true si el registro se borro sin errores
     */
    public boolean borrarRegistro(String nombreEntidad, String pk) {

        Vector<String> temp = new Vector<String>();
        temp.addElement(pk);

        return borrarRegistro(nombreEntidad, temp);
    }

    /**
     * For each key, the row is fetched, deleted, its images are removed, and then the rows of each
     * "parte" child entity linked to that key are deleted. A failed child deletion turns the
     * result false but processing continues, while a DKDBException stops at the current key and
     * returns false.
     */
    public boolean borrarRegistro(String nombreEntidad, Vector<String> pks) {

        boolean result = true;

        Vector<Hashtable> registrosParaBorrados = new Vector<Hashtable>();

        try {

            for (int k = 0; k < pks.size(); k++) {

                String pk = pks.elementAt(k);

                Vector<Hashtable<String, String>> relaciones = getDkRelationManager()
                        .findRelaciones(nombreEntidad,
                                DKDBConstantes.TABRELA_TIPO_PARTE);
                // VERIFICAR SI LA ENTIDAD TIENE IMAGENES Y BORRARLAS
                Vector<String> relacionesFotos = getDkCrudManager().getCamposFoto(nombreEntidad);

                // The row is read before it is deleted so its photo column values are still
                // available for the image cleanup.
                Vector<Hashtable<String, String>> registroPadre = getDkCrudManager().findByPKey(nombreEntidad, pk);

                Hashtable errores = getDkCrudManager().deleteRowTabla(nombreEntidad, registroPadre, false);
                
                // Images are removed only when deleteRowTabla returned null and the entity has
                // photo fields. Each photo column value is looked up as an image id, and only
                // images that exist are collected for one batch deletion.
                if(errores == null && relacionesFotos != null)
                {
                    DKImageDataManager dkimgdm = new DKImageDataManager();
                    Vector<String> registroFoto = new Vector<String>();
                    String campos, id;
                    DKImageBO img;
                    for (int i = 0; i < relacionesFotos.size(); i++) {
                        campos = relacionesFotos.elementAt(i);
                        // Reads the first row returned for the key; a key with no stored row
                        // leaves nothing at index 0.
                        id = registroPadre.elementAt(0).get(campos);

                        if(id != null && !id.equalsIgnoreCase(""))
                        {
                            img = dkimgdm.getImagenById(nombreEntidad, id, campos);
                            if (img != null)
                                registroFoto.addElement(img.getId());
                        }
                    }
                    if(registroFoto.size()>0)
                        dkimgdm.deleteImagenes(nombreEntidad, registroFoto);
                }

                if (DEBUG)
                    Log
                            .d("DKCORE", "DEBUG ----> se borro el registro con "
                                    + "pk " + pk + " en la entidad "
                                    + nombreEntidad);

                if (relaciones != null) {
                    for (int i = 0; i < relaciones.size(); i++) {
                        Hashtable<String, String> relacion = relaciones
                                .elementAt(i);

                        String entidadHija = relacion
                                .get(DKDBConstantes.TABRELA_TABLA2);
                        String campoDeRelacion = relacion
                                .get(DKDBConstantes.TABRELA_REFTABLA2);

                        // borro recursivamente el registro en la entidad hija
                        result &= eliminarHijos(new Vector(), entidadHija,
                                campoDeRelacion, pk);
                    }
                }
            }

        } catch (DKDBException e) {
            if (DEBUG)
                Log.d("DKCORE", "ERRORES ----> : " + e);
            result = false;

        }

        return result;
    }

    /**
     * Borra los registros de todas las entidades que sean encontradas. Para
     * determinar el criterio de elegibilidad para ser borrado un registro, se
     * evalua que el ESTADO sea ENVIADO y que su fecha no sea posterior a la
     * fecha de sistema menos la cantidad de dias indicados en el parametro
     * diasAntiguedad.
     * 
     * @param diasAntiguedad
     *            es la cantidad de dias que deberia de tener el registro.
     */
    public void depurar(int diasAntiguedad) {

        Vector<Hashtable<String, String>> entidadPadre = getDkRelationManager()
                .getListaTablasPadres();

        DkStructureManager struc_mang = new DkStructureManager();

        String nombreEntidad;
        Vector entidades = getEntidadesParaDepuracion();

        for (int i = 0; i < entidades.size(); i++) {
            Hashtable entidad = (Hashtable) entidades.elementAt(i);
            nombreEntidad = (String) entidad.get(DKDBConstantes.XENTI_NOMBRE);

            Vector pksRegistrosParaDepurar;

            if (struc_mang.getCampoFlow(nombreEntidad) != null) {
                String _campoStatusFlow = struc_mang
                        .getCampoFlow(nombreEntidad);

                pksRegistrosParaDepurar = getPKsRegistroParaDepurarStatusFlow(
                        diasAntiguedad, nombreEntidad, _campoStatusFlow);

            } else {
                pksRegistrosParaDepurar = getPKsRegistroParaDepurar(
                        diasAntiguedad, nombreEntidad);
            }

            if (pksRegistrosParaDepurar != null) {
                borrarRegistro(nombreEntidad, pksRegistrosParaDepurar);
            }

        }

    }

    /**
     * Devuelve las entidades no relacionadas junto con las entidades padres.
     */
    private Vector getEntidadesParaDepuracion() {

        Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();

        result = getDkRelationManager().getListaTablasNoRelacionadas(true);

        Vector<Hashtable<String, String>> entidadesPadres = getDkRelationManager()
                .getListaTablasPadres();

        for (int i = 0; i < entidadesPadres.size(); i++) {
            result.addElement(entidadesPadres.elementAt(i));
        }

        return result;
    }

    /**
     * Scans every row of the entity and keeps the key of those whose STATUS equals
     * STATUS_IDENVIADO ignoring case and whose compararFechas(XFECHA, cutoff) result is -1 or 0. A
     * DKDBException is logged and the keys gathered so far are returned, never null.
     */
    private Vector getPKsRegistroParaDepurar(int diasAntiguedad,
            String nombreEntidad) {

        Vector result = new Vector();

        DKCrudManager crudManager = getDkCrudManager();
        String campoPK = crudManager.getCampoClaveTabla(nombreEntidad);

        String xstatus;
        Vector registros;
        String fecha;
        int comparacionFechas;

        String fechaLimite = BitConverter
                .convertDateToDefaultString(DkDateUtil
                        .sumarDiasFechaDeSistema(diasAntiguedad * (-1)));

        Hashtable reg;
        if (DEBUG) {
            Log.d("DKCORE", "DEBUG ----> nombre Entidad : " + nombreEntidad);
            Log.d("DKCORE", "DEBUG ----> fecha Limite : " + fechaLimite);
        }

        try {

            registros = crudManager.findByTable(nombreEntidad, null, null);

            if (registros != null && registros.size() > 0) {

                for (Enumeration i = registros.elements(); i.hasMoreElements();) {
                    reg = (Hashtable) i.nextElement();

                    // Every row must carry a STATUS value, or equalsIgnoreCase throws.
                    xstatus = (String) reg.get(DKDBConstantes.STATUS);
                    if (xstatus.equalsIgnoreCase(DKDBConstantes.STATUS_IDENVIADO)) {
                        fecha = (String) reg.get(DKDBConstantes.XFECHA);

                        comparacionFechas = DkDateUtil.compararFechas(fecha, fechaLimite);

                        if (comparacionFechas == -1 || comparacionFechas == 0) {
                            result.addElement(reg.get(campoPK));
                            if (DEBUG)
                                Log.d("DKCORE",
                                        "DEBUG ----> pk de registro para depurar"
                                                + reg.get(campoPK));
                        }
                    }

                }

            } else {
                if (DEBUG)
                    Log.d("DKCORE", "DEBUG ----> la entida no tiene registros");
            }

        } catch (DKDBException e) {
            Log.e("DKCORE", "ERRORES ----> : " + e.getMessage());
        }

        return result;
    }

    /**
     * Works like getPKsRegistroParaDepurar, but only for rows whose flow column holds a status
     * marked ENTIDADSTATUS_EXTERNALACTION_HISTORICO. When no such status exists, the table is not
     * read and an empty vector is returned.
     */
    private Vector getPKsRegistroParaDepurarStatusFlow(int diasAntiguedad,
            String nombreEntidad, String campoFlow) {

        Vector result = new Vector();

        DKCrudManager crudManager = getDkCrudManager();
        String campoPK = crudManager.getCampoClaveTabla(nombreEntidad);

        String xstatus;
        Vector registros;
        String fecha;
        int comparacionFechas;

        String fechaLimite = BitConverter
                .convertDateToDefaultString(DkDateUtil
                        .sumarDiasFechaDeSistema(diasAntiguedad * (-1)));

        Hashtable reg;
        if (DEBUG) {
            Log.d("DKCORE", "DEBUG ----> nombre Entidad : " + nombreEntidad);
            Log.d("DKCORE", "DEBUG ----> fecha Limite : " + fechaLimite);
        }

        // Busco los status que sean historicos
        Vector<Hashtable<String, String>> statusFlow = getDkentidadStatusManager()
                .getListaStatus(nombreEntidad);

        List<String> statusHistoricos = new ArrayList<String>();

        // Collects the ids of the historic statuses; every status row must have an external action
        // value, since equals is called on it.
        for (int i = 0; i < statusFlow.size(); i++) {
            Hashtable<String, String> registroStatus = statusFlow.get(i);

            if (registroStatus.get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION)
                    .equals(
                            DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION_HISTORICO)) {
                statusHistoricos.add(registroStatus
                        .get(DKDBConstantes.ENTIDADSTATUS_ID));
            }
        }

        if (statusHistoricos.size() > 0) {

            try {

                registros = crudManager.findByTable(nombreEntidad, null, null);

                if (registros != null && registros.size() > 0) {

                    for (Enumeration i = registros.elements(); i
                            .hasMoreElements();) {
                        reg = (Hashtable) i.nextElement();

                        xstatus = (String) reg.get(DKDBConstantes.STATUS);

                        // A row is tested against each historic status id, and it can match at
                        // most once unless the status list repeats an id.
                        for (int j = 0; j < statusHistoricos.size(); j++) {

                            if (reg.get(campoFlow).equals(
                                    statusHistoricos.get(j))
                                    && xstatus
                                            .equalsIgnoreCase(
                                                    DKDBConstantes.STATUS_IDENVIADO)) {

                                // Primero busco la fecha de transicionar en la
                                // tabla de formulario estado si no la encuentro
                                // la busco en la fecha de transmision

                                fecha = (String) reg
                                        .get("FORMFECHA");
                                // The date comes from FORMFECHA when present and otherwise from
                                // XFECHA; a row with neither is skipped by continuing to the next
                                // status id.
                                if (fecha == null) {
                                    fecha = (String) reg
                                            .get(DKDBConstantes.XFECHA);
                                    if (fecha == null) {
                                        continue;
                                    }
                                }

                                comparacionFechas = DkDateUtil.compararFechas(fecha,
                                        fechaLimite);

                                // The same -1 or 0 comparison result as in the non-flow selector
                                // marks a row as old enough to purge.
                                if (comparacionFechas == -1 || comparacionFechas == 0) {
                                    result.addElement(reg.get(campoPK));
                                    if (DEBUG)
                                        Log
                                                .d(
                                                        "DKCORE",
                                                        "DEBUG ----> pk de registro para depurar"
                                                                + reg
                                                                        .get(campoPK));
                                }
                            }
                        }

                    }

                } else {
                    if (DEBUG)
                        Log.d("DKCORE",
                                "DEBUG ----> la entida no tiene registros");
                }

            } catch (DKDBException e) {
                Log.e("DKCORE", "ERRORES ----> : " + e.getMessage());
            }
        }

        return result;
    }

    /**
     * Creates the manager on first use and returns the same instance to every later call on this
     * object.
     */
    private DKCrudManager getDkCrudManager() {

        if (dkCrudManager == null) {
            dkCrudManager = new DKCrudManager();
        }

        return dkCrudManager;
    }
    
    private DkRelationManager getDkRelationManager()
    {
        if(dkRelationManager == null)
        {
            dkRelationManager = new DkRelationManager();
        }
        
        return dkRelationManager;
    }
    
    /**
     * Protected and lazily created like the others, so subclasses can reach the same shared
     * instance.
     */
    protected DkEntidadStatusManager getDkentidadStatusManager() {
        if (dkEntidadStatusManager == null) {
        	dkEntidadStatusManager = new DkEntidadStatusManager();
        }

        return dkEntidadStatusManager;
    }

    /**
     * Shared by the save path; depurar builds its own DkStructureManager instead of using this
     * one.
     */
    protected DkStructureManager getDkStructureManager() {

        if (dkStructureManager == null) {
            dkStructureManager = new DkStructureManager();
        }
            return dkStructureManager;        
    }
}
