package ar.com.branonix.core.notificaciones;

import android.util.Log;

/**
 * Corre la sincronizacion de notificaciones con el servidor en un thread propio, una por vez.
 * Orden: suscripciones de categorias hacia el servidor, categorias desde el servidor (las
 * notificaciones de una categoria no guardada se descartan), respuestas de encuestas hacia el
 * servidor y por ultimo las notificaciones desde el servidor. Un pedido que llega mientras otra
 * corre hace que se corra una vez mas al terminar. El aviso de fin se manda siempre, porque es el
 * que detiene el indicador de refresco de la lista.
 */
public class NotificacionesSync {

    private static NotificacionesSync instancia = null;

    private boolean enCurso = false;
    private boolean pendiente = false;

    private NotificacionesSync() {
    }

    public static synchronized NotificacionesSync getInstance() {
        if (instancia == null) {
            instancia = new NotificacionesSync();
        }
        return instancia;
    }

    public void sincronizarDatos() {
        synchronized (this) {
            if (enCurso) {
                pendiente = true;
                return;
            }
            enCurso = true;
        }
        new Thread("SYNC-NOTIFICACIONES") {
            @Override
            public void run() {
                do {
                    sincronizar();
                } while (otraVez());
            }
        }.start();
    }

    private synchronized boolean otraVez() {
        if (pendiente) {
            pendiente = false;
            return true;
        }
        enCurso = false;
        return false;
    }

    private void sincronizar() {
        NotificacionesManager manager = NotificacionesManager.getInstancia();
        manager.inicioSolicitarNotificacionesAlServidor();
        try {
            manager.sincronizarCategoriaHaciaElServidor();
            manager.sincronizarCategoriaDesdeElServidor();
            manager.enviarRespuestaEncuestasAlServidor();
            manager.solicitarNotificacionesAlServidor();
        } catch (Exception e) {
            Log.e("DKCORE", "Fallo la sincronizacion de notificaciones.", e);
        } finally {
            manager.finSolicitarNotificacionesAlServidor();
        }
    }
}
