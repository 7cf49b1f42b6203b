package ar.com.branonix.core.ui.custom.component.lectorCodigoBarras;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.ui.custom.component.OnActivityResultListenerComponent;

import com.google.zxing.integration.android.IntentIntegratorLectorBarras;
import com.google.zxing.integration.android.IntentResult;

/**
 * 
 * Campo de texto cuyo valor puede cargarse leyendo un codigo de barras.
 *
 */
public class DkTextFieldCodigoBarras extends EditText implements OnActivityResultListenerComponent{

	private static final String _VERSION="$Id: DkBotonHijoField.java 656 2010-11-24 17:11:03Z usr $";
	
	/** Constante a usar en log para debug **/
	private static final boolean DEBUG = false;
	
    private Context context;
    
    private boolean usarCodigoBarras=false;
    
    /**
     * tipoCampo "2" enables the scan option in the context menu; any other value, or null, leaves
     * a plain text field.
     */
    public DkTextFieldCodigoBarras(Context context, String tipoCampo){
    	super(context);
    	
    	usarCodigoBarras=DkCoreConstants.CAMPO_DE_TEXTO_A_USAR_CODIGO_BARRAS.equals(tipoCampo);
    	
    	// The view id tells which field asked for the scan, so the result comes back to this field.
    	// It must be unique: fields built in the same millisecond shared a time-based id.
    	int id=View.generateViewId();
    	//Cargar el id nuevo para asi cuando asocie el Activity Result se volverá a ese campo
    	this.setId(id);
    	
    	this.context=context;

    }
    
    private boolean leerCodigosDeBarras(){
    	
    	return usarCodigoBarras;
    }
    

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    	super.onCreateContextMenu(menu);
    	    	
    	if (leerCodigosDeBarras()){
	    	MenuItem option0 = menu.add(0, 1, 0, R.string.s_barcode_opcion_menu);
	    	option0.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					
					leerCodigo();
					
					return true;
				}
			});
    	}
    }
    
    protected void leerCodigo(){

        // context must be an Activity, otherwise this cast throws ClassCastException.
        IntentIntegratorLectorBarras integrator = new IntentIntegratorLectorBarras((Activity)context, this.getId());
        AlertDialog alert=integrator.initiateScan();
        
        if (alert!=null){
        	alert.setTitle("DkAplicacion");
        }
        
    }
    

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
    	
        // Feedback needs both a parsed result and RESULT_OK, but the text is set whenever a parsed
        // result has contents.
        IntentResult scanResult = IntentIntegratorLectorBarras.parseActivityResult(requestCode, resultCode, intent);
	
    	//Error
    	if(scanResult == null || resultCode!=Activity.RESULT_OK){
    		ejecutarAvisoLectura(false);
    		
        }else{
        	//OK, lo leyo
    		ejecutarAvisoLectura(true);
        }
    	
    	// process the scan result
		if (scanResult != null && scanResult.getContents() != null) {
			
			//aca pinto el campo con el resultado
			setText(scanResult.getContents());
			
		}
    	
    }
    
    private void ejecutarAvisoLectura(boolean lecturaOk) {

    	
    	//Avisar que lo leyo o lee mal, de acuerdo al perfil
        AudioManager am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Silent mode gives no feedback, vibrate mode vibrates and normal mode plays a sound.
        switch (am.getRingerMode()){
            case AudioManager.RINGER_MODE_VIBRATE:
                ejecutarVibracion(lecturaOk);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                ejecutarSonido(lecturaOk);
                break;
            default:
                break;
        }
    }
    
    
    private void ejecutarVibracion(boolean lecturaOk) {

        // The same 500 ms vibration is used for a good and a bad read.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(500);
    	
    }
    

    private void ejecutarSonido(final boolean lecturaOk) {
    	
    	// Playback and the wait run off the UI thread so the sleep does not freeze the screen.
    	Thread t = new Thread() {
            @Override
            public void run() {
            	
            	MediaPlayer player;
            	
                if (lecturaOk){
                	player = MediaPlayer.create(context, R.raw.beep01);
                }
                else{
                	player = MediaPlayer.create(context, R.raw.fail02);
                }
            	
                // The player is released only after its duration plus 100 ms, so the sound is not
                // cut off. If create returned null, the exception is caught and printed.
                try {
                	//Ejecutar la musica
                	player.start();
                	
                	//Esperar que termine
                	Thread.sleep(player.getDuration()+100); 
                	
                	//Liberar la memoria
                	player.release();
                	
                } catch (Exception e) {
                	e.printStackTrace();
                }                 
            }
        };
        t.start();

    	
    }

}
