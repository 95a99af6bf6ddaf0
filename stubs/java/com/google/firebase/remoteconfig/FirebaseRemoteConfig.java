/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which Maven Central
 * does not serve. No config server is reached: a fetch completes with nothing new, so every value
 * read is the default set from the app's XML defaults resource.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Feature flags read by key, per namespace; the defaults come from an XML resource of
 * {@code <entry><key>…</key><value>…</value></entry>} elements.
 */
public final class FirebaseRemoteConfig {

    public static final String DEFAULT_NAMESPACE = "configns:firebase";

    private static final String TAG = "FirebaseRemoteConfig";
    private static final Set<String> TRUE_VALUES =
            new HashSet<>(Arrays.asList("1", "true", "t", "yes", "y", "on"));
    private static FirebaseRemoteConfig instance;

    private final Map<String, Map<String, String>> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /**
     * Replaces the defaults of the default namespace with the entries of the given XML resource.
     * A resource that cannot be parsed leaves the defaults as they were.
     */
    public void setDefaults(int resourceId) {
        Map<String, String> values = new HashMap<>();
        XmlResourceParser parser =
                FirebaseApp.getInstance().getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        values.put(key, value);
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Caught exception while parsing XML resource. Skipping setDefaults.", e);
            return;
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.put(DEFAULT_NAMESPACE, values);
        }
    }

    /**
     * Fetches remote values; there is no config server, so the task succeeds with nothing new.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    /**
     * Makes the last fetched values active; returns false as no fetch ever brings values.
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * The value of the key in the namespace as a boolean: "1", "true", "t", "yes", "y" and "on"
     * (any case) are true, anything else or a missing key is false.
     */
    public synchronized boolean getBoolean(String key, String namespace) {
        Map<String, String> values = defaults.get(namespace);
        String value = values != null ? values.get(key) : null;
        return value != null && TRUE_VALUES.contains(value.trim().toLowerCase(Locale.ROOT));
    }
}
