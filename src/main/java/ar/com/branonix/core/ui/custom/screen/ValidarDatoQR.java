/*
 * Checks a scanned QR code against one entity's database validation and, when the scan is
 * rejected, shows a warning dialog that closes by itself after two seconds. validar writes the
 * scanned text into the shared prepare table before validating. mostrarMensaje reuses one dialog
 * and a guard flag, so repeated calls while it is showing do not stack dialogs.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

import java.io.Serializable;
import java.util.Hashtable;

public class ValidarDatoQR implements CaptureActivity.ValidarDato {

    private String entidad;
    /**
     * Field values of the record being validated; validar adds the scanned text under "XQR" to
     * this same table, so the caller's table is changed.
     */
    private Hashtable<String, Object> prepare;

    private AlertDialog alert;
    /**
     * True while the dialog is up; the dismiss and cancel listeners clear it so the next call may
     * show the dialog again.
     */
    private boolean alertMostrandose = false;
    /**
     * Created with the object, so it posts to the looper of the thread that constructs
     * ValidarDatoQR, and that thread must have one.
     */
    private HandlerTemp handler = new HandlerTemp();

    public ValidarDatoQR(String entidad, Hashtable<String, Object> prepare) {
        this.entidad = entidad;
        this.prepare = prepare;
    }

    public String validar(Result resultCodigo) {
        String result = null;
        prepare.put("XQR", resultCodigo.getText());
        try {
            // Returns errors keyed by field name. Only the entry for "XQR" counts here, so errors
            // on other fields still give null, which is also the result when validation passes.
            Hashtable errores = new DKCrudManager().validarRegistro(entidad,
                    prepare);
            if (errores != null && errores.size() > 0) {
                result = (String) errores.get("XQR");
            }
        } catch (DKDBException e) {
            result = "Error al procesar el codigo \n" + e.getMessage();
        }
        return result;
    }

    public void mostrarMensaje(Context context, String mensaje) {
        if (!alertMostrandose) {

            // Cierra el alert automaticamente si sigue visible
            final Runnable runnable = new Runnable() {

                public void run() {
                    if (alert.isShowing()) {
                        alert.dismiss();
                    }
                }
            };
            alertMostrandose = true;
            // The dialog is built once, with the context of the first call, and later calls show
            // the same dialog again.
            if (alert == null) {
                alert = new AlertDialog.Builder(context)
                        .setTitle(context.getApplicationInfo().labelRes)
                        .setMessage("Codigo Incorrecto")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setOnDismissListener(
                                new DialogInterface.OnDismissListener() {

                                    public void onDismiss(DialogInterface dialog) {
                                        alertMostrandose = false;
                                        // Drops the pending auto-close so a delayed runnable from
                                        // this showing cannot dismiss the next one.
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                })
                        .setOnCancelListener(
                                new DialogInterface.OnCancelListener() {

                                    public void onCancel(DialogInterface dialog) {
                                        alertMostrandose = false;
                                    }
                                }).show();
            } else {
                alert.show();
            }
            // Auto-closes after 2000 ms; the runnable checks isShowing because the user may
            // already have closed the dialog.
            handler.postDelayed(runnable, 2000);
        }
    }

    private static class HandlerTemp extends Handler implements Serializable {

    }
}
