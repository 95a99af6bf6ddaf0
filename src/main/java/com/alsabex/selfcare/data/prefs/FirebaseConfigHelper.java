/*
 * Reads the analytics on/off flag from Firebase Remote Config and starts a new fetch on every
 * read. The config object is taken once from the application and kept in a static field. Each
 * fetch activates its values only when the task succeeds, and that happens asynchronously, so a
 * read returns the values active at that moment, which may come from an earlier fetch.
 */
package com.alsabex.selfcare.data.prefs;

import com.alsabex.selfcare.AmApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class FirebaseConfigHelper {

    static FirebaseRemoteConfig remoteConfig;
    private static FirebaseConfigHelper instance;
    private long cacheExpirationSeconds = 3600;

    public static FirebaseConfigHelper getInstance() {
        if (instance == null) {
            instance = new FirebaseConfigHelper();
        }
        return instance;
    }

    private FirebaseRemoteConfig fetchRemoteConfig() {
        if (remoteConfig == null) {
            remoteConfig = AmApplication.getInstance().getRemoteConfig();
            // fetch every hour in production mode
            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                // Developer mode drops the cache window from 3600 seconds to zero, so every fetch
                // goes to the server.
                cacheExpirationSeconds = 0;
            }
        }
        remoteConfig.fetch(cacheExpirationSeconds)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                        }
                    }
                });
        return remoteConfig;
    }

    public final boolean isAnalyticsEnabled() {
        return fetchRemoteConfig().getBoolean("firebase_analytics_enabled", "configns:firebase");
    }
}
