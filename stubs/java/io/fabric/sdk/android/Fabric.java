/*
 * Stand-in for Fabric (io.fabric.sdk.android:fabric), the crash-reporting kit host, which Maven
 * Central does not serve. Kits are accepted and nothing is started.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Starts the app's kits.
 */
public final class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
