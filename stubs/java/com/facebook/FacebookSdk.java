/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook;

import android.content.Context;

/**
 * SDK set-up.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: this stand-in keeps no state.
     */
    public static void sdkInitialize(Context applicationContext) {
    }
}
