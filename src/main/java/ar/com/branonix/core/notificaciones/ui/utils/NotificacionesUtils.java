/*
 * Maps a category's first letter to a pair of color resources and paints a category badge with
 * them. Both setColorCategoria overloads take the first character of a description, show it in the
 * TextView, and color the text and the TextView's GradientDrawable background. The color ids come
 * from getIdColorLetra and getIdColorCirculo, which look up color resources by name at runtime.
 * TextDrawable uses the same two lookups to draw its circle.
 */
package ar.com.branonix.core.notificaciones.ui.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.data.Notificacion;

public class NotificacionesUtils {
    public static void setColorCategoria(Context context, Categoria categoria, TextView txtLetraCategoria) {
        // An empty description makes substring(0, 1) throw StringIndexOutOfBoundsException, and a
        // TextView background that is not a GradientDrawable makes the cast below throw
        // ClassCastException.
        String letra = categoria.getDescri().substring(0, 1);
        int resIdColorCirculo = getIdColorCirculo(context, letra);
        int resIdColorTexto = getIdColorLetra(context, letra);

        txtLetraCategoria.setText(letra);

        txtLetraCategoria.setTextColor(ContextCompat.getColor(context, resIdColorTexto));
        GradientDrawable gradientDrawable = (GradientDrawable) txtLetraCategoria.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(context, resIdColorCirculo));
    }

    public static void setColorCategoria(Context context, Notificacion notificacion, TextView txtLetraCategoria) {
        // Same steps as the Categoria overload, with the letter taken from the notification's
        // category description.
        String letra = notificacion.getCategoriadesc().substring(0, 1);
        int resIdColorCirculo = getIdColorCirculo(context, letra);
        int resIdColorTexto = getIdColorLetra(context, letra);

        txtLetraCategoria.setText(letra);

        txtLetraCategoria.setTextColor(ContextCompat.getColor(context, resIdColorTexto));
        GradientDrawable gradientDrawable = (GradientDrawable) txtLetraCategoria.getBackground();
        gradientDrawable.setColor(ContextCompat.getColor(context, resIdColorCirculo));
    }


    /**
     * Metodo que retorna el id del color de la letra.
     * Nombre del color: notificacion_letra_letra, por ejemplo: notificacion_letra_a
     *
     * @param letra   String con una sola letra
     */
    public static int getIdColorLetra(Context context, String letra) {
        String letraNombre = letra.toLowerCase();

        // Resource names allow only lowercase ASCII letters, digits and underscores, so ñ is
        // spelled "ni": "Ñ" gives notificacion_letra_ni, and "A" gives notificacion_letra_a.
        if (letraNombre.equals("\u00f1")) {
            letraNombre = "ni";
        }

        // getIdentifier returns 0 when no such color exists, and ContextCompat.getColor then
        // throws Resources.NotFoundException.
        return context.getResources().getIdentifier("notificacion_letra_" + letraNombre.toLowerCase(), "color", context.getPackageName());
    }

    /**
     * Metodo que retorna el id del color del circulo de la categoria.
     * Nombre del color: notificacion_circulo_letra, por ejemplo: notificacion_circulo_a
     *
     * @param letra   String con una sola letra
     */
    public static int getIdColorCirculo(Context context, String letra) {
        String letraNombre = letra.toLowerCase();

        if (letraNombre.equals("\u00f1")) {
            letraNombre = "ni";
        }

        // Same naming as getIdColorLetra, with the notificacion_circulo_ prefix.
        return context.getResources().getIdentifier("notificacion_circulo_" + letraNombre.toLowerCase(), "color", context.getPackageName());
    }

}
