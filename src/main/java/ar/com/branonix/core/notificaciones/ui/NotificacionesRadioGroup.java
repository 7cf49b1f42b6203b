package ar.com.branonix.core.notificaciones.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ar.com.branonix.core.notificaciones.data.Encuesta;

/**
 * RadioGroup para mostrar las opciones de la Notificacion tipo Encuesta
 */
public class NotificacionesRadioGroup extends RadioGroup {
    /**
     * radios[i] corresponds to encuesta.getOpciones()[i] by index, and the selection code depends
     * on that.
     */
    private RadioButton[] radios;
    private Encuesta encuesta;

    public NotificacionesRadioGroup(Context context) {
        super(context);
    }

    public NotificacionesRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNotificacionesEncuesta(Encuesta encuesta){
        // A null encuesta leaves the previous state untouched. The radios must be created first,
        // because the other two setters throw while radios is null.
        if(encuesta != null ) {
            this.encuesta = encuesta;
            setNotificacionesOpciones(encuesta.getOpciones());
            this.setNotificacionesOpcionSeleccionada(encuesta.getOpcionSeleccionada());
            this.setNotificacionesEstadoRespuesta(encuesta.getOpcionSeleccionadaEstado());
        }
    }

    /**
     * Crea un radio por cada opcion de la encuesta.
     */
    private void setNotificacionesOpciones(Encuesta.Opcion[] opciones) {
        // With null options, radios stays null, and setNotificacionesEstadoRespuesta then throws.
        if (opciones != null) {
            // The radios of an earlier survey go, so radios[i] stays the only child i.
            this.removeAllViews();
            this.radios = new RadioButton[opciones.length];

            for (int i = 0; i < opciones.length; i++) {
                RadioButton radioButton = new RadioButton(this.getContext());
                radioButton.setText(opciones[i].getLeyenda());
                radioButton.setTextSize(15);
                radioButton.setTag(opciones[i].getClave());

                // The initial state is set before the listener is attached, so it does not write
                // back to the model.
                radioButton.setChecked(opciones[i].isSeleccionada());

                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only the newly checked radio updates the model; uncheck events from the
                        // loop below are ignored.
                        if (isChecked == true) {
                            setNotificacionesOpcionSeleccionada((String) buttonView.getTag());
                        }
                    }
                });

                this.addView(radioButton, i);
                radios[i] = radioButton;
            }
        }
    }

    /**
     * Selecciona la opcion por el codigo de la opcion en la encuesta y deselecciona las otras opciones
     * @param clave clave de la opcion seleccionada
     */
    private void setNotificacionesOpcionSeleccionada(String clave) {
        // A null clave keeps the current selection.
        if(clave != null) {
            if(radios == null){
                throw new IllegalStateException("Los radiosButtons deben estas seteadas primero.");
            }

            // This loops over the model's options, so their count must match radios.length.
            for (int i = 0; i < encuesta.getOpciones().length; i++) {

                if (clave.equals(encuesta.getOpciones()[i].getClave())) {
                    encuesta.getOpciones()[i].setSeleccionada(true);

                    // Marco el radio en la vista.
                    radios[i].setChecked(true);

                    // Marco el radio en el modelo
                    encuesta.setOpcionSeleccionada(encuesta.getOpciones()[i]);

                }else {
                    encuesta.getOpciones()[i].setSeleccionada(false);
                    radios[i].setChecked(false);
                }
            }
        }
    }

    /**
     * Selecciona la opcion y deselecciona las otras opciones
     * @param opcion opcion seleccionada
     */
    private void setNotificacionesOpcionSeleccionada(Encuesta.Opcion opcion) {
        if(opcion != null) {
            this.setNotificacionesOpcionSeleccionada(opcion.getClave());
        }
    }

    /**
     * Retorna la opcion seleccionada
     */
    public Encuesta.Opcion getNotificacionesOpcionSeleccionada() {

        // Requires a non-null encuesta to have been set first.
        return encuesta.getOpcionSeleccionada();

    }

    /**
     * Si la opcion ya fue respondida (estado != 0), los radios se dehabilitan.
     *
     * @param estadoRespuesta Estado de la respuesta
     */
    public void setNotificacionesEstadoRespuesta(String estadoRespuesta) {

        boolean clickable;

        if(radios == null){
            throw new IllegalStateException("Los radiosButtons deben estas seteadas primero.");
        }

        // Only the exact string "0" enables the radios; null or any other value disables them.
        if("0".equals(estadoRespuesta)) {
            clickable = true;
        }else {
            clickable = false;
        }

        for (int i = 0; i < radios.length; i++) {
            this.radios[i].setClickable(clickable);
        }

    }
}
