/*
 * Keeps the local notification store, the server and in-app listeners in step. Public methods read
 * and change notifications and categories through the shared NotificacionesDataManager, and keep
 * each category's unread counter matched to the read flags of its notifications. Changes are
 * announced as local broadcasts that carry the affected notification and category. Package-private
 * methods carry the server exchange: pulling notifications one at a time from a saved sync date,
 * pushing pending survey answers and subscription changes, and pulling category updates. A single
 * lazily built instance holds the app context read from DkCoreContext, so that value must be
 * registered before the first getInstancia call.
 */
package ar.com.branonix.core.notificaciones;

import android.content.Context;
import android.content.Intent;
import android.os.CancellationSignal;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.auth.BB_AuthenticationHandler;
import ar.com.branonix.core.controlacceso.SessionManager;
import ar.com.branonix.core.controlacceso.Usuario;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.sync.DateSynManager;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.http.Resultado;
import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.data.Encuesta;
import ar.com.branonix.core.notificaciones.data.Notificacion;
import ar.com.branonix.core.servicio.Servicio;
import ar.com.branonix.core.util.BitConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class NotificacionesManager {

    /**
     * Intent actions sent through tirarIntent. Receivers read the affected objects from
     * EXTRA_NOTIFICACION and EXTRA_CATEGORIA, and either extra is null for actions that have no
     * such object.
     */
    public static final String ACTION_NOTIFICACION_NUEVA = "ACTION_NOTIFICACION_NUEVA";
    public static final String ACTION_NOTIFICACION_BORRAR = "ACTION_NOTIFICACION_BORRAR";
    public static final String ACTION_NOTIFICACION_ESTADO_LEIDA = "ACTION_NOTIFICACION_ESTADO_LEIDA";
    public static final String ACTION_NOTIFICACION_ESTADO_FAVORITA = "ACTION_NOTIFICACION_ESTADO_FAVORITA";
    public static final String ACTION_ENCUESTA_RESPONDIDA = "ACTION_ENCUESTA_RESPONDIDA";
    public static final String ACTION_CATEGORIA_NUEVA = "ACTION_CATEGORIA_NUEVA";
    public static final String ACTION_CATEGORIA_MODIFICADA = "ACTION_CATEGORIA_MODIFICADA";
    public static final String ACTION_CATEGORIA_SUSCRIPCION = "ACTION_CATEGORIA_SUSCRIPCION";

    /**
     * These two actions bracket a server pull and always carry both extras as null.
     */
    public static final String ACTION_INICIO_SYNC_NOTIFICACION = "ACTION_INICIO_SYNC_NOTIFICACION";
    public static final String ACTION_FIN_SYNC_NOTIFICACION = "ACTION_FIN_SYNC_NOTIFICACION";

    public static final String EXTRA_NOTIFICACION = "EXTRA_NOTIFICACION";
    public static final String EXTRA_CATEGORIA = "EXTRA_CATEGORIA";

    private Context mContext;

    private NotificacionesDataManager notificacionDataManager = null;

    /**
     * Process-wide instance, built on the first getInstancia call.
     */
    private static NotificacionesManager instancia = null;

    /**
     * Reads the application Context stored under APP_CONTEXT, which tirarIntent needs for
     * LocalBroadcastManager. It then loads the data manager and makes sure the NOTIFICACIONES
     * image folder exists. A failed mkdirs is only logged, so construction still succeeds without
     * the folder.
     */
    private NotificacionesManager() {

        mContext = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");

        String carpetaAlmacenamientoImagenes = DkCoreConstants.getCarpetaAlmacenamientoImagenes();
        getNotificacionDataManager();

        // The name is appended with no separator, so the folder lands inside the base folder only
        // when that base string ends with one.
        String s = carpetaAlmacenamientoImagenes + "NOTIFICACIONES";
        File file = new File(s);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("DKCORE", "No se pudo crear la carpeta para el almacenamiento de las imagenes de las notificaciones. path : " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Builds the instance on the first call, which runs the context lookup and folder setup once.
     * Later calls return the same object.
     */
    public static NotificacionesManager getInstancia() {
        if (instancia == null) {
            instancia = new NotificacionesManager();
        }

        return instancia;
    }

    public void dispararSincronizacionNotificaciones() {
        NotificacionesSync.getInstance().sincronizarDatos();
    }

    /**
     * Creates the notifications table and the categories table, in that order. A DKDBException
     * from the first call stops the second.
     */
    public void crearTablas() throws DKDBException {
        getNotificacionDataManager().createTablaNotificaciones();
        getNotificacionDataManager().createTablaNotificacionesCategorias();
    }

    public void dropTablas() throws DKDBException {
        getNotificacionDataManager().dropTablaNotificaciones();
        getNotificacionDataManager().dropTablaNotificacionesCategorias();
    }

    /**
     * Pure delegation. agregarNotificacion and modificarEstadoLeida pass true for the light flag
     * when they only need existence or the read flag.
     */
    public Notificacion getNotificacion(String idNotificacion, boolean notificacionLight) {
        return getNotificacionDataManager().getNotificacion(idNotificacion, notificacionLight);
    }

    public ArrayList<Notificacion> getNotificaciones(Date fecha, int cantidad, boolean notificacionLight, CancellationSignal cancellationSignal) {
        return getNotificacionDataManager().getNotificaciones(fecha, cantidad, notificacionLight, cancellationSignal);
    }

    /**
     * Stores a notification only when its category is already stored and its id is not. For an
     * unread one, the category's unread counter goes up by one (e.g. 4 becomes 5) before
     * ACTION_NOTIFICACION_NUEVA is broadcast with both objects. A notification whose category is
     * unknown is logged and dropped, and no broadcast is sent.
     */
    public void agregarNotificacion(Notificacion notificacion) throws DKDBException {

        Categoria categoria = getNotificacionDataManager().getCategoria(notificacion.getCategoria());
        if (categoria != null && getNotificacionDataManager().getNotificacion(notificacion.getId(), true) != null) {
            // Already stored (re-delivered): the insert would fail, yet count and announce it again.
            Log.w("DKCORE", "La notificacion id=" + notificacion.getId() + " ya esta registrada en la base de datos.");
        } else if (categoria != null) {
            getNotificacionDataManager().agregarNotificacion(notificacion);
            if (!notificacion.isLeido()) {
                categoria.setNoLeidas(categoria.getNoLeidas() + 1);
                getNotificacionDataManager().modificarCategoria(categoria);
            }
            this.tirarIntent(NotificacionesManager.ACTION_NOTIFICACION_NUEVA, notificacion, categoria);
        } else {
            Log.w("DKCORE", "La notificacion id=" + notificacion.getId() + " pertenece a la categoria=" + notificacion.getCategoria() + " la cual no esta registrada en la base de datos.");
        }
    }

    /**
     * Writes through the same data-manager insert as agregarNotificacion, but skips the category
     * lookup, the unread counter and the broadcast. The counter is therefore left exactly as it
     * was.
     */
    void actualizarNotificacion(Notificacion notificacion) throws DKDBException {
        getNotificacionDataManager().agregarNotificacion(notificacion);
    }

    /**
     * Loads the full notification first, so the unread counter can be lowered before the row is
     * deleted and the broadcast can still carry the deleted data. If either lookup returns null,
     * the next dereference throws a NullPointerException and nothing is deleted.
     */
    public void borrarNotificacion(String idNotificacion) throws DKDBException {
        Notificacion notificacion = getNotificacionDataManager().getNotificacion(idNotificacion, false);
        Categoria categoria = getNotificacionDataManager().getCategoria(notificacion.getCategoria());
        if (!notificacion.isLeido()) {
            categoria.setNoLeidas(categoria.getNoLeidas() - 1);
            getNotificacionDataManager().modificarCategoria(categoria);
        }
        getNotificacionDataManager().borrarNotificacion(idNotificacion);
        this.tirarIntent(NotificacionesManager.ACTION_NOTIFICACION_BORRAR, notificacion, categoria);
    }

    /**
     * Does nothing when the stored flag already equals isLeida, which keeps repeated calls from
     * moving the counter twice. Otherwise it shifts the counter one step in the matching direction
     * (marking read takes 3 to 2, marking unread takes 3 to 4), saves counter and flag, and
     * broadcasts the updated notification.
     */
    public void modificarEstadoLeida(String idNotificacion, boolean isLeida) throws DKDBException {
        Notificacion notificacion = getNotificacionDataManager().getNotificacion(idNotificacion, true);
        if (notificacion.isLeido() != isLeida) {
            Categoria categoria = getNotificacionDataManager().getCategoria(notificacion.getCategoria());
            if (isLeida) {
                categoria.setNoLeidas(categoria.getNoLeidas() - 1);
            } else {
                categoria.setNoLeidas(categoria.getNoLeidas() + 1);
            }
            getNotificacionDataManager().modificarCategoria(categoria);
            getNotificacionDataManager().modificarEstadoLeida(idNotificacion, isLeida);
            notificacion.setLeido(isLeida);
            this.tirarIntent(NotificacionesManager.ACTION_NOTIFICACION_ESTADO_LEIDA, notificacion, categoria);
        }
    }

    /**
     * Unlike the read flag, the favourite flag touches no counter and sends no broadcast.
     */
    public void modificarEstadoFavorita(String idNotificacion, boolean isFavorita) {
        getNotificacionDataManager().modificarEstadoFavorita(idNotificacion, isFavorita);
    }

    /**
     * Saves the answer with send state "1". enviarRespuestaEncuestasAlServidor rewrites it to "2"
     * once the server accepts it, and the sync started here gives that method a chance to run. The
     * broadcast carries no objects.
     */
    public void modificarRespuestaEncuesta(String idNotificacion, String respuestaEncuesta) {
        getNotificacionDataManager().modificarRespuestaEncuesta(idNotificacion, respuestaEncuesta, "1");
        this.tirarIntent(NotificacionesManager.ACTION_ENCUESTA_RESPONDIDA, null, null);
        NotificacionesSync.getInstance().sincronizarDatos();
    }

    /**
     * Records the choice with send state MODIFICADA, then broadcasts the re-read category and
     * starts a sync. sincronizarCategoriaHaciaElServidor sets the state back to SIN_CAMBIO after a
     * 600 reply.
     */
    public void suscribirCategoria(String idCategoria, boolean isSuscripta) {
        getNotificacionDataManager().modificarEstadoSuscriptaCategoria(idCategoria, isSuscripta, NotificacionesDataManager.columna_categoria_estado_envio_MODIFICADA);

        Categoria categoria = getNotificacionDataManager().getCategoria(idCategoria);
        this.tirarIntent(NotificacionesManager.ACTION_CATEGORIA_SUSCRIPCION, null, categoria);

        NotificacionesSync.getInstance().sincronizarDatos();
    }

    public Collection<Categoria> getCategorias(boolean isSuscriptas, boolean isBaja) {
        return getNotificacionDataManager().getCategorias(isSuscriptas, isBaja);
    }

    public int[] getCantidadesNotificaciones() {
        return getNotificacionDataManager().getCantidadesNotificaciones();
    }

    void inicioSolicitarNotificacionesAlServidor() {
        this.tirarIntent(NotificacionesManager.ACTION_INICIO_SYNC_NOTIFICACION, null, null);
    }

    void finSolicitarNotificacionesAlServidor() {
        this.tirarIntent(NotificacionesManager.ACTION_FIN_SYNC_NOTIFICACION, null, null);
    }

    /**
     * Pulls notifications one per request. It starts from the saved sync date or, when none is
     * saved, from ten days before now. Each pass stores the single returned item and moves both
     * the saved and the in-memory date to its fecupd, so a later run resumes from the last stored
     * item. The loop ends on a null or error reply, an empty batch, or any parse or storage
     * exception. Servicio.dispararNotificacion is called once only if at least one notification
     * was processed.
     */
    void solicitarNotificacionesAlServidor() {
        boolean huboNotificaciones = false;
        HttpSender httpSender = HttpSender.getInstance();
        DateSynManager dateSynManager = new DateSynManager();
        Calendar fechaSincronizacionCalendar = dateSynManager.getFechaDeSynNotificaciones();
        if (fechaSincronizacionCalendar == null) {
            fechaSincronizacionCalendar = Calendar.getInstance();
            fechaSincronizacionCalendar.add(Calendar.DAY_OF_MONTH, -10);
        }
        String fechaSincronizacion = BitConverter.convertDateToWSString(fechaSincronizacionCalendar.getTime());
        while (true) {
            Resultado resultado = httpSender.directGetNotificacion(fechaSincronizacion, 1);
            // A reply counts as failed when it has neither a text nor an object value, or when its
            // text is the 650 code or starts with ERROR.
            if (resultado.getValor() == null && resultado.getValorObject() == null ||
                    resultado.getValor() != null && (BB_AuthenticationHandler.RESULTADO_SERVIDOR_650.equals(resultado.getValor()) || resultado.getValor().startsWith("ERROR"))) {
                Log.e("DKCORE", "Algo fallo con la sincronizacion de notificaciones desde el servidor. codigoRespusta = " + resultado.getValor());
                break;
            }
            // An empty collection means the server has nothing newer than fechaSincronizacion,
            // which is the normal way the loop ends.
            if (resultado.getValorObject() == null || ((Collection) resultado.getValorObject()).size() == 0) {
                Log.e("DKCORE", "No hay mas notificaciones por el momento.");
                break;
            }
            Map<String, Object> notificacionMap;
            try {
                // Only the first element is read, matching the request for a single item.
                notificacionMap = (Map<String, Object>) ((Collection) resultado.getValorObject()).iterator().next();
                Notificacion notificacion = NotificacionesParseador.notificacionFromMapToObject(notificacionMap);
                if (notificacion.getEncuesta() != null) {
                    // Server-delivered surveys start with answer state "0".
                    // modificarRespuestaEncuesta writes "1", and a send confirmed by the server
                    // writes "2".
                    notificacion.getEncuesta().setOpcionSeleccionadaEstado("0");
                }
                // A notification with an unknown category is only logged inside this call, so no
                // exception is raised and the date below still advances past it instead of
                // fetching it again.
                agregarNotificacion(notificacion);
            } catch (Exception e) {
                Log.e("DKCORE", "se genero un problema. Se deja de pedir notificaciones hasta la proxima vez que se reciba un aviso dede el servidor.");
                Log.e("DKCORE", "No se pudo procesar la notificacion : " + resultado.getValor(), e);
                break;
            }
            huboNotificaciones = true;
            // The same fixed -03:00 offset the parser uses is appended to fecupd. The resulting
            // string is both persisted and used as the next request's start date.
            dateSynManager.guardarFechaSyncNotificaciones(notificacionMap.get("fecupd").toString() + "-03:00");
            fechaSincronizacion = notificacionMap.get("fecupd").toString() + "-03:00";
        }
        if (huboNotificaciones) {
            Servicio.dispararNotificacion();
        }
    }

    /**
     * Sends every survey answer the data manager reports as unsent. A read failure is logged and
     * treated as an empty list. Only a 600 reply marks the answer as delivered with state "2"; any
     * other code leaves it pending for the next run.
     */
    void enviarRespuestaEncuestasAlServidor() {
        Collection<Encuesta> encuestas;
        try {
            encuestas = getNotificacionDataManager().getNotificacionesEncuestaNoEnviada();
        } catch (Exception e) {
            Log.e("DKCORE", "No se pudo recuperar las respuestas de encuesta.");
            encuestas = new ArrayList<>();
        }

        HttpSender httpSender = HttpSender.getInstance();
        for (Encuesta encuesta : encuestas) {
            Resultado resultado = httpSender.sendRespuestaEncuestaNotificacion(encuesta.getIdNotificacion(), encuesta.getOpcionSeleccionada().getClave());
            if (BB_AuthenticationHandler.RESULTADO_SERVIDOR_600.equals(resultado.getCode())) {
                getNotificacionDataManager().modificarRespuestaEncuesta(encuesta.getIdNotificacion(), encuesta.getOpcionSeleccionada().getClave(), "2");
            } else {
                Log.w("DKCORE", "Fallo el envio de la respueta de encuesta al servidor. idNotificacion : " + encuesta.getIdNotificacion() + "  Codigo fallo : " + resultado.getCode());
            }
        }
    }

    /**
     * Pushes each category the data manager reports as not yet sent. A read failure is logged and
     * treated as an empty list. Only a 600 reply resets the send state to SIN_CAMBIO, so failed
     * ones are retried on the next run.
     */
    void sincronizarCategoriaHaciaElServidor() {

        Collection<Categoria> categorias;
        try {
            categorias = getNotificacionDataManager().getCategoriasNoEnviadas();
        } catch (Exception e) {
            Log.e("DKCORE", "No se pudo recuperar las categorias.");
            categorias = new ArrayList<>();
        }

        HttpSender httpSender = HttpSender.getInstance();
        for (Categoria categoria : categorias) {
            Resultado resultado;
            // The category's current flag decides between subscribing and unsubscribing, so only
            // the latest choice reaches the server.
            if (categoria.isSuscripto()) {
                resultado = httpSender.suscribirseCategoriaNotificacion(categoria.getId());
            } else {
                resultado = httpSender.DESuscribirseCategoriaNotificacion(categoria.getId());
            }
            if (BB_AuthenticationHandler.RESULTADO_SERVIDOR_600.equals(resultado.getCode())) {
                getNotificacionDataManager().modificarEstadoSuscriptaCategoria(categoria.getId(), categoria.isSuscripto(), NotificacionesDataManager.columna_categoria_estado_envio_SIN_CAMBIO);
            } else {
                Log.w("DKCORE", "Fallo el envio de la suscripcion de la categoria al servidor. idCategoria: " + categoria.getId() + "  Codigo fallo : " + resultado.getCode());
            }
        }
    }

    /**
     * Requests categories changed since the saved category date, sending only the first ten
     * characters of its web-service string. Unlike the notification pull, this date has no
     * fallback, so a null from the date manager throws here. A null text value means success: each
     * category is updated or inserted depending on whether its id exists, with the matching
     * broadcast. The saved date advances to the reply's last-updated date only when every category
     * was stored, so any failure makes the next run fetch the whole batch again.
     */
    void sincronizarCategoriaDesdeElServidor() {
        DateSynManager dateSynManager = new DateSynManager();
        Calendar fechaSincronizacionCalendar = dateSynManager.getFechaDeSynNotificacionesCategorias();
        String fechaSincronizacion = BitConverter.convertDateToWSString(fechaSincronizacionCalendar.getTime()).substring(0, 10);

        HttpSender httpSender = HttpSender.getInstance();
        Resultado resultado = httpSender.directGetNotificacionCategorias(fechaSincronizacion);

        if (resultado.getValor() == null) {

            Collection<Categoria> categorias = NotificacionesParseador.categoriaFromMapToCategoria((Collection<Map<String, Object>>) resultado.getValorObject());

            boolean huboError = false;
            for (Categoria categoria : categorias) {
                try {
                    getNotificacionDataManager();
                    categoria.setEstadoEnvio(NotificacionesDataManager.columna_categoria_estado_envio_SIN_CAMBIO);
                    if (getNotificacionDataManager().existeCategoria(categoria.getId())) {
                        getNotificacionDataManager().modificarCategoria(categoria);
                        this.tirarIntent(NotificacionesManager.ACTION_CATEGORIA_MODIFICADA, null, categoria);
                    } else {
                        getNotificacionDataManager().agregarCategoria(categoria);
                        this.tirarIntent(NotificacionesManager.ACTION_CATEGORIA_NUEVA, null, categoria);
                    }
                } catch (Exception e) {
                    huboError = true;
                    Log.e("DKCORE", "Error al querer actualizar los datos de la categoria id : " + categoria.getId(), e);
                }
            }

            if (!huboError) {
                dateSynManager.guardarFechaSyncNotificacionesCategorias(resultado.getLastUpdatedDateDate());
            }
        }
    }

    /**
     * Builds a Usuario from the first row of PERFILRRHH, registers it with SessionManager and
     * returns it. It returns null when the table is empty or a DKDBException occurs. usarQR is
     * true when USAQR equals "0", ignoring case. A null USAQR throws a NullPointerException, which
     * the catch does not cover.
     */
    private Usuario getUsuario(){

        Usuario usuario = null;
        DKCrudManager manager = new DKCrudManager();
        try {
            Vector<Hashtable<String, String>> registro = manager.findAllByTableFilter("PERFILRRHH", null, "", true);
            if (registro != null && registro.size() > 0){
                new DKCrudManager().getCampoClaveTabla("PERFILRRHH");
                Hashtable<String, String> dataUsuario = registro.get(0);
                usuario = new Usuario();
                usuario.setXdkuser(dataUsuario.get("XDKUSER"));
                usuario.setEmpresa(dataUsuario.get("EMPRESA"));
                usuario.setNombre(dataUsuario.get("NOMBRE"));
                usuario.setCargo(dataUsuario.get("CARGO"));
                usuario.setDni(dataUsuario.get("DNI"));
                usuario.setTelefono(dataUsuario.get("CEL"));
                usuario.setMail(dataUsuario.get("EMAIL"));
                usuario.setUsarQR(dataUsuario.get("USAQR").equalsIgnoreCase("0"));
                usuario.setFoto(dataUsuario.get("FOTO"));
                SessionManager.getInstance().setUsuario(usuario);

                Log.i("CONTROL", "Todo OK");
            }
        } catch (DKDBException e) {
            Log.i("CONTROL", "ERROR");
            e.printStackTrace();
        }

        return usuario;
    }

    /**
     * The broadcast is local to the app process. Null arguments are put as null extras, so
     * receivers must allow for a missing notification or category.
     */
    private void tirarIntent(String action, Notificacion notificacion, Categoria categoria) {
        Intent temp = new Intent(action);
        temp.putExtra(EXTRA_NOTIFICACION, notificacion);
        temp.putExtra(EXTRA_CATEGORIA, categoria);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this.mContext);
        lbm.sendBroadcast(temp);
    }

    /**
     * All access in this class goes through this getter, so the cached data manager is fetched
     * once on first use.
     */
    private NotificacionesDataManager getNotificacionDataManager() {
        if (notificacionDataManager == null) {
            notificacionDataManager = NotificacionesDataManager.getInstancia();
        }
        return notificacionDataManager;
    }

}
