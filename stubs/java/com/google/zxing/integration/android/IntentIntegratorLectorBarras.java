/*
 * Stand-in for com.google.zxing.integration.android.IntentIntegratorLectorBarras, the maker's
 * modified IntentIntegrator (no registry serves it). Built over the served IntentIntegrator of
 * android-integration 3.3.0: the scan (request code 0xC0DE) goes to the app's own CaptureActivity,
 * with the optional CaptureActivity.ValidarDato as a Serializable extra. parseActivityResult is
 * the inherited static one.
 */
package com.google.zxing.integration.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.google.zxing.client.android.CaptureActivity;

public class IntentIntegratorLectorBarras extends IntentIntegrator {

	/** Id de la vista que pidio la ultima lectura; a ella vuelve el resultado. */
	public static int ULTIMO_ID_LLAMADOR;

	private CaptureActivity.ValidarDato validador;

	public IntentIntegratorLectorBarras(Activity activity, int idLlamador) {
		super(activity);
		ULTIMO_ID_LLAMADOR = idLlamador;
		setSingleTargetApplication(activity.getPackageName());
	}

	public AlertDialog initiateScan(CaptureActivity.ValidarDato validador) {
		this.validador = validador;
		return initiateScan();
	}

	@Override
	protected void startActivityForResult(Intent intent, int code) {
		if (validador != null) {
			intent.putExtra(CaptureActivity.EXTRA_VALIDAR_DATO, validador);
		}
		super.startActivityForResult(intent, code);
	}
}
