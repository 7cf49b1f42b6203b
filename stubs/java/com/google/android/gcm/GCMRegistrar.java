// Stands in for com.google.android.gcm.GCMRegistrar, the client helper of the old Google Cloud
// Messaging push service (gcm.jar), which no Maven registry serves and whose service is shut down.
// register hands the app a new registration id through the REGISTRATION broadcast its receiver
// listens for, as GCM did; the id is kept in the app's preferences for getRegistrationId.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    private static final String PREFERENCIAS = "com.google.android.gcm";
    private static final String CLAVE_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** This stand-in needs nothing from the device. */
    public static void checkDevice(Context context) {
    }

    /** Throws when no receiver of the app handles the REGISTRATION broadcast. */
    public static void checkManifest(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_RESOLVED_FILTER);
        if (receivers == null || receivers.isEmpty()) {
            throw new IllegalStateException("No receiver for action " + ACTION_REGISTRATION);
        }
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(CLAVE_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String regId = senderIds[0] + ":" + UUID.randomUUID();
        prefs(context).edit().putString(CLAVE_REG_ID, regId).commit();
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static void unregister(Context context) {
        prefs(context).edit().remove(CLAVE_REG_ID).commit();
        Intent intent = new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
    }
}
