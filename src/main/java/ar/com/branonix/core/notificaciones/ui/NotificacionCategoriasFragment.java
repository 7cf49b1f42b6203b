package ar.com.branonix.core.notificaciones.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.ui.utils.NotificacionesUtils;

/**
 * Dialogo con las categorias que no estan de baja, cada una con su letra de color y una casilla
 * de suscripcion. Marcar o desmarcar una casilla suscribe o desuscribe la categoria (se guarda y
 * se manda al servidor).
 */
public class NotificacionCategoriasFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.notificacion_categorias, null);
        LinearLayout lista = view.findViewById(R.id.ll_categorias);

        for (final Categoria categoria : NotificacionesManager.getInstancia().getCategorias(false, true)) {
            View fila = inflater.inflate(R.layout.notificacion_categoria_item, lista, false);
            NotificacionesUtils.setColorCategoria(getActivity(), categoria, (TextView) fila.findViewById(R.id.letra_categoria));
            CheckBox suscripta = fila.findViewById(R.id.chk_categoria);
            suscripta.setText(categoria.getDescri());
            suscripta.setChecked(categoria.isSuscripto());
            suscripta.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    NotificacionesManager.getInstancia().suscribirCategoria(categoria.getId(), isChecked);
                }
            });
            lista.addView(fila);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle("Categorias")
                .setView(view)
                .setPositiveButton("Cerrar", null)
                .create();
    }
}
