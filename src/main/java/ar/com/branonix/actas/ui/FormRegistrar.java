/*
 * Decides where registration leads: in wizard mode a configured app opens the main screen and an
 * unconfigured one starts FormWizardStart. Outside wizard mode it just closes.
 */
package ar.com.branonix.actas.ui;

import android.content.Intent;

import ar.com.branonix.core.ui.custom.screen.RegistrarUsuarioActivity;

public class FormRegistrar extends RegistrarUsuarioActivity {

	@Override
	protected void irAProximaScreen() {
		
		if (wizardMode){
			if (estaLaAplicacionConfigurada()){		
				Intent intent = new Intent(FormRegistrar.this, ActasMainScreen.class); 
				startActivity(intent);
			}else{
				Intent intent = new Intent(FormRegistrar.this, ar.com.branonix.actas.ui.FormWizardStart.class);
				startActivity(intent);
			}	  
		}
		finish(); 
		
	}
}
