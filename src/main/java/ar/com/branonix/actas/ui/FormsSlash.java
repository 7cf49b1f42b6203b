package ar.com.branonix.actas.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ar.com.R;

/**
 * Splash screen shown for SLEEP_TIME seconds before opening DkActas. With the "Exit me" extra set
 * to true it finishes at once without showing anything.
 */
public class FormsSlash extends Activity {

    /* Constants */
    private static String TAG = FormsSlash.class.getName();
    /**
     * Seconds, multiplied by 1000 in run, so 5 gives 5000 ms.
     */
    private static long SLEEP_TIME = 5; // Sleep for some time

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle icicle) {
            super.onCreate(icicle);
            Log.i("DKCORE", "***** FormsSlash, onCreate  *******"); 
            Intent intent = getIntent();
            boolean exit = intent.getBooleanExtra("Exit me", false);
            if(exit){
            	Log.i("DKCORE", "***** ActasMainScreen, onCreate  EXIT  *******"); 
            	finish();
            }
            else{ 
            	/* Remove the title bar */
            	requestWindowFeature(Window.FEATURE_NO_TITLE);
            	getWindow().setFlags(
            			WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            			WindowManager.LayoutParams.FLAG_FULLSCREEN);            
            	// Must come after requestWindowFeature, because Android rejects window features
            	// requested once content is set.
            	setContentView(R.layout.layout_formacercade);
            	
            	TextView tv = (TextView)findViewById(R.id.tvderechos);            	
            	tv.setText(getResources().getString(R.string.str_splash));
            	// The delay runs on a separate thread so the UI thread is not blocked while
            	// waiting.
            	IntentLauncher launcher = new IntentLauncher(); 
            	launcher.start();
            }
    }

    /**
    * Thread that sleeps for SLEEP_TIME seconds and then
    * opens the main activity.
    *
    */
    private class IntentLauncher extends Thread { 
            /** Sleep for some time and than start new activity. */ 
            @Override 
            public void run() { 
                    try { 
                            Thread.sleep(SLEEP_TIME * 1000); 
                    } catch (Exception e) { 
                            // An interrupted sleep is only logged, and DkActas is then opened
                            // early.
                            Log.e(TAG, e.getMessage()); 
                    }

                    // Start main activity after a while 
                    Intent intent = new Intent(FormsSlash.this, DkActas.class);
                    // Finishing afterwards keeps back from returning to the splash.
                    startActivity(intent);

                    // Destroy activity
                    FormsSlash.this.finish(); 
            } 
    }
}
