/*
 * Stand-in for Google Tag Manager (com.google.android.gms:play-services-tagmanager-v4-impl), which
 * Maven Central does not serve. Events are not sent anywhere; they are logged when Tag Manager's
 * verbose logging is on.
 */
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The data layer that analytics events are pushed to.
 */
public final class DataLayer {

    private static final String TAG = "GoogleTagManager";

    private final TagManager tagManager;

    DataLayer(TagManager tagManager) {
        this.tagManager = tagManager;
    }

    /**
     * Builds a map from alternating keys and values, e.g. mapOf("event", "open", "value", 3).
     */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!(keysAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + keysAndValues[i]);
            }
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Pushes the given values with "event" set to the event name.
     */
    public void pushEvent(String eventName, Map<String, Object> update) {
        Map<String, Object> event = new HashMap<>(update);
        event.put("event", eventName);
        if (tagManager.verboseLogging) {
            Log.v(TAG, "push " + event);
        }
    }
}
