/*
 * Binds one key in a LocalPreferences store to a default value. get returns the default while the
 * key is unset, and set writes asynchronously through apply.
 */
package com.alsabex.database.common.prefs;

public final class BooleanPreference {

    private final LocalPreferences prefs;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(LocalPreferences prefs, String key, boolean defaultValue) {
        this.prefs = prefs;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final boolean get() {
        return prefs.getPrefs().getBoolean(key, defaultValue);
    }

    public final void set(boolean newValue) {
        prefs.getPrefs().edit().putBoolean(key, newValue).apply();
    }

    @Override
    public final String toString () {
        // Reads the current value, so key "sync" with default false and a stored true prints
        // "[sync(default=false)=true]".
        return "[" + key + "(default=" + defaultValue + ")=" + get() + "]";
    }

}
