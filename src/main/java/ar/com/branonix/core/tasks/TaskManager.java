/*
 * Serves task statistics and per-day task lists from SQLite by building UNION queries over every
 * entity that has both a status-flow field and a FORMTITULO field. getListaEntidades loads that
 * entity metadata once into _listaEntidades. getSelectCantidades and getSelectTareasPorFecha turn
 * the metadata into SQL with bound date parameters, and getCantidadesTareasPorFecha and
 * getTareasPorDia run that SQL on a read-only connection and map the rows to ContadorTasksFecha
 * and Task objects. The entity map and the cached query text are shared singleton state, dropped
 * together by limpiarCache when a local broadcast reports the end of a synchronization.
 * Data-access errors are logged and produce empty or partial results instead of exceptions.
 */
package ar.com.branonix.core.tasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;
import ar.com.branonix.core.tasks.data.ContadorTasksFecha;
import ar.com.branonix.core.tasks.data.Task;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DkDateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class TaskManager {

    /**
     * Single shared instance, created by getInstance; the static initializer below brings it into
     * existence when the class loads.
     */
    private static TaskManager instance;

    public static final String TAREA_ACTION_TAREA_AGREGADA = "TAREA_ACTION_TAREA_AGREGADA";
    public static final String TAREA_ACTION_TAREA_MODIFICADA = "TAREA_ACTION_TAREA_MODIFICADA";
    public static final String TAREA_ACTION_TAREA_BORRADA = "TAREA_ACTION_TAREA_BORRADA";

    public static final String TAREA_ACTION_SUMAR_TOTAL = "TAREA_ACTION_SUMAR_TOTAL";

    /**
     * Monitor that guards SELECT_CANTIDADES_ESTADISTICAS; its text matters only as a lock object.
     */
    private static String SYNC_SELECT_CANTIDADES_ESTADISTICAS = "SYNC_SELECT_CANTIDADES_ESTADISTICAS";
    /**
     * Cached statistics SQL; null means the next getSelectCantidades call rebuilds it from the
     * current entity list.
     */
    private static String SELECT_CANTIDADES_ESTADISTICAS = null;

    /**
     * Monitor that guards SELECT_TAREAS_FECHA, used only as a lock object.
     */
    private static String SYNC_SELECT_TAREAS_FECHA = "SYNC_SELECT_TAREAS_FECHA";
    private static String SELECT_TAREAS_FECHA = null;

    /**
     * Clears every cache when the end-of-synchronization action arrives, so task entities or
     * statuses changed by the sync are read again by the next query.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_SINCRONIZACION_COMPLETA_FIN")) {
                limpiarCache();
            }
        }
    };

    static {
        // Runs once at class load. DkCoreContext must already hold the application context under
        // APP_CONTEXT, and the singleton is created here so that its receiver can be registered
        // with the local broadcast manager.
        Context applicationContext = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
        IntentFilter intent = new IntentFilter("ACTION_SINCRONIZACION_COMPLETA_FIN");
        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(
                getInstance().receiver, intent);
    }

    private TaskManager() {
        // solo para evitar la instanciacion publica.
    }

    /**
     * Returns the single instance, creating it on the first call.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /**
     * Takes the three locks in the same order as getSelectCantidades and getSelectTareasPorFecha,
     * which hold their own monitor and then lock _listaEntidades inside getListaEntidades; keeping
     * this order avoids deadlock. The cached SQL is cleared together with the entity map because
     * both queries are built from that map, so the next call rebuilds everything from fresh
     * metadata.
     */
    public void limpiarCache() {
        // Limpia los objetos almacenados en la cache.
        synchronized (SYNC_SELECT_CANTIDADES_ESTADISTICAS) {
            synchronized (SYNC_SELECT_TAREAS_FECHA) {
                synchronized (_listaEntidades) {
                    _listaEntidades.clear();
                    SELECT_CANTIDADES_ESTADISTICAS = null;
                    SELECT_TAREAS_FECHA = null;
                }
            }
        }
    }

    /**
     * Requires the caller's connection to be inside an open transaction and throws
     * IllegalStateException otherwise. For UPDATE and DELETE on an entity that has a flow field
     * according to DKStructureRealManager, it reads that row's FORMFECHA and status value by its
     * key.
     */
    public void actualizarIndicadores(String entidad, String campoClave,
                                      Hashtable<String, String> valoresActuales, SQLiteDatabase db, TipoOperacion tipoOperacion) {
        if (!db.inTransaction()) {
            throw new IllegalStateException("Se esperaba que la conexion de base de datos tuviera una transaccion abierta.");
        }

        String campoStatusFlow = getDkStructureManager().getCampoFlow(entidad);
        if (campoStatusFlow != null && tipoOperacion != TipoOperacion.INSERT) {
            String valorCampoClave = valoresActuales.get(campoClave);
            Cursor cursor = db.rawQuery(
                    "SELECT FORMFECHA, "
                            + campoStatusFlow + " status"
                            + " FROM " + entidad + " WHERE " + campoClave + " = ?",
                    new String[]{valorCampoClave});
            try {
                if (cursor.getColumnIndex("FORMFECHA") != -1) {
                }
            } finally {
                // The cursor is closed in finally, so it is released even when reading it throws.
                closeCursor(cursor);
            }
        }
    }

    /**
     * Kind of change passed to actualizarIndicadores; INSERT skips the status lookup there.
     */
    private enum TipoOperacion {
        INSERT,
        UPDATE,
        DELETE
    }

    /**
     * The default window runs from 90 days before to 15 days after the system date. In each
     * ISO-8601 string the last six characters, which form the '+hh:mm' offset part, are replaced
     * by '-03:00', so that both bounds compare as text against FORMFECHA values written with that
     * offset.
     */
    public Collection<ContadorTasksFecha> getCantidadesTareasPorFecha() {
        String fechaDesde = DkDateUtil.fromDateToISO8601(DkDateUtil.sumarDiasFechaDeSistema(-90));
        fechaDesde = fechaDesde.substring(0, fechaDesde.length() - 6) + "-03:00";
        String fechaHasta = DkDateUtil.fromDateToISO8601(DkDateUtil.sumarDiasFechaDeSistema(15));
        fechaHasta = fechaHasta.substring(0, fechaHasta.length() - 6) + "-03:00";
        return getCantidadesTareasPorFecha(fechaDesde, fechaHasta);
    }

    /**
     * Returns one counter per calendar day between fechaDesde and fechaHasta, summed over every
     * task entity. The bounds are compared with FORMFECHA as text, so they must use the same
     * ISO-8601 layout as the stored values. Any exception is logged and the counters read so far
     * are returned; this includes a null query when no task entity exists.
     */
    public Collection<ContadorTasksFecha> getCantidadesTareasPorFecha(String fechaDesde, String fechaHasta) {
        Collection<ContadorTasksFecha> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            String query = getSelectCantidades();
            ContadorTasksFecha temp;
            db = getDatabase(true);
            // Parameters are positional: ?1 start, ?2 end, ?3 the current time. The order of this
            // array must match the numbered placeholders in getSelectCantidades.
            cursor = db.rawQuery(query, new String[]{fechaDesde, fechaHasta, DkDateUtil.fromDateToISO8601(new Date())});
            int indexFecha = cursor.getColumnIndex("FORMFECHA");
            int indexPendientes = cursor.getColumnIndex("PENDIENTES");
            int indexVencidos = cursor.getColumnIndex("VENCIDOS");
            int indexCompletados = cursor.getColumnIndex("COMPLETADOS");
            while (cursor.moveToNext()) {
                // Reading stops at the first row with a null date, and rows after it are not
                // returned.
                if (cursor.getString(indexFecha) == null) {
                    break;
                }
                temp = new ContadorTasksFecha();
                // agregamos "T00:00:00" para que use el formato estandard (que es el converter que en este caso corresponde, ya que este solo contiene la fecha, sin hora)
                temp.setDate(BitConverter.convertDefaultStringToDate(cursor.getString(indexFecha) + "T00:00:00").getTime());
                temp.setPendientes(cursor.getInt(indexPendientes));
                temp.setVencidos(cursor.getInt(indexVencidos));
                temp.setCompletados(cursor.getInt(indexCompletados));
                result.add(temp);
            }
        } catch (Exception e) {
            Log.e("DKCORE", "ERROR durante el acceso a los datos: " + e.getMessage(), e);
        } finally {
            // The cursor is closed before the connection is handed back to DBManager.
            if (cursor != null) {
                closeCursor(cursor);
            }
            if (db != null) {
                closeDatabase(db);
            }
        }
        return result;
    }

    /**
     * Returns the cached SQL when it is present; otherwise builds it once under
     * SYNC_SELECT_CANTIDADES_ESTADISTICAS and stores it. If building fails, the error is logged
     * and null is returned without caching, so the next call tries again.
     */
    private String getSelectCantidades() {
        synchronized (SYNC_SELECT_CANTIDADES_ESTADISTICAS) {
            if (SELECT_CANTIDADES_ESTADISTICAS != null) {
                return SELECT_CANTIDADES_ESTADISTICAS;
            }
            // Obtener la lista de entidades de tipo tarea ;
            // Para cada una de las entidades, realizar una consulta que obtenga las cantidades para cada una de las pestañas.
            // El rango de fechas se enlaza como parametros ?1 y ?2 para que la consulta en cache sirva para cualquier rango.
            try {
                // Today's timestamp is bound as parameter ?3 on each call, so the split between
                // PENDIENTES and VENCIDOS follows the moment the query runs.
                Map<String, Entidad> entidades = getListaEntidades();
                Set<String> keyEntidades = entidades.keySet();
                Entidad entidad;
                StringBuilder query = new StringBuilder();
                // Builds one grouped SELECT per task entity, joined with UNION. Only the date
                // bounds are bound as ?1 and ?2, and today as ?3. Table and field names are concatenated because
                // SQL parameters cannot stand for identifiers.
                for (String keyEntidad : keyEntidades) {
                    // Status keys are matched with LIKE on INTERNALKEY. '__\_PE\_%' with backslash
                    // as escape means any two characters, then the literal '_PE_', then anything,
                    // so a key such as 'AB_PE_X' counts as pending; '_CO_' in the same place
                    // counts as completed. LIKE yields 1 or 0, hence the '> 0' test.
                    // substr(FORMFECHA, 0, 11) keeps the first ten characters, which are the date
                    // part.
                    entidad = entidades.get(keyEntidad);
                    query.append("SELECT substr(FORMFECHA, 0, 11) FORMFECHA, ")
                            .append("       IFNULL( SUM( CASE WHEN (ES.INTERNALKEY LIKE '__\\_PE\\_%' escape '\\') > 0 AND FORMFECHA > ?3 THEN 1 ELSE 0 END ), 0) PENDIENTES, ")
                            .append("       IFNULL( SUM( CASE WHEN (ES.INTERNALKEY LIKE '__\\_PE\\_%' escape '\\') > 0 AND FORMFECHA <= ?3 THEN 1 ELSE 0 END ), 0) VENCIDOS, ")
                            .append("       IFNULL( SUM( CASE WHEN (ES.INTERNALKEY LIKE '__\\_CO\\_%' escape '\\') > 0 THEN 1 ELSE 0 END ), 0) COMPLETADOS ")
                            .append("  FROM " + entidad.getEntidad() + " TP INNER JOIN ENTIDADSTATUS ES ON TP." + entidad.getCampoFlow() + " = ES.ID ")
                            .append(" WHERE FORMFECHA BETWEEN ?1 AND ?2 ")
                            .append(" GROUP BY substr(FORMFECHA, 0, 11)")
                            .append(" UNION ");
                }
                // Drops the trailing ' UNION ' left by the loop. With no task entities the builder
                // is empty, lastIndexOf returns -1 and delete throws; the catch logs it and the
                // cache stays null.
                query.delete(query.lastIndexOf("UNION"), query.length());
                // Wraps the per-entity selects in an outer query that adds their counts per date,
                // so a day with tasks in two entities yields one row. ORDER BY 1 sorts by that
                // date text.
                query.insert(0,"SELECT FORMFECHA, SUM(PENDIENTES) PENDIENTES, SUM(VENCIDOS) VENCIDOS, SUM(COMPLETADOS) COMPLETADOS   FROM ( ")
                        .append(") ")
                        .append(" GROUP BY FORMFECHA ")
                        .append(" ORDER BY 1 ");
                Log.d("DKCORE", query.toString());
                SELECT_CANTIDADES_ESTADISTICAS = query.toString();
            } catch (Exception e) {
                Log.e("DKCORE", "ERROR durante el acceso a los datos: " + e.getMessage(), e);
            }
            return SELECT_CANTIDADES_ESTADISTICAS;
        }
    }

    /**
     * Lists the tasks of every task entity whose FORMFECHA falls on the given day. The date is
     * formatted as ISO-8601, cut to its first ten characters (the same date part the query takes
     * from FORMFECHA) and bound as ?1. A null date throws IllegalArgumentException; other errors
     * are logged and the rows read until then are returned.
     */
    public Collection<Task> getTareasPorDia(Date date) {
        Collection<Task> result = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        if (date == null) {
            throw new IllegalArgumentException("El parametro date no puede ser null.");
        }

        try {
            String fecha = DkDateUtil.fromDateToISO8601(date);
            fecha = fecha.substring(0, 10);
            String query = getSelectTareasPorFecha();
            Task temp;
            db = getDatabase(true);
            cursor = db.rawQuery(query, new String[]{fecha});
            int indexEntidad = cursor.getColumnIndex("ENTIDAD");
            int indexId = cursor.getColumnIndex("ID");
            int indexFecha = cursor.getColumnIndex("FORMFECHA");
            int indexPersona = cursor.getColumnIndex("FORMPERSONA");
            int indexTitulo = cursor.getColumnIndex("FORMTITULO");
            int indexDetalle = cursor.getColumnIndex("FORMDETALLE");
            int indexIsCompletado = cursor.getColumnIndex("ISCOMPLETADO");
            int indexCampoFlow = cursor.getColumnIndex("CAMPOFLOWVALOR");
            int indexXStatus = cursor.getColumnIndex("XSTATUS");

            Map<String, Entidad> entidades = getListaEntidades();
            while (cursor.moveToNext()) {
                temp = new Task();
                temp.setEntidad(cursor.getString(indexEntidad));
                // Looks up the entity description in the cached map. If the entity is missing,
                // this throws a NullPointerException, which ends the loop through the catch below.
                temp.setEntidadDetalle(entidades.get(temp.getEntidad()).getEntidadDetalle());
                temp.setId(cursor.getString(indexId));
                temp.setFecha(BitConverter.convertDefaultStringToDate(cursor.getString(indexFecha)).getTime());
                temp.setPersona(cursor.getString(indexPersona));
                temp.setTitulo(cursor.getString(indexTitulo));
                temp.setDetalle(cursor.getString(indexDetalle));
                // ISCOMPLETADO is 1 when the flow field holds the entity's completed status id.
                temp.setCompleto(cursor.getInt(indexIsCompletado) == 1);
                temp.setCampoFlowValor(cursor.getString(indexCampoFlow));
                temp.setxStatus(cursor.getString(indexXStatus));
                result.add(temp);
            }
        } catch (Exception e) {
            Log.e("DKCORE", "ERROR durante el acceso a los datos: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                closeCursor(cursor);
            }
            if (db != null) {
                closeDatabase(db);
            }
        }
        return result;
    }

    /**
     * Returns null for a name that is not among the task entities, and loads the map on first use.
     */
    public Entidad getEntidad(String nombre) {
        return getListaEntidades().get(nombre);
    }

    /**
     * Returns SELECT_TAREAS_FECHA when it is set; otherwise builds the per-day query from the
     * entity list. On failure the error is logged and null is returned.
     */
    private String getSelectTareasPorFecha() {
        String result = null;

        synchronized (SYNC_SELECT_TAREAS_FECHA) {
            if (SELECT_TAREAS_FECHA != null) {
                result = SELECT_TAREAS_FECHA;
            } else {

                // Obtener la lista de entidades de tipo tarea.
                // Para cada una de las entidades, realizar una consulta que obtenga las tareas correspondiente al filtro especificado.
                // La fecha se enlaza como parametro ?1 para que la consulta en cache sirva para cualquier dia.
                try {
                    Map<String, Entidad> entidades = getListaEntidades();
                    Set<String> keyEntidades = entidades.keySet();
                    Entidad entidad;
                    StringBuilder query = new StringBuilder();
                    for (String keyEntidad : keyEntidades) {
                        entidad = entidades.get(keyEntidad);
                        // The key column comes from DKCrudRealManager so that each branch exposes
                        // its row key under the common alias ID. All branches of the UNION must
                        // produce the same columns in the same order.
                        String campoClave = getDKCrudRealManager().getCampoClaveTabla(entidad.getEntidad());

                        query.append("SELECT '" + entidad.getEntidad() + "' ENTIDAD , " +
                                "E." + campoClave + " ID, " +
                                "E.FORMFECHA FORMFECHA, " +
                                "E.FORMPERSONA FORMPERSONA, " +
                                "E.FORMDETALLE FORMDETALLE, " +
                                " E." + entidad.getCampoFlow() + " CAMPOFLOWVALOR, " + "E.XSTATUS XSTATUS, ")
                                .append((entidad.isFormTituloExterno() ? "E2." + entidad.getCampoFormTitulo() : "E.FORMTITULO") + " FORMTITULO, ")
                                .append("  CASE WHEN E." + entidad.getCampoFlow() + " = '" + entidad.getIdEstadoCompletado() + "' THEN 1 ELSE 0 END ISCOMPLETADO ")
                                .append("  FROM " + entidad.getEntidad() + " E ")
                                .append((entidad.isFormTituloExterno() ?
                                        "  INNER JOIN " + entidad.getEntidadFormTitulo() + " E2 ON E.FORMTITULO = E2." + entidad.getCampoIDformTitulo()
                                        : " "))
                                .append(" WHERE substr(E.FORMFECHA, 0, 11) = ?1")
                                .append(" UNION ");
                    }
                    // Removes the final UNION, so that ORDER BY then applies to the whole combined
                    // result.
                    query.delete(query.lastIndexOf("UNION"), query.length());
                    query.append(" ORDER BY FORMFECHA ");
                    Log.d("DKCORE", query.toString());
                    result = query.toString();
                } catch (Exception e) {
                    Log.e("DKCORE", "ERROR durante el acceso a los datos: " + e.getMessage(), e);
                }

                return result;
            }
        }
        return result;
    }

    /**
     * Metadata of one task entity as read by SELECT_ENTIDADES_TAREAS: its table name, description,
     * status-flow field, completed status key and id, how its title is resolved, and its key
     * field. The constructor is private, so instances are made within TaskManager, in
     * getListaEntidades.
     */
    public static class Entidad {
        private String entidad;
        private String entidadDetalle;
        private String campoFlow;
        private String nombreEstadoCompletado;
        private String idEstadoCompletado;
        /**
         * True when FORMTITULO references another table. Then entidadFormTitulo, campoFormTitulo
         * and campoIDformTitulo name that table, its description field and its key field;
         * otherwise all three are null.
         */
        private boolean isFormTituloExterno;
        private String entidadFormTitulo;
        private String campoFormTitulo;
        private String campoIDformTitulo;
        private String campoID;

        private Entidad(String entidad, String entidadDetalle, String campoFlow, String nombreEstadoCompletado,
                        String idEstadoCompletado, boolean isFormTituloExterno, String entidadFormTitulo,
                        String campoFormTitulo, String campoIDformTitulo, String campoID) {
            this.entidad = entidad;
            this.entidadDetalle = entidadDetalle;
            this.campoFlow = campoFlow;
            this.nombreEstadoCompletado = nombreEstadoCompletado;
            this.idEstadoCompletado = idEstadoCompletado;
            this.isFormTituloExterno = isFormTituloExterno;
            this.entidadFormTitulo = entidadFormTitulo;
            this.campoFormTitulo = campoFormTitulo;
            this.campoIDformTitulo = campoIDformTitulo;
            this.campoID = campoID;
        }

        public String getCampoID() {
            return campoID;
        }

        public void setCampoID(String campoID) {
            this.campoID = campoID;
        }

        public String getEntidadDetalle() {
            return entidadDetalle;
        }

        public void setEntidadDetalle(String entidadDetalle) {
            this.entidadDetalle = entidadDetalle;
        }

        public String getEntidad() {
            return entidad;
        }

        public void setEntidad(String entidad) {
            this.entidad = entidad;
        }

        public String getCampoFlow() {
            return campoFlow;
        }

        public void setCampoFlow(String campoFlow) {
            this.campoFlow = campoFlow;
        }

        public String getNombreEstadoCompletado() {
            return nombreEstadoCompletado;
        }

        public void setNombreEstadoCompletado(String nombreEstadoCompletado) {
            this.nombreEstadoCompletado = nombreEstadoCompletado;
        }

        public String getIdEstadoCompletado() {
            return idEstadoCompletado;
        }

        public void setIdEstadoCompletado(String idEstadoCompletado) {
            this.idEstadoCompletado = idEstadoCompletado;
        }

        public String getEntidadFormTitulo() {
            return entidadFormTitulo;
        }

        public void setEntidadFormTitulo(String entidadFormTitulo) {
            this.entidadFormTitulo = entidadFormTitulo;
        }

        public String getCampoFormTitulo() {
            return campoFormTitulo;
        }

        public void setCampoFormTitulo(String campoFormTitulo) {
            this.campoFormTitulo = campoFormTitulo;
        }

        public boolean isFormTituloExterno() {
            return isFormTituloExterno;
        }

        public void setFormTituloExterno(boolean formTituloExterno) {
            isFormTituloExterno = formTituloExterno;
        }

        public String getCampoIDformTitulo() {
            return campoIDformTitulo;
        }

        public void setCampoIDformTitulo(String campoIDformTitulo) {
            this.campoIDformTitulo = campoIDformTitulo;
        }
    }

    /**
     * Task entities keyed by table name, filled by getListaEntidades and emptied by limpiarCache.
     * The map also serves as the lock for this cache.
     */
    private Map<String, Entidad> _listaEntidades = new HashMap<>();

    /**
     * Returns one row per task entity and completed status. The HAVING COUNT(1) = 2 filter keeps
     * entities with exactly two ESTRUCTURA rows that are either the status-flow field or
     * FORMTITULO, and only statuses whose INTERNALKEY matches '___CO%' are joined. When FORMTITULO
     * has type T, the two subqueries return 'NOMBRE|NOMINT' for the referenced table's description
     * field and key field; otherwise they are null. CAMPO_ID is the entity's own key field.
     */
    private static final String SELECT_ENTIDADES_TAREAS =
            "SELECT E.XENTIDAD, XE.DESCRIP, E.NOMINT, ES.INTERNALKEY, ES.ID,  " +
                    "/* Si el campo FORMTITULO es de tipo T, entonces resolvemos la referencia de clave foranea,    para poder determinar de cual ENTIDAD-CAMPO se debe tomar el valor a mostrar. */" +
                    "\t\t\t\t\t(SELECT E1.NOMBRE || '|' || E1.NOMINT    \t\t\t\t   FROM ESTRUCTURA E1   \t\t\t\t\t  WHERE E1.XENTIDAD = \t\t           \t\t\t\t\t(SELECT E2.TABREL                      \t\t\t\t   FROM ESTRUCTURA E2                     \t\t\t\t  WHERE E2.NOMBRE = E.XENTIDAD                       \t\t\t\t\tAND E2.NOMINT = 'FORMTITULO'                       \t\t\t\t\tAND E2.TIPODATO = 'T')                       \tAND E1.ISDESC = 'true') CAMPOFORMTITULO,  " +
                    "/* Si el campo FORMTITULO es de tipo T, entonces resolvemos la referencia de clave foranea,    para poder determinar cual es el campo de tipo clave primaria de la tabla externa. */" +
                    "\t\t\t\t\t(SELECT E1.NOMBRE || '|' || E1.NOMINT    \t\t\t\t   FROM ESTRUCTURA E1   \t\t\t\t\t  WHERE E1.XENTIDAD = \t\t           \t\t\t\t\t(SELECT E2.TABREL                      \t\t\t\t   FROM ESTRUCTURA E2                     \t\t\t\t  WHERE E2.NOMBRE = E.XENTIDAD                       \t\t\t\t\tAND E2.NOMINT = 'FORMTITULO'                       \t\t\t\t\tAND E2.TIPODATO = 'T')                       \tAND E1.CLAVE = 'true') CAMPOFORMTITULO_ID,  " +
                    "/* Determinar cual es el campo de tipo clave-primaria de la Entidad */" +
                    "\t\t\t\t\t(SELECT E1.NOMINT    \t\t\t\t   FROM ESTRUCTURA E1   \t\t\t\t\t  WHERE E1.XENTIDAD = E.XENTIDAD                       \tAND E1.CLAVE = 'true') CAMPO_ID" +
                    "   FROM ESTRUCTURA E" +
                    "        INNER JOIN ENTIDADSTATUS ES ON E.XENTIDAD = ES.NAME" +
                    "        INNER JOIN XENTI XE ON XE.NOMBRE = E.XENTIDAD" +
                    "  WHERE E.ISSTATUSFLOW = 'true' /* Obtener el registro del campo de tipo statusFlow */" +
                    "   AND E.XENTIDAD IN (" +
                    "                     SELECT XENTIDAD" +
                    "                       FROM ESTRUCTURA" +
                    "                      WHERE ISSTATUSFLOW = 'true' /* Considerar al registro del campo de tipo statusFlow*/" +
                    "                        OR NOMINT = 'FORMTITULO' /* Considerar al registro del campo con nombre formTitulo */" +
                    "                     GROUP BY XENTIDAD" +
                    "                     HAVING COUNT(1) = 2 /* Controlar que la entidad tiene un campo de tipo statusFlow y un campo con nombre formTitulo */" +
                    "                   )" +
                    "\tAND ES.INTERNALKEY like '___CO%' /* Solo considerar los statusFlow que representan estado COMPLETADO */";

    /**
     * Loads the task entities once and then returns the same map object. A non-empty map counts as
     * loaded, so if the query finds no rows it runs again on every call. Errors are logged, and
     * any rows added before the failure are kept.
     */
    public Map<String, Entidad> getListaEntidades() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        synchronized (_listaEntidades) {
            if (_listaEntidades.size() > 0) {
                return _listaEntidades;
            }

            try {
                db = getDatabase(true);
                cursor = db.rawQuery(SELECT_ENTIDADES_TAREAS, null);
                int indiceEntidad = cursor.getColumnIndex("XENTIDAD");
                int indiceDescrip = cursor.getColumnIndex("DESCRIP");
                int indiceFlow = cursor.getColumnIndex("NOMINT");
                int indiceEstadoCompletado = cursor.getColumnIndex("INTERNALKEY");
                int indiceEstadoCompletadoID = cursor.getColumnIndex("ID");
                int indiceCampoFormTitulo = cursor.getColumnIndex("CAMPOFORMTITULO");
                int indiceCampoIDFormTitulo = cursor.getColumnIndex("CAMPOFORMTITULO_ID");
                int indiceCampoID = cursor.getColumnIndex("CAMPO_ID");

                boolean isFormTituloExterno;
                String[] datosTitulo;
                String campoIDTitulo;
                while (cursor.moveToNext()) {
                    isFormTituloExterno = false;
                    datosTitulo = null;
                    campoIDTitulo = null;
                    if (cursor.getString(indiceCampoFormTitulo) != null) {
                        isFormTituloExterno = true;
                        // The pipe-separated value splits into two parts; for 'T1|DESC' the table
                        // is 'T1' and the title field is 'DESC'. Only the field part of
                        // CAMPOFORMTITULO_ID is kept.
                        datosTitulo = cursor.getString(indiceCampoFormTitulo).split("\\|");
                        campoIDTitulo = cursor.getString(indiceCampoIDFormTitulo).split("\\|")[1];
                    }
                    // Rows are keyed by entity name, so when an entity has several completed
                    // statuses, the last row read replaces the earlier ones.
                    _listaEntidades.put(
                            cursor.getString(indiceEntidad),
                            new Entidad(cursor.getString(indiceEntidad),
                                    cursor.getString(indiceDescrip),
                                    cursor.getString(indiceFlow),
                                    cursor.getString(indiceEstadoCompletado),
                                    cursor.getString(indiceEstadoCompletadoID),
                                    isFormTituloExterno,
                                    isFormTituloExterno ? datosTitulo[0] : null,
                                    isFormTituloExterno ? datosTitulo[1] : null,
                                    campoIDTitulo,
                                    cursor.getString(indiceCampoID)
                ));
                }
            } catch (Exception e) {
                Log.e("DKCORE", "ERROR durante el acceso a los datos: " + e.getMessage(), e);
            } finally {
                if (cursor != null) {
                    closeCursor(cursor);
                }
                if (db != null) {
                    closeDatabase(db);
                }
            }
        }
        return _listaEntidades;
    }

    private DKStructureRealManager structureManager;

    /**
     * Created on first use and reused afterwards.
     */
    private DKStructureRealManager getDkStructureManager() {
        if (structureManager == null) {
            structureManager = new DKStructureRealManager();
        }
        return structureManager;
    }

    private DBManager _dbManager;

    private Collection<Task> tareas;
    private Collection<ContadorTasksFecha> contadorTasksFechas;

    private DBManager getDBManager() {
        if (_dbManager == null) {
            _dbManager = DBManager.getInstance();
        }
        return _dbManager;
    }

    /**
     * true opens DBManager's read-only connection and false its writable one. Every query in this
     * class asks for read-only, and each connection it obtains is handed back through
     * closeDatabase.
     */
    private SQLiteDatabase getDatabase(boolean isread) throws DKDBException {
        SQLiteDatabase dataBaseReadOnly;
        if (isread) {
            Log.i("DKCORE","DatosSQL.getDatabase(boolean isread)"+isread);
            dataBaseReadOnly = DBManager.getInstance().getDataBaseReadOnly();
        } else {
            dataBaseReadOnly =DBManager.getInstance().getDataBase();
        }
        return dataBaseReadOnly;
    }

    private SQLiteDatabase getDatabaseReadOnly() throws DKDBException {
        return DBManager.getInstance().getDataBaseReadOnly();
    }

    private void closeDatabase(SQLiteDatabase database) {
        DBManager.getInstance().closeDataBase(database);
    }

    /**
     * A SQLiteException while closing is logged and swallowed, so cleanup in finally blocks never
     * replaces the method's result with an exception.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (SQLiteException e) {
                Log.e("DKCORE","ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    private DKCrudRealManager dKCrudRealManager;

    /**
     * Supplies the key column of each entity table to getSelectTareasPorFecha; it is created on
     * first use.
     */
    private DKCrudRealManager getDKCrudRealManager() {
        if (dKCrudRealManager == null) {
            dKCrudRealManager = new DKCrudRealManager();
        }
        return dKCrudRealManager;
    }
}
