package ar.com.branonix.actas.ui;

import android.content.Intent;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.ui.custom.screen.FormImpresora;

public class FormImpresoraActas extends FormImpresora{

	@Override
	protected void irAProximaVentana() {
		
		// Outside modo 1 it continues to the first sync. In modo 1 it only closes.
		if (modo!=1){
			Intent in = new Intent(FormImpresoraActas.this,FormSincronizacionActas.class);
			in.putExtra("modo", 0);
			startActivityForResult(in,DkCoreConstants.INTENT_WIZARDMODE_REQCODE);
		}		
		finish();			
	}
}
