package ar.com.branonix.core.db.sync.syncDocumentos;

import android.util.Log;

import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DKImageDataManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.util.DkDateUtil;
import ar.com.branonix.core.xml.DKLeerXML;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Singleton that queues records whose document fields need syncing, then uploads or downloads
 * those documents over HTTP. Each collaborator is created on first use and then reused.
 */
public class SyncDocumentosManager {
    private String LOG_TAG = "DKCORE-SyncDocumentosManager";

    /**
     * Success code in the server's Resultado; any other code counts as a failed delete or upload.
     */
    private static final String CODIGO_OK = "600";

    private static SyncDocumentosManager instance = null;
    private SyncDocumentosSQL documentosSQL = null;

    private DKCrudRealManager dKCrudRealManager;
    private DkStructureManager dkStructureManager;
    private DkRelationManager dKRelationManager;
    private DKImageDataManager dKImageDataManager;

    private SyncDocumentosManager(){ }

    /**
     * Created on the first call and reused by every later call.
     */
    public static SyncDocumentosManager getInstance(){
        if (instance == null) {
            instance = new SyncDocumentosManager();
        }
        return instance;
    }

    //Verifica si la entidad tiene campos del tipo documento, este metodo se
    //utiliza para evitar costosos accesos a la tabla de registros documentos
    //para entidades que no tienen campos del tipo documentos.
    public boolean entidadUsaDocumentos(String entidad) {
        return getDocSQL().entidadUsaDocumentos(entidad);
    }

    //Graba el ID completo del registro que se sincronizo con todos
    //los documentos que pueda tener.
    //haciaServidor Indica si la grabacion del registro es para ir al servidor (true) o
    //la grabacion es para bajar informacion desde el servidor (false).
    public void guardarDatosParaSync(String entidad, Hashtable registro, boolean haciaServidor) {
        // Null when the entity has no flow field; the row's statusFlow is then left unset.
        String campoStatusFlow = getDKStructureManager().getCampoFlow(entidad);
        String campoClave = getDKCrudRealManager().getCampoClaveTabla(entidad);

        SyncDocumentoValue docDTO = new SyncDocumentoValue();

        docDTO.setId(-1);
        docDTO.setEntidad(entidad);
        // The key and recordguid values are cast to String, so a value of another type throws
        // ClassCastException.
        docDTO.setIdRegistro((String)registro.get(campoClave));
        docDTO.setRecordguid((String)registro.get(DKDBConstantes.RECORDGUID));
        docDTO.setCampoStatus(campoStatusFlow);

        if (campoStatusFlow != null){
            docDTO.setStatusFlow((String)registro.get(campoStatusFlow)); //Podria servir para validar que exista o no el statusFlow
        }

        // Creation time stored as ISO 8601. fechaSync starts empty.
        docDTO.setFechaAlta(DkDateUtil.fromDateToISO8601(new Date(System.currentTimeMillis())));
        docDTO.setFechaSync("");
        docDTO.setHaciaServidor(haciaServidor); //Al venir del WS por defecto esta en false

        // Only rows for records coming down from the server get the parent table reference.
        if (haciaServidor == false) {
            docDTO.setIdPadre(getIDpadre(entidad, registro));
        }

        // The row must be stored before the sender is woken, or the sender could run without
        // seeing it.
        getDocSQL().saveSyncDocumento(docDTO);

        //Una vez almacenado en la tabla sacar de espera al Hilo para que sincronize. Este proceso
        //es global a todo el programa, solo se ejecuta cuando se almacena un registro válido...
        SyncDocumentosSender sender = SyncDocumentosSender.getInstance();
        sender.nuevosDocsParaSincronizar();
    }

    /**
     * Returns true when the record has its own pending row, or when its recordguid has at least
     * one pending child row. Returns false when neither exists or when no recordguid is found for
     * the id.
     */
    public boolean isRegistroSincronizando(long idRegitro, String entidad) { //CASTEAR A STRING?
        boolean sincronizacion = false;

        //Buscar en tabla de documentos.
        SyncDocumentoValue docDTO = getDocSQL().getRegistro(idRegitro, entidad);

        if (docDTO != null){
            return true;
        } else {
            //Ir a la tabla de synctarea para saber si existe la entidad en esa tabla
            //con el ID padre recibido.
            String recordguid = getDKCrudRealManager().getRecordGUID(entidad, Long.toString(idRegitro)); //Revisar si es necesario el cast en este punto.

            //Con el recordguid hacer la busqueda al synctarea. Esto sirve para determinar si existe o no el registro en synctarea
            if (recordguid != null){
                Collection<SyncDocumentoValue> listaDTO = getDocSQL().getRegistroshijos(recordguid);
                if (listaDTO.size() > 0){ //En caso de que por lo menos exista una relacion padre->hijo
                    return true; //encontro un documento que depende del registro idPadre.
                }
            }
        }

        return sincronizacion;
    }

    /**
     * Returns the TABRELA_REFTABLA2 value when the entity is a child table, otherwise null.
     */
    private String getIDpadre(String entidad, Hashtable registro) {
        String retorno = null;
        //Determinar si la entidad actual es documentos hijo de una entidad padre
        Hashtable<String, String> relacion = getDKRelationManager().isTablaHija(entidad);
        if (relacion != null){
            retorno = relacion.get(DKDBConstantes.TABRELA_REFTABLA2);
        }
        return retorno;
    }

    private SyncDocumentosSQL getDocSQL(){
        if (documentosSQL == null) {
            documentosSQL = SyncDocumentosSQL.getInstance();
        }
        return documentosSQL;
    }

    private DkStructureManager getDKStructureManager() { //PARA EL CONTROL DEL FLOW
        if (dkStructureManager == null) {
            dkStructureManager = new DkStructureManager();
        }
        return dkStructureManager;
    }

    private DkRelationManager getDKRelationManager() { //PARA DESCUBRIR LAS RELACIONES PADRE / HIJO
        if (dKRelationManager == null) {
            dKRelationManager = new DkRelationManager();
        }
        return dKRelationManager;
    }

    private DKImageDataManager getDKImageDataManager() { //PARA OBTENER LOS DATOS DEL DOCUMENTO
        if (dKImageDataManager == null) {
            dKImageDataManager = new DKImageDataManager();
        }
        return dKImageDataManager;
    }

    private DKCrudRealManager getDKCrudRealManager() {
        if (dKCrudRealManager == null) {
            dKCrudRealManager = new DKCrudRealManager();
        }
        return dKCrudRealManager;
    }

    /**
     * A pending row is deleted only when every document field succeeded, and for uploads every
     * child's fields as well. Failed rows stay in place and are tried again on the next run.
     */
    public void sincronizarDocumentos() {
        Collection<SyncDocumentoValue> registros = getDocSQL().getAllSyncDocumentos();
        Iterator<SyncDocumentoValue> iter = registros.iterator();
        while (iter.hasNext()) {
            SyncDocumentoValue syncDocumentoValue = iter.next();

            // The recursion works on a collection of ids, so the single root id is wrapped in one.
            Collection<String> tempIDs = new ArrayList<String>();
            tempIDs.add(syncDocumentoValue.getIdRegistro());

            boolean resultado = sincronizarRegistros(syncDocumentoValue.getEntidad(), tempIDs, syncDocumentoValue); //recursivo solo hacia el servidor
            if (resultado) {
                getDocSQL().deleteSyncDocumento(syncDocumentoValue.getId());
            }
        }
    }

    //Proceso recursivo utilizado para enviar / recibir registros documentos desde la BD local al servidor.
    //Es importante consultar por registros en HACIA SERVIDOR que es la tabla DOCUMENTOSSYNC
    //La tabla DOCUMENTOSYSNC almacena el registro PADRE y en este metodo se recorren todos los hijos
    //del registro.
    private boolean sincronizarRegistros(String entidad, Collection<String> ids, SyncDocumentoValue tablaTemporal) {
        boolean sincronizacionOK = true;

        //Consultar por todos los campos de tipo documento de la entidad
        Collection<String> listaCamposTipoDoc = getDocSQL().findListaCamposTipoDocumentos(entidad);

        Iterator<String> iter = ids.iterator();
        while (iter.hasNext()) {
            String idRegistro = iter.next();

            String recordguid = null;
            // Uploads read the current recordguid from the local row. Downloads use the one stored
            // with the pending row.
            if (tablaTemporal.isHaciaServidor()){ //Para obtener el recordguid que hay que enviar al servidor... SOLO HACIA EL SERVIDOR
                recordguid = getDKCrudRealManager().getRecordGUID(entidad, idRegistro);
            } else {
                recordguid = tablaTemporal.getRecordguid();
            }

            Log.d(LOG_TAG, "Sincronizar documentos de entidad / id / haciaServidor: " + entidad + " / " + idRegistro + " / " +  tablaTemporal.isHaciaServidor());

            try {
                Iterator<String> iterator = listaCamposTipoDoc.iterator();
                while(iterator.hasNext()){

                    String campoImagen = iterator.next();

                    if (tablaTemporal.isHaciaServidor()) {
                        // sincronizacionOK is checked first so that once one field fails, no
                        // further documents are sent or fetched.
                        if (sincronizacionOK && enviarDocumento(entidad, campoImagen, idRegistro, recordguid, tablaTemporal)){
                            sincronizacionOK = true;
                        } else {
                            sincronizacionOK = false;
                        }
                    } else {
                        if (sincronizacionOK && recibirDocumento(entidad, campoImagen, idRegistro, recordguid, tablaTemporal)){
                            sincronizacionOK = true;
                        } else {
                            sincronizacionOK = false;
                        }
                    }
                }

                if (tablaTemporal.isHaciaServidor()) { //los hijos solo se recorren hacia el servidor
                    //Para que vaya al servidor y baje los hijos conviene ir a buscarlos a la tabla de relaciones.
                    Vector<Hashtable<String, String>> listaObjetos = getDKRelationManager().findRelaciones(entidad, DKDBConstantes.TABRELA_TIPO_PARTE);
                    if (listaObjetos != null) {
                        for (int i = 0; i < listaObjetos.size(); i++) {
                            Hashtable<String, String> relacion = listaObjetos.elementAt(i);

                            // Child ids are the rows of TABRELA_TABLA2 whose TABRELA_REFTABLA2
                            // column holds this record's id.
                            Collection<String> idHijos = getDocSQL().findIDsRegistrosHijos(relacion.get(DKDBConstantes.TABRELA_TABLA2), relacion.get(DKDBConstantes.TABRELA_REFTABLA2), idRegistro);
                            Log.d(LOG_TAG, "el registro tiene hijos, hacemos el llamdo recursivo");

                            if (sincronizacionOK && sincronizarRegistros(relacion.get(DKDBConstantes.TABRELA_TABLA2), idHijos, tablaTemporal)) {
                                sincronizacionOK = true;
                            } else {
                                sincronizacionOK = false;
                            }
                        }
                    }
                }
            } catch(Exception ex) {
                sincronizacionOK = false;
                Log.e(LOG_TAG, "Algo fallo durante la sincronizacion de documentos. Ignoramos y dejamos seguir.", ex);
            }
        }
        return sincronizacionOK;
    }

    /**
     * Handles one document field on upload. It is skipped when the local status equals the
     * record's flow status. It is deleted on the server when there is no local copy. It is
     * uploaded when the local copy has no date, or when its date sorts after the remote one.
     */
    private boolean enviarDocumento(String entidad, String campoDocumento, String idRegistro, String recordGUID, SyncDocumentoValue tablaTemporal) throws DKDBException {

        boolean sincronizacion = false;
        String fecha = null;

        Log.d(LOG_TAG, "Enviar documento entidad / campoDocumento / idRegistro : " + entidad + " / " + campoDocumento + " / " +  idRegistro);

        //Obtener el documento local desde la Base Local
        DKImageBO documentoLocal = getDKImageDataManager().getImagenById(entidad, idRegistro, campoDocumento, false);
        // A null local status never matches, so such documents go on to the checks below.
        if ((documentoLocal != null) && (documentoLocal.getStatusSync() != null) && (documentoLocal.getStatusSync().equals(tablaTemporal.getStatusFlow()))) { //Para la validacion del flow se utilizan los datos recibidos desde el WB (desde tablaTemporal)
            //NO Sincronizamos porque la imagen ya esta correcta.
            sincronizacion = true;
        } else {
            if (documentoLocal == null) {
                //Borrar documento remoto si es que existe porque localmente ya no existe...
                Log.d(LOG_TAG, "Avisar al servidor que se debe borrar la imagen");
                sincronizacion = enviarAlServidorBORRAR(entidad, recordGUID, campoDocumento);
            } else if ((documentoLocal.getFecha() == null) || (documentoLocal.getFecha().equals(""))) {
                //Si no tiene una fecha -> Enviar al servidor porque es un documento que esta guardado solo en el device (creado por el usuario)
                //y no tiene fecha porque nunca se intento guardar en el servidor.
                Log.d(LOG_TAG, "Enviar el documento al servidor porque no tiene una fecha, por lo cual es un documento nuevo creado en el dispositivo.");
                // Read again into a new DKImageBO with the flag set to true before its source and
                // mime are uploaded.
                documentoLocal = new DKImageBO(true);
                documentoLocal = getDKImageDataManager().getImagenById(entidad, idRegistro, campoDocumento, true, documentoLocal);

                fecha = enviarAlServidorAGREGAR(entidad, recordGUID, campoDocumento, documentoLocal.getSource(), documentoLocal.getMime());
                if (fecha != null) {
                    actualizarDatosDocumentoEnviado(entidad, fecha, documentoLocal, tablaTemporal);
                    sincronizacion = true;
                }
            } else {
                //Controlar local (viejo) contra remoto (nuevo)
                DKImageBO documentoRemoto = recibirDesdeElServidor(entidad, recordGUID, idRegistro, campoDocumento, false);
                Log.d(LOG_TAG, "Controlar que la imagen remota exista y las fechas local / remota : " + documentoLocal.getFecha() + " / " + ((documentoRemoto != null)?documentoRemoto.getFecha() : null));

                // compareTo orders the date strings character by character, so "greater" means
                // "later" only when both dates use the same format. A missing remote copy always
                // triggers an upload.
                if ((documentoRemoto == null) || (documentoLocal.getFecha().compareTo(documentoRemoto.getFecha()) > 0)) {
                    //Enviar el documento al servidor porque
                    //la imagen local es mas reciente que
                    //el documento remoto.
                    documentoLocal = new DKImageBO(true);
                    documentoLocal = getDKImageDataManager().getImagenById(entidad, idRegistro, campoDocumento, true, documentoLocal);

                    Log.d(LOG_TAG, "Enviar el documento al servidor porque la imagen local es mas reciente.");

                    fecha = enviarAlServidorAGREGAR(entidad, recordGUID, campoDocumento, documentoLocal.getSource(), documentoLocal.getMime());
                    if (fecha == null) {
                        return false;
                    }
                    actualizarDatosDocumentoEnviado(entidad, fecha, documentoLocal, tablaTemporal);
                }
                Log.d(LOG_TAG, "Las fechas de los documentos son iguales, no enviamos nada al servidor.");
                sincronizacion = true;
            }
        }

        return sincronizacion;
    }

    /**
     * Stores the server's date on the local copy so the next run compares against it. With a flow
     * field, the status is set to the record's flow status, so the next run stops at the status
     * check. Without one, STATUS_IDENVIADO is used.
     */
    private void actualizarDatosDocumentoEnviado(String entidad, String fecha, DKImageBO documentoLocal, SyncDocumentoValue tablaTemporal) throws DKDBException {
        Log.d(LOG_TAG, "Actualizar los datos del documento almacenado.");
        documentoLocal.setFecha(fecha);

        if (tablaTemporal.getCampoStatus() != null){ //Si tiene FLOW
            documentoLocal.setStatusSync(tablaTemporal.getStatusFlow()); //Utilizar el statusFlow para el documento local y tambien para el remoto porque debe coincidir.
        } else { //Como no tiene FLOW, podria ser cualquier status, pero a modo de control poner IDENVIADO.
            documentoLocal.setStatusSync(DKDBConstantes.STATUS_IDENVIADO);
        }

        getDKImageDataManager().updateImagen(entidad, documentoLocal);
    }

    /**
     * Handles one document field on download. It is skipped when the status matches. The local
     * copy is deleted when the server has none. The remote copy is inserted when there is no local
     * one, and replaces the local one when its date sorts later. When the local date is equal or
     * later, it returns false and the pending row is kept.
     */
    private boolean recibirDocumento(String entidad, String campoDocumento, String idRegistro, String recordGUID, SyncDocumentoValue tablaTemporal) throws DKDBException {

        boolean sincronizacion = false;
        DKImageBO documentoLocal;
        DKImageBO documentoRemoto;

        Log.d(LOG_TAG, "recibir documento entidad / campoDocumento / idRegistro : " + entidad + " / " + campoDocumento + " / " +  idRegistro);

        //Obtener el documento de la base local
        documentoLocal = getDKImageDataManager().getImagenById(entidad, idRegistro, campoDocumento, false);
        //Se chequea el status sync contra el statusflow que viene de la tabla temporal...
        if ((documentoLocal != null) && (documentoLocal.getStatusSync() != null) && (documentoLocal.getStatusSync().equals(tablaTemporal.getStatusFlow()))) {
            sincronizacion = true;
        } else {
            //Preguntar por el documento en el servidor.
            documentoRemoto = recibirDesdeElServidor(entidad, recordGUID, idRegistro, campoDocumento, false);
            if (documentoRemoto == null) {
                //Borrar en local porque tampoco existe en el remoto
                Log.d(LOG_TAG, "El documento remoto no existe, borramos el documento localmente.");
                if (documentoLocal != null) {
                    Vector<String> ids = new Vector<String>();
                    ids.add(documentoLocal.getId());
                    getDKImageDataManager().deleteImagenes(entidad, ids);
                }
                sincronizacion = true; //Se sincronizaron los datos...
            } else {
                //controlar local (viejo) contra remoto (nuevo)
                if (documentoLocal == null) {
                    //el documento local no existe ir al servidor...
                    documentoRemoto = recibirDesdeElServidor(entidad, recordGUID, idRegistro, campoDocumento, true);
                    // Stored under the record's own id so the document is found by that id.
                    documentoRemoto.setId(idRegistro); //Se usa el mismo ID que el registro padre
                    documentoRemoto.setStatusSync(tablaTemporal.getStatusFlow()); //se asume que tiene el mismo status que el registro PADRE
                    getDKImageDataManager().insertImagen(entidad, documentoRemoto);
                    sincronizacion = true;
                } else {
                    Log.d(LOG_TAG, "Controlar fechas local / remota : " + documentoLocal.getFecha() + " / " + documentoRemoto.getFecha());
                    if (documentoLocal.getFecha().compareTo(documentoRemoto.getFecha()) < 0) { //Pedir si es mas nuevo el remoto
                        Log.d(LOG_TAG, "Pedir documento remoto porque es mas reciente que el documento local.");
                        documentoRemoto = recibirDesdeElServidor(entidad, recordGUID, idRegistro, campoDocumento, true);
                        // Keeps the local row's id so the update replaces the existing copy.
                        documentoRemoto.setId(documentoLocal.getId());
                        documentoRemoto.setStatusSync(tablaTemporal.getStatusFlow()); //se asume que tiene el mismo status que el registro PADRE
                        getDKImageDataManager().updateImagen(entidad, documentoRemoto);
                        sincronizacion = true;
                    }
                }
            }
        }

        return sincronizacion;
    }

    //Metodos para peticiones HTTP
    /////////////////////////////////////////////////////////////////////////////////////////
    ///////////// BORRADO ////////////////
    /////////////////////////////////////////////////////////////////////////////////////////
    private boolean enviarAlServidorBORRAR(String entityName, String recordguid, String fieldName) {
        boolean retorno = false;

        try {
            HttpSender sender = HttpSender.getInstance();
            Resultado resultadoHTTP = sender.directDeleteDocument(entityName, recordguid, fieldName);
            String codigoHTTP = resultadoHTTP.getCode();
            retorno = codigoHTTP.equals(CODIGO_OK);
            Log.d(LOG_TAG, "Resultado del borrado de la imagen en el servidor : " + codigoHTTP);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "El documento remoto no pudo ser borrado.", ex);
        }

        return retorno;
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    //////////  CREACION //////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private String enviarAlServidorAGREGAR(String entityName, String recordguid, String fieldName, String contenidoDocumento, String mimeType) {

        String retorno = null;

        try {
            HttpSender sender = HttpSender.getInstance();
            Resultado resultadoHTTP = sender.directAddDocument(entityName, recordguid, fieldName, contenidoDocumento, mimeType);
            Log.d(LOG_TAG, "Resultado del envio de la imagen al servidor : " + resultadoHTTP.getCode());
            String codigoHTTP = resultadoHTTP.getCode();
            if (codigoHTTP.equals(CODIGO_OK)){
                retorno = resultadoHTTP.getLastUpdatedDateDate();
            }
        } catch (Exception ex) {
            Log.d(LOG_TAG, "El documento local no pudo ser guardado en el servidor.", ex);
        }

        return retorno;
    }


    /////////////////////////////////////////////////////////////////////////////////////////
    /////////////// OBTENCION DESDE EL SERVIDOR DE LAS IMAGENES
    /////////////////////////////////////////////////////////////////////////////////////////
    private DKImageBO recibirDesdeElServidor(String entityName, String recordguid, String idRegistro, String fieldName, boolean findSource) throws DKDBException {

        DKImageBO documentoRemoto = null;
        DKLeerXML interpreteXML;

        try {
            HttpSender sender = HttpSender.getInstance();
            Resultado resultadoHTTP = sender.directGetDocument(entityName, recordguid, fieldName, findSource);

            if ((resultadoHTTP != null) && resultadoHTTP.getValor().contains("ExternalField")) {
                Vector error = new Vector();
                interpreteXML = new DKLeerXML();
                Hashtable<String, Object> resultadoXML = interpreteXML.getXML(resultadoHTTP.getValor(), "ExternalField", error);

                Vector datosFotos = (Vector)resultadoXML.get("vector");

                Hashtable<String, String> regisFoto;

                if ((datosFotos != null) && (datosFotos.size() > 0)) {
                    for (int j = 0; j < datosFotos.size(); j++) {
                        regisFoto = (Hashtable<String, String>) datosFotos.elementAt(j);
                        //Forzar el ID de la Foto al ID del Registro porque de alguna manera esto
                        //facilita en gran manera la tarea de ser referenciado por un mismo ID.
                        documentoRemoto = new DKImageBO(true);
                        documentoRemoto.setId(idRegistro);
                        documentoRemoto.setSource(regisFoto.get("DOCCONTENIDO"));
                        documentoRemoto.setMime(regisFoto.get("DOCTIPO"));
                        documentoRemoto.setField(fieldName);
                        documentoRemoto.setAlto(0);
                        documentoRemoto.setAncho(0);
                        documentoRemoto.setFecha(regisFoto.get("FECHAMOD"));
                    }
                }
            }
        } catch(Exception ex) {
            Log.d(LOG_TAG, "El documento remoto no pudo ser obtenido.", ex);
            // A failed request is not a missing document: the caller keeps the local copy.
            throw new DKDBException("El documento remoto no pudo ser obtenido.", ex);
        }

        return documentoRemoto;
    }
}
