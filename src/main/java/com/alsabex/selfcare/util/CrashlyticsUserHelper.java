/*
 * Tags crash reports with the normalized phone number from stored credentials. This happens only
 * when BuildFlags.nonProdEnabled is set and the user is registered.
 */
package com.alsabex.selfcare.util;

import android.content.Context;

import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.crashlytics.android.Crashlytics;

public final class CrashlyticsUserHelper {

    /**
     * Does nothing for a null context or an unregistered user, so it can be called again after
     * registration to set the identifier.
     */
    public static void updateCrashlyticsUser(final Context context) {
        if (BuildFlags.nonProdEnabled) {
            if (context != null) {
                final CredentialsPreferences credentialsPreferences = new CredentialsPreferences(context);
                if (credentialsPreferences.isRegistered()) {
                    Crashlytics.setUserIdentifier(credentialsPreferences.getNormalizedPhoneNumber());
                }
            }
        }
    }
}
