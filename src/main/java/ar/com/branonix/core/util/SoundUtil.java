/*
 * Plays one raw sound resource only when the device ringer is in normal mode. The constructor
 * takes the application Context from DkCoreContext under APP_CONTEXT and prepares a MediaPlayer.
 * play reuses that player, or recreates it when an earlier playback or a skipped play released it.
 */
package ar.com.branonix.core.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;

public class SoundUtil {

    private Context context;
    private AudioManager am;
    MediaPlayer mp;
    private int rawId;


    public SoundUtil(int rawId) {

        context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.rawId = rawId;
        mp = MediaPlayer.create(context, rawId);
    }
    
    public void play() {
    	if (mp == null) {
    		mp = MediaPlayer.create(context, rawId);
    	}
    	// In silent or vibrate mode the player is released instead of started, so the next play
    	// call builds a new one.
    	if (isNormalMode()) {
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    			@Override
    			public void onCompletion(MediaPlayer player) {
    				player.release();
    				// Clears the field only while it still points at the finished player, so any
    				// other instance held there is kept.
    				if (mp == player) {
    					mp = null;
    				}
    			}
    		});
    		mp.start();
    	} else {
    		mp.release();
    		mp = null;
    	}
	}
    
    /**
     * Any ringer mode other than the three listed also counts as not normal.
     */
    private boolean isNormalMode() {
        boolean normal = false;
    	switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                Log.i("MyApp","Silent mode");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Log.i("MyApp","Vibrate mode");
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                Log.i("MyApp","Normal mode");
                normal = true;
                break;
        }
    	return normal;
    }

}
