/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics crash reporting SDK),
 * which no Maven registry serves. Only the member the app calls is here: logException writes the
 * exception it is given to the Android log instead of sending it to the Crashlytics service.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "logException", throwable);
	}
}
