package ar.com.branonix.core.notificaciones.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.notificaciones.data.Encuesta;
import ar.com.branonix.core.notificaciones.data.Notificacion;

/**
 * Dialogo con la notificacion completa. Si trae una encuesta sin responder, sus opciones se
 * eligen con radios y "Responder" guarda la respuesta y la manda al servidor.
 * Argumentos: ARGUMENTO_ID_NOTIFICACION y ARGUMENTO_POSICION_NOTIFICACION.
 */
public class NotificacionDetalleFragment extends DialogFragment {

    public static final String ARGUMENTO_ID_NOTIFICACION = "ARGUMENTO_ID_NOTIFICACION";
    public static final String ARGUMENTO_POSICION_NOTIFICACION = "ARGUMENTO_POSICION_NOTIFICACION";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String idNotificacion = getArguments().getString(ARGUMENTO_ID_NOTIFICACION);
        Notificacion notificacion = NotificacionesManager.getInstancia().getNotificacion(idNotificacion, false);

        View view = getActivity().getLayoutInflater().inflate(R.layout.notificacion_detalle, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setNegativeButton("Cerrar", null);

        if (notificacion == null) {
            builder.setTitle(R.string.titulo_notificacion);
            return builder.create();
        }

        builder.setTitle(notificacion.getTitulo());
        ponerTexto(view, R.id.txt_detalle_subtitulo, notificacion.getSubtitulo());
        ponerTexto(view, R.id.txt_detalle_categoria, notificacion.getCategoriadesc());
        ponerTexto(view, R.id.txt_detalle_fecha, notificacion.getFechaCorta());
        ponerTexto(view, R.id.txt_detalle_descri, notificacion.getDescri());
        ponerTexto(view, R.id.txt_detalle_empresa, notificacion.getEmpresa());
        ponerTexto(view, R.id.txt_detalle_usuario, notificacion.getUsuario());
        ponerTexto(view, R.id.txt_detalle_doctipo, notificacion.getDoctipo());
        ponerTexto(view, R.id.txt_detalle_link, notificacion.getLink());

        if (notificacion.getFoto() != null && !notificacion.getFoto().equals("")) {
            byte[] bytes = Base64.decode(notificacion.getFoto(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                ImageView foto = view.findViewById(R.id.img_detalle_foto);
                foto.setImageBitmap(bitmap);
                foto.setVisibility(View.VISIBLE);
            }
        }

        final Encuesta encuesta = notificacion.getEncuesta();
        if (encuesta != null && encuesta.getOpciones() != null) {
            ponerTexto(view, R.id.txt_detalle_encuesta, encuesta.getTitulo());
            final NotificacionesRadioGroup radioGroup = view.findViewById(R.id.rg_detalle_encuesta);
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.setNotificacionesEncuesta(encuesta);
            if ("0".equals(encuesta.getOpcionSeleccionadaEstado())) {
                builder.setPositiveButton("Responder", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Encuesta.Opcion opcion = radioGroup.getNotificacionesOpcionSeleccionada();
                        if (opcion != null) {
                            NotificacionesManager.getInstancia().modificarRespuestaEncuesta(idNotificacion, opcion.getClave());
                        }
                    }
                });
            }
        }
        return builder.create();
    }

    /**
     * Muestra el texto en la vista indicada; sin texto la vista queda oculta.
     */
    private static void ponerTexto(View view, int id, String texto) {
        TextView textView = view.findViewById(id);
        if (texto != null && !texto.equals("")) {
            textView.setText(texto);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
