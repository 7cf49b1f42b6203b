package ar.com.branonix.actas.ui;

import android.content.Intent;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.ui.custom.screen.FormSincronizacion;

public class FormSincronizacionActas extends FormSincronizacion {

	@Override
	protected void irAProximaVentana() {
		
		Intent intent;
		// Any modo other than MODO_NORMAL is the first sync. It ends wizard mode so DkActas stops treating
		// the install as unconfigured.
		if (modo!=MODO_NORMAL){
			// acá está el wizard mode, lo desactivamos
			DkCoreContext.getInstance().updateValueInContext(
					"WIZARDMODE",Boolean.FALSE);
			
			intent = new Intent(this,ar.com.branonix.actas.ui.ActasMainScreen.class);
			startActivity(intent);
		}
		// solo mando resultado sincronizado
		setResult(111);
		finish();
	}
}
