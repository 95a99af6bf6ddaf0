/*
 * Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics), a crash-reporting service
 * that Maven Central does not serve. Nothing is reported; log lines go to the device log only.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit.
 */
public final class Crashlytics extends Kit {

    /**
     * Writes the message to the device log at the given priority.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    /**
     * No reports are sent, so the user is not recorded.
     */
    public static void setUserIdentifier(String identifier) {
    }
}
