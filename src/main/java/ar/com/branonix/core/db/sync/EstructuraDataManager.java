/*
 * Brings the local database's table structures and contents in line with the server.
 * actualizarTablas asks the web service for the list of tables to synchronize and parses the XML
 * into one Hashtable per table. It then makes three passes over that list in a fixed order:
 * structure updates through EntityDataManager, indexes on the foreign key columns of "parte"
 * relations, and data downloads through DatosEntityDataManager. The last sync date is stored, and
 * catalog and push notifications are fired, only when the data pass reports success. Error
 * messages collect in the Vector held by Parametros, which is appended to and returned rather than
 * thrown.
 */
package ar.com.branonix.core.db.sync;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;
import android.util.Log;

import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.ErrorKey;
import ar.com.branonix.core.db.sync.data.Parametros;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.push.PushManager;
import ar.com.branonix.core.servicio.Servicio;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.xml.DKLeerXML;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class EstructuraDataManager {
    private static boolean DEBUG = false;

    /**
     * Upper-cased so they match the keys of the parsed table entries, for example "ENTITYNAME" and
     * "SYNCSTRUCTURE".
     */
    public static String ENTITY_NAME = "EntityName".toUpperCase();
    public static String SYNC_STRUCTURE = "SyncStructure".toUpperCase();
    public static String SYNC_DATA = "SyncData".toUpperCase();
    public static String SERVERTOMOBILE = "SERVERTOMOBILE";
    public static String SERVERTOMOBILENEW = "SERVERTOMOBILENEW";


    /**
     * @param params parametros de la sincronizacion
     * @return mensajes de error de la sincronizacion
     */
    public Vector<String> actualizarTablas(Parametros params) {

        // Starts from the Parametros error vector, so messages from this run are added to any it
        // already holds, and that same vector is what gets returned.
        Vector<String> msj_sincr = params.getError();

        try {
            // Recibo la lista de tablas que necesitan ser sincronizadas
            Resultado resultado = HttpSender.getInstance().directGetSyncronizationTablesList(params.getUserToken(),
                    params.getFecha(),true);

            String xmlResponse = resultado.getValor();
            Log.d("DKCORE", "respuesta directGetSyncronizationTablesList ->" + xmlResponse);

            // Parseo la respuesta del xml
            Hashtable parse = parserXmlListaASyn(xmlResponse, params.getError());
            // Under "vector" there is one entry per table, keyed by upper-case field names. If the
            // key is missing, for example after an IOException in the parser, every later step is
            // skipped.
            Vector<Hashtable<String, String>> tablasASyn = (Vector<Hashtable<String, String>>) parse.get("vector");
            // parserXmlListaASyn always stores the vector it was given under "error", so this is
            // still the params error vector.
            msj_sincr = (Vector<String>) parse.get("error");

            // The index pass comes after the structure pass because CREATE INDEX needs the table
            // to exist, and the structure pass is what creates or alters the tables.
            if (tablasASyn != null) {

                // 1ro obtengo las estructuras de tablas y actualizo los catalogos afectados
                msj_sincr = actualizarEntidadByName(tablasASyn, params);

                // crear indice para las FK
                crearIndiceForeignKeyEntidades();

                // 2do obtengo los datos de las tablas
                boolean temp = actualizarDatosByName(tablasASyn, params);
                // temp is true only when at least one AMBOS table downloaded its data
                // successfully. Otherwise the sync date is not saved and no notification is sent.
                if (temp) {
                    // actualizo el campo de fecha ultima sincronizacion
                    String fechasincr = resultado.getLastUpdatedDateDate();
                    DateSynManager datesync = new DateSynManager();
                    // If the server sends no date, or an empty one, the current time is used,
                    // formatted by BitConverter.
                    if (fechasincr == null || ((fechasincr != null) && (fechasincr.equalsIgnoreCase("")))) {
                        fechasincr = BitConverter.convertDateToDefaultString(new Date());
                    }
                    // A non-empty return value is an error message. It is recorded, but it does
                    // not stop the notifications.
                    String str = datesync.guardarFechaSyncEnDB(fechasincr);
                    if (str != null && !str.equalsIgnoreCase((""))) {
                        msj_sincr.addElement(str);
                    }
                    // 2 Dispara el evento de cambio de catalogos
                    Servicio.dispararNotificacion();
                    //2.1. Dispara el evento de actualizacion de datos que no sean catalogo
                    PushManager.getInstance().callbackMensajePush("syncsimple_");
                }
            }
        } catch (RemoteException ex) {
            // Reached when the web service call or the structure pass throws RemoteException. The
            // message is appended and the vector is still returned.
            Log.e("DKCORE", "######## excepcion llamando al WS directGetSyncronizationTablesList ");
            ex.printStackTrace();
            msj_sincr.addElement("actualizarTablas  - Fallo la sincronizacion;  " + ex.getMessage());
        } catch (Exception ex) {
            // Any other failure ends up here, including DKDBException from index creation and
            // exceptions from the data pass. Steps that already finished are not undone.
            Log.e("DKCORE", "#### excepcion procesando el xml del llamdo al WS directGetSyncronizationTablesList ");
            msj_sincr.addElement("actualizarTablas -  Fallo la sincronizacion : " + ex.getMessage());
        }

        return msj_sincr;
    }


    /**
     * Parses the response with DKLeerXML using "List" as the element name. If parsing throws
     * IOException, the method returns an empty table that holds only the "error" key.
     */
    private Hashtable parserXmlListaASyn(String xmlResponse, Vector<String> error) {
        Hashtable parse = new Hashtable();
        try {
            parse = (new DKLeerXML()).getXML(xmlResponse, "List", error);
        } catch (IOException ex) {
            ex.printStackTrace();
            error.addElement("parserXmlListaASyn - " + ex.getMessage());
        }
        // Overwrites any "error" entry the parser returned, so the caller always gets back the
        // vector it passed in.
        parse.put("error", error);
        return parse;
    }


    /**
     * Updates the structure of each table marked SYNCSTRUCTURE "true". It also fills in
     * SERVERTOMOBILENEW on every entry, changing the shared Hashtables in place before
     * actualizarDatosByName reads them.
     */
    private Vector<String> actualizarEntidadByName(Vector<Hashtable<String, String>> listaTablas, Parametros params)
            throws RemoteException {

        params.getFecha();
        String userToken = params.getUserToken();
        // This can be null. A new vector is created on the first error, and in that case the one
        // returned is not the params vector.
        Vector<String> error = params.getError();

        boolean syncEstructura = false;

        for (int i = 0; i < listaTablas.size(); i++) {
            Hashtable<String, String> tabla = listaTablas.elementAt(i);
            String SyncStructure = tabla.get(SYNC_STRUCTURE);
            String serverToMobile = tabla.get(SERVERTOMOBILE);
            String serverToMobileNew = tabla.get(SERVERTOMOBILENEW);

            // Aquí se controla si es para SyncData o SyncStructure
            if ((serverToMobileNew != null) && ((serverToMobileNew.equals("3")))) {
                SyncStructure = "false";
            }

            // Si no existe el registro por compatibilidad con versiones anteriores
            if ((serverToMobileNew == null) || (serverToMobileNew.equals(""))) {
                String s = ((serverToMobile.toUpperCase().equals("TRUE")) ? DKDBConstantes.XENTI_SERVERTOMOBILENEW_SI : DKDBConstantes.XENTI_SERVERTOMOBILENEW_NO);
                tabla.put(SERVERTOMOBILENEW, s);
            }


            // The comparison is case-sensitive, so "True" or "TRUE" skips the structure update.
            if (SyncStructure.equals("true")) {
                syncEstructura = true;
                // actualiza la entidad con la estructura de la tabla
                EntityDataManager entdatman = new EntityDataManager();
                // The code treats a true return as a failed update.
                boolean errorupdate = entdatman.actualizarEntidadPorEstructura(userToken, tabla);

                if (errorupdate) {
                    if (error == null)
                        error = new Vector<String>();
                    error.add("Error al actualizar Entidad " + tabla.get(ENTITY_NAME) + " ver Log");
                } else {
                    /*** 4to Actualizo la fecha de ultima sincronizacion de la estructura de entidades ***/
                    String fechasincr = params.getFecha_sincro();
                    new DateSynManager();

                    // Same fallback as for the data date: a missing or empty structure date
                    // becomes the current time.
                    if (fechasincr == null || ((fechasincr != null) && (fechasincr.equalsIgnoreCase("")))) {
                        fechasincr = BitConverter.convertDateToDefaultString(new Date());
                    }

                    // The date is saved after every table that updates successfully, so when there
                    // are several, the last save is the one that remains.
                    String str = (new DateSynManager()).guardarFechaSyncStructureEnDB(fechasincr);
                    if (str != null && !str.equalsIgnoreCase((""))) {
                        if (error == null) error = new Vector<String>();
                        error.addElement(str);
                    }

                }
            }
        }

        // Relations are rebuilt once, after the loop, whenever any table asked for a structure
        // sync, even if its update failed.
        if (syncEstructura) {
            (new EntityDataManager()).actualizarRelaciones();
        }

        return error;
    }


    /**
     * Downloads rows for each table whose SERVERTOMOBILENEW is SI or AMBOS and whose SYNCDATA is
     * "true". Only AMBOS successes set the result: an SI table that succeeds plus an AMBOS table
     * that fails gives false.
     */
    private boolean actualizarDatosByName(Vector<Hashtable<String, String>> listaTablas, Parametros params)
            throws Exception {

        boolean result = false;

        for (int i = 0; i < listaTablas.size(); i++) {
            Hashtable<String, String> tabla = listaTablas.elementAt(i);
            String EntityName = tabla.get(ENTITY_NAME);
            String SyncData = tabla.get(SYNC_DATA);
            String serverToMobile = tabla.get(DKDBConstantes.XENTI_SERVERTOMOBILENEW);


            //nuevo para catalogos
            // AMBOS o SI para atualizar los datos
            if (serverToMobile.equalsIgnoreCase(DKDBConstantes.XENTI_SERVERTOMOBILENEW_SI) ||
                    serverToMobile.equalsIgnoreCase(DKDBConstantes.XENTI_SERVERTOMOBILENEW_AMBOS)) {

                Log.d("DKCORE", "Entidad solicitada: " + EntityName);
                // Si esta marcado para sincronizar
                if (SyncData.equals("true")) {
                    // Parametros is shared, so the entity name is set here for each table before
                    // the download reads it.
                    params.setEntityName(EntityName);
                    boolean temp = new DatosEntityDataManager().actualizarDatosPorTablaEntidad(params);
                    if (serverToMobile.equalsIgnoreCase(DKDBConstantes.XENTI_SERVERTOMOBILENEW_AMBOS) && temp) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }


    /**
     * For each relation of type TABRELA_TIPO_PARTE, indexes the TABRELA_REFTABLA2 column of
     * TABRELA_TABLA2. The first failure propagates and ends the loop.
     */
    private void crearIndiceForeignKeyEntidades() throws DKDBException {
        DkRelationManager drmanager = new DkRelationManager();
        String tablename = null;
        String campo = null;

        Vector<Hashtable<String, String>> relaciones = drmanager.findRelacionesByTipo(DKDBConstantes.TABRELA_TIPO_PARTE);

        if (relaciones != null) {
            for (int i = 0; i < relaciones.size(); i++) {
                Hashtable<String, String> relacion = relaciones.elementAt(i);
                tablename = relacion.get(DKDBConstantes.TABRELA_TABLA2);
                campo = relacion.get(DKDBConstantes.TABRELA_REFTABLA2);
                crearIndiceForeignKey(tablename, campo);
            }
        }
    }


    private void crearIndiceForeignKey(String tablename, String campo) throws DKDBException {
        SQLiteDatabase db = null;
        try {
            db = getDatabase();
            // For example, table PEDIDO with column IDCLIENTE gives "ix_PEDIDO_IDCLIENTE ON PEDIDO
            // (IDCLIENTE)". IF NOT EXISTS means repeated syncs do not fail on indexes that already
            // exist.
            String sql = " CREATE INDEX IF NOT EXISTS  ix_" + tablename + "_" + campo + " ON " + tablename + " (" + campo + ")";
            db = getDatabase();
            db.execSQL(sql);
        } catch (DKDBException e) {
            Log.e("DKCORE", e.getMessage());
            throw e;
        } catch (SQLException e) {
            Log.e("DKCORE", "ERROR : Exception de tipo " + e.getClass().getName() + " al intentar crear un indice : " + e.getMessage());
            // SQLite errors are wrapped as DB_INDEX. closeDatabase in finally runs on every path,
            // even when db is still null.
            throw new DKDBException(ErrorKey.DB_INDEX, e);
        } finally {
            closeDatabase(db);
        }
    }


    /**
     * Obtiene la base de datos
     *
     * @return SQLDataBase
     */
    private SQLiteDatabase getDatabase() throws DKDBException {
        // Every index creation gets its own database handle from DBManager and gives it back in
        // closeDatabase.
        return (DBManager.getInstance().getDataBase());
    }

    /**
     * Cierra la base de datos
     *
     * @param db SQLdatabase
     */
    private void closeDatabase(SQLiteDatabase db) {
        DBManager.getInstance().closeDataBase(db);
    }


}
