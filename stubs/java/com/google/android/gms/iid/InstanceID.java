/*
 * Stand-in for Google Play services Instance ID (com.google.android.gms:play-services-iid), which
 * Maven Central does not serve. Keeps a random per-install id in the app's preferences.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * One identifier per app install, made on first use and dropped by {@link #deleteInstanceID()}.
 */
public final class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.standin";
    private static final String KEY_ID = "instance_id";
    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /**
     * Returns this install's id, making a new one if there is none.
     */
    public synchronized String getId() {
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /**
     * Forgets the id; the next {@link #getId()} makes a new one.
     */
    public synchronized void deleteInstanceID() throws IOException {
        prefs.edit().remove(KEY_ID).apply();
    }
}
