/*
 * Turns server payloads into notification, survey and category objects, and turns survey options
 * back into JSON. JSON text is parsed with Jackson into maps, and the map methods copy fields into
 * the data classes, appending a fixed -03:00 offset to every date before ISO 8601 parsing.
 * Required keys are read with toString, so a missing one throws a NullPointerException; foto,
 * doctipo and usuario are optional. The survey arrives as JSON text nested inside a notification
 * and is parsed in a second step, and opcionesFromObjectToJson writes the same {"opciones":[...]}
 * shape back.
 */
package ar.com.branonix.core.notificaciones;

import android.util.Log;

import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.data.Encuesta;
import ar.com.branonix.core.notificaciones.data.Notificacion;
import ar.com.branonix.core.util.DkDateUtil;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class NotificacionesParseador {

    /**
     * Jackson parse errors come out as IOException, and mapping errors come out as runtime
     * exceptions from notificacionFromMapToObject.
     */
    public static Notificacion notificacionFromJsonToObject(final String json) throws IOException {
        Map<String, Object> notificacionMap = new ObjectMapper().readValue(json, Map.class);
        return notificacionFromMapToObject(notificacionMap);
    }

    /**
     * estado goes through Integer.parseInt, so a non-numeric value throws NumberFormatException
     * and no notification is built.
     */
    public static Notificacion notificacionFromMapToObject(Map<String, Object> notificacionMap) {

        Notificacion result = new Notificacion();
        result.setId(notificacionMap.get("id").toString());
        result.setTitulo(notificacionMap.get("titulo").toString());
        result.setSubtitulo(notificacionMap.get("subtitulo").toString());
        result.setEstado(Integer.parseInt(notificacionMap.get("estado").toString()));
        result.setCategoria(notificacionMap.get("categoria").toString());
        result.setDescri(notificacionMap.get("descri").toString());
        result.setEmpresa(notificacionMap.get("empresa").toString());
        result.setFecha(DkDateUtil.fromISO8601ToDate(notificacionMap.get("fecha").toString() + "-03:00"));
        if (notificacionMap.get("foto") != null) {
            result.setFoto(notificacionMap.get("foto").toString());
        }
        if (notificacionMap.get("doctipo") != null) {
            result.setDoctipo(notificacionMap.get("doctipo").toString());
        }
        result.setLink(notificacionMap.get("link").toString());
        if (notificacionMap.get("usuario") != null) {
            result.setUsuario(notificacionMap.get("usuario").toString());
        }
        result.setFeccre(DkDateUtil.fromISO8601ToDate(notificacionMap.get("feccre").toString() + "-03:00"));
        result.setFecupd(DkDateUtil.fromISO8601ToDate(notificacionMap.get("fecupd").toString() + "-03:00"));


        // The encuesta key must exist, and an empty string means no survey. Any other value is
        // JSON text in its own right. Failures inside the survey are logged and the notification
        // is returned without one, while failures in the fields above propagate to the caller.
        if (!notificacionMap.get("encuesta").equals("")) {
            try {
                Encuesta encuesta = new Encuesta();
                Map<String, Object> encuestaMap = new ObjectMapper().readValue(notificacionMap.get("encuesta").toString(), Map.class);
                encuesta.setTitulo(encuestaMap.get("titulo").toString());
                String s = null;
                if (encuestaMap.get("opcionSeleccionada") != null) {
                    s = encuestaMap.get("opcionSeleccionada").toString();
                }
                // s stays null when no option was chosen, and a null never matches a clave, so
                // then no option is marked.
                NotificacionesParseador.opcionesFromMapToObject(encuesta, (Collection<Map<String, Object>>) encuestaMap.get("opciones"), s);
                result.setEncuesta(encuesta);
            } catch (Exception e) {
                Log.w("DKCORE", "Hubo un problema durante el procesamiento de la encuesta. El error se ignora y se deja la notificacion sin encuesta.", e);
            }
        }

        return result;
    }

    /**
     * The root of the JSON must be an object, and only its "opciones" array is read.
     */
    public static Encuesta opcionesFromJsonToObject(Encuesta encuesta, final String json, String opcionSeleccionada) throws IOException {
        ArrayList<Map<String, Object>> opcionesArray = (ArrayList<Map<String, Object>>) new ObjectMapper().readValue(json, Map.class).get("opciones");
        return opcionesFromMapToObject(encuesta, opcionesArray, opcionSeleccionada);
    }

    /**
     * Options keep the order they arrive in. Every option whose clave equals opcionSeleccionada is
     * flagged as selected, and the last such option becomes the survey's selection.
     */
    public static Encuesta opcionesFromMapToObject(Encuesta encuesta, Collection<Map<String, Object>> opcionesArray, String opcionSeleccionada) {
        Encuesta.Opcion[] opcionesFinal = new Encuesta.Opcion[opcionesArray.size()];

        int i = 0;
        for (Map<String, Object> opcionTemp : opcionesArray) {
            Encuesta.Opcion opcion = encuesta.new Opcion();
            opcion.setClave(opcionTemp.get("clave").toString());
            opcion.setLeyenda(opcionTemp.get("leyenda").toString());
            opcionesFinal[i++] = opcion;
            if (opcion.getClave().equals(opcionSeleccionada)) {
                encuesta.setOpcionSeleccionada(opcion);
                opcion.setSeleccionada(true);
            }
        }
        encuesta.setOpciones(opcionesFinal);
        return encuesta;
    }

    /**
     * Builds the JSON by string concatenation, copying clave and leyenda exactly as they are.
     */
    public static String opcionesFromObjectToJson(Encuesta.Opcion[] opciones) throws IOException {
        StringBuilder result = new StringBuilder();
        result.append("{\"opciones\":[");
        for (int i = 0; i < opciones.length; i++) {
            result.append("{")
                    .append("\"clave\":\"").append(opciones[i].getClave()).append("\",")
                    .append("\"leyenda\":\"").append(opciones[i].getLeyenda()).append("\"")
                    .append("},");
        }
        // Removes the comma left after the last option, so {"clave":"a","leyenda":"A"}, becomes
        // {"clave":"a","leyenda":"A"} before the closing brackets are added.
        result.deleteCharAt(result.length() - 1);
        result.append("]}");
        return result.toString();
    }

    /**
     * Category lists arrive wrapped in an object under the "value" key.
     */
    public static Collection<Categoria> categoriaFromJsonToObject(final String json) throws IOException {
        Collection<Map<String, Object>> categorias = (Collection<Map<String, Object>>) new ObjectMapper().readValue(json, Map.class).get("value");
        return categoriaFromMapToCategoria(categorias);
    }

    /**
     * suscripto and xbaja are true only for the exact string "1". The creation date key is FecCre
     * with capitals, while fecupd is lower case. Every category starts as SIN_CAMBIO because it
     * mirrors server state.
     */
    public static Collection<Categoria> categoriaFromMapToCategoria(Collection<Map<String, Object>> categorias) {

        Collection<Categoria> result = new ArrayList<>();
        for (Map<String, Object> categoriaMap : categorias) {
            Categoria categoria = new Categoria();
            categoria.setId(categoriaMap.get("id").toString());
            categoria.setDescri(categoriaMap.get("descri").toString());
            categoria.setTipo(categoriaMap.get("tipo").toString());
            categoria.setFeccre(DkDateUtil.fromISO8601ToDate(categoriaMap.get("FecCre").toString() + "-03:00"));
            categoria.setFecupd(DkDateUtil.fromISO8601ToDate(categoriaMap.get("fecupd").toString() + "-03:00"));
            categoria.setSuscripto("1".equals(categoriaMap.get("suscripto").toString()));
            categoria.setXbaja("1".equals(categoriaMap.get("xbaja").toString()));
            categoria.setEstadoEnvio(NotificacionesDataManager.columna_categoria_estado_envio_SIN_CAMBIO);
            result.add(categoria);
        }
        return result;
    }
}
