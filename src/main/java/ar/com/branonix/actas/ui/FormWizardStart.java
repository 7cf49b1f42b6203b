/*
 * First wizard screen: its continue button opens FormWizardSemic and closes this activity, while
 * back asks for confirmation before leaving. FormRegistrar opens it when the app is not yet
 * configured.
 */
package ar.com.branonix.actas.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import ar.com.R;
import ar.com.branonix.core.DkCoreConstants;

public class FormWizardStart extends Activity {

	private Button _btn_continuar   = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_formwizardstart);
		
		_btn_continuar = (Button)findViewById(R.id.btn_continuar);
		_btn_continuar.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v){
				continuar();
			}
			
		});
		
	}
	private void continuar(){
	// pasa a la pantalla de semiconstantes del wizard
		Intent in = new Intent(this,FormWizardSemic.class);
		// The request code is the shared wizard one that onActivityResult checks. finish runs
		// right after, so this screen does not stay under the next one.
		startActivityForResult(in, DkCoreConstants.INTENT_WIZARDMODE_REQCODE);		
		finish();
	}
	@Override
	public void onBackPressed() {		
		// Back shows the yes/no dialog built in onCreateDialog instead of closing at once.
		showDialog(DkCoreConstants.DIALOG_YES_NO_MESSAGE);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;		
		switch (id) {
			case DkCoreConstants.DIALOG_YES_NO_MESSAGE:
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.s_wizard_configuracion)
				.setMessage(R.string.s_login_wizard_not_finished)
				.setPositiveButton(R.string.s_btn_aceptar, new DialogInterface.OnClickListener() {
					// Accepting closes this screen. Cancelling only logs, and the dialog closes on
					// its own, leaving the user on this screen.
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("DKCORE"," El usuario escogio cerrar la app.");
						finish();
					}
				})
				.setNegativeButton(R.string.s_btn_cancelar, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.d("DKCORE"," El usuario escogio continuar en esta pantalla.");
					}
				})
				.create();
				break;
				// Any other id yields no dialog.
				default: dialog = null;
		}    	
		return dialog;	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);  
		// This matches the request code used to open FormWizardSemic.
		if(requestCode==DkCoreConstants.INTENT_WIZARDMODE_REQCODE){
			finish();
		}
	}
	
}
