package ar.com.branonix.core.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

public class SystemUtils {
	
	/**
     * Determina si la app se encuentra activa
     * 
     * @return <code>true</code> si se encuentra activa, en caso contrario <code>false</code>
     */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean isAppForeground()
    {
		ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        
        if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || 
            appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            return true;
        }
        
        return false;
    }
	
}
