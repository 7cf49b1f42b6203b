package ar.com.branonix.actas.ui;

import android.content.Intent;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.ui.custom.screen.FormImpresora;
import ar.com.branonix.core.ui.custom.screen.FormSincronizacion;

public class FormImpresoraActas extends FormImpresora{

	@Override
	protected void irAProximaVentana() {
		
		// Outside MODO_NORMAL it continues to the first sync. In MODO_NORMAL it only closes.
		if (modo!=MODO_NORMAL){
			Intent in = new Intent(FormImpresoraActas.this,FormSincronizacionActas.class);
			in.putExtra("modo", FormSincronizacion.MODO_WIZARD);
			startActivityForResult(in,DkCoreConstants.INTENT_WIZARDMODE_REQCODE);
		}		
		finish();			
	}
}
