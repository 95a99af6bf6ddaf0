/*
 * Stand-in for the Facebook SDK (com.facebook.android:facebook-login / facebook-share 4.x), an
 * outside sign-in and share service: no Facebook app or server is reached, so sign-in fails, a
 * share is reported cancelled and Graph requests complete without data.
 */
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to sign-in and share callbacks.
 */
public interface CallbackManager {

    /**
     * Returns whether the result belonged to the SDK; here results are never the SDK's, since
     * sign-in and share report their outcome without starting an activity.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Makes callback managers.
     */
    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
