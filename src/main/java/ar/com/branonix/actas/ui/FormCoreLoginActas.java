package ar.com.branonix.actas.ui;

import android.content.Intent;

import ar.com.branonix.core.ui.custom.screen.FormCoreLogin;
import ar.com.branonix.core.ui.custom.screen.FormSincronizacion;

/**
 * After login, MODO_NORMAL goes to the main screen when configured and to the first sync otherwise.
 * MODO_CONFIG, a new user, always goes to the first sync. Any other modo just closes.
 */
public class FormCoreLoginActas extends FormCoreLogin{

	@Override
	protected void irAProximaScreen() {		
		Intent intent;
		if (modo==MODO_NORMAL){
			
			if (estaLaAplicacionConfigurada()){					
				/*
				 * ACA VERIFICAR SINCRONIZACION AUTOMATICA
				 */
				verificarSincronizacionAutomatica(getCbo());	

				intent = new Intent(FormCoreLoginActas.this, ActasMainScreen.class); 
				startActivity(intent);
			}else{
				// lo mando a la primera sincronizacion
				intent = new Intent(FormCoreLoginActas.this,FormSincronizacionActas.class);
				intent.putExtra("modo", FormSincronizacion.MODO_WIZARD);
				startActivity(intent);
			}	
			finish();
		}				 		      		
		// This is a separate check, not an else. MODO_NORMAL has already finished above.
		if (modo==MODO_CONFIG){
			// usuario nuevo, lo mando a sincronizar (mando los datos del usuario y linea para crearlo en el server si hace falta)
			intent = new Intent(FormCoreLoginActas.this,FormSincronizacionActas.class);
			intent.putExtra("modo", FormSincronizacion.MODO_WIZARD);
			startActivity(intent);
		}
		finish();
	}
}
