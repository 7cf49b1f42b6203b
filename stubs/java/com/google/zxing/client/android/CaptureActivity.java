/*
 * Stand-in for com.google.zxing.client.android.CaptureActivity, the scanner screen of the maker's
 * modified ZXing client (no registry serves it). A text field stands where the camera preview
 * would be: each entry is a decoded code. With a ValidarDato (extra VALIDAR_DATO) every code goes
 * through it; a rejected one shows its message and scanning goes on, an accepted one (or any code
 * without a validator) is returned as SCAN_RESULT with RESULT_OK.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.Result;

import java.io.Serializable;

public class CaptureActivity extends Activity {

	public static final String EXTRA_VALIDAR_DATO = "VALIDAR_DATO";

	/** Validacion de cada codigo leido; viaja como extra del intent de lectura. */
	public interface ValidarDato extends Serializable {
		/** Texto del error, o null si el codigo es aceptado. */
		String validar(Result resultado);

		void mostrarMensaje(Context context, String mensaje);
	}

	private ValidarDato validador;
	private EditText codigo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		validador = (ValidarDato) getIntent().getSerializableExtra(EXTRA_VALIDAR_DATO);
		codigo = (EditText) findViewById(R.id.capture_codigo);
		findViewById(R.id.capture_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decodificado(codigo.getText().toString());
			}
		});
	}

	private void decodificado(String texto) {
		if (validador != null) {
			String error = validador.validar(new Result(texto, texto.getBytes(), null, null));
			if (error != null) {
				validador.mostrarMensaje(this, error);
				codigo.setText("");
				return;
			}
		}
		Intent resultado = new Intent(getIntent().getAction());
		resultado.putExtra("SCAN_RESULT", texto);
		setResult(RESULT_OK, resultado);
		finish();
	}
}
