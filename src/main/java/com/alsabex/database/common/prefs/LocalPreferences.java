/*
 * Wraps one named SharedPreferences file, opened on each call through the application context,
 * behind typed put and get methods. Writes pass through commitEdit, which applies asynchronously
 * unless the caller asks for a synchronous commit. Getters fall back to zero, false or an empty
 * string for an absent key unless a default is passed. Doubles are stored as their raw long bits
 * under a long key. Debug logging of writes depends on a static flag that is false here.
 */
package com.alsabex.database.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.alsabex.database.common.log.Logger;

public class LocalPreferences {
    private static String logTag = "LocalSharedPreferences";
    private static boolean logging = false;
    private final String mPrefName;
    private final boolean multiProcess;
    protected final Context context;

   public LocalPreferences(final Context context, String name) {
        this(context, name, false);
    }

    public LocalPreferences(final Context context, final String name, boolean multiProcess) {
        // Maintain reference to global context.
        this.context = context.getApplicationContext();
        this.mPrefName = name;
        this.multiProcess = multiProcess;
    }

    /**
     * Apply to an editor, using GingerBread's apply method where possible.
     */
    private static void commitEdit(SharedPreferences.Editor editor, boolean commit) {
        // Below API 9, or when commit is requested, the write is synchronous and blocks the caller
        // until it finishes.
        if(Build.VERSION.SDK_INT >= 9 && !commit) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public final void reset() {
        // clear removes every key in this file, not only keys written through this class.
        final SharedPreferences.Editor editor = getPrefs().edit().clear();
        commitEdit(editor, false);
    }

    /**
     * The file is looked up on every call instead of being cached. MODE_MULTI_PROCESS lets changes
     * from other processes be picked up, and 0 is private mode.
     */
    protected final SharedPreferences getPrefs() {
        final int mode;
        if (multiProcess) {
            mode = Context.MODE_MULTI_PROCESS;
        } else {
            mode = 0;
        }
        return context.getSharedPreferences(mPrefName, mode);
    }

    public final void putInt(String key, int value) {
        putInt(key, value, false);
    }

    protected final void putInt(String key, int value, boolean commit) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        commitEdit(editor, commit);
        if (logging) {
            Logger.debug(logTag, "saveString: mPrefName=" + mPrefName + ", key=" + key + ", value=" + value);
        }
    }

    protected final void putString(String key, String value, boolean commit) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        commitEdit(editor, commit);
        if (logging) {
            Logger.debug(logTag, "saveString: mPrefName=" + mPrefName + ", key=" + key + ", value=" + value + ", sync=" + commit);
        }
    }

    public final void putString(String key, String value) {
        putString(key, value, false);
    }

    public final void putBoolean(String key, boolean value){
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        commitEdit(editor, false);
        if (logging) {
            Logger.debug(logTag, "saveString: mPrefName=" + mPrefName + ", key=" + key + ", value=" + value);
        }
    }

    protected final void putLong(String key, long value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        commitEdit(editor, false);
    }

    protected final void putDouble(final String key, final double value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        // Raw bits keep the exact value, so 1.5 is stored as its IEEE 754 bit pattern and
        // getDouble reads it back unchanged.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        commitEdit(editor, false);
    }

    protected final String getString(String key) {
        return getPrefs().getString(key, "");
    }

    protected final boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return getPrefs().getBoolean(key, defaultValue);
    }

    protected final int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public final int getInt(String key, int defaultValue) {
        return getPrefs().getInt(key, defaultValue);
    }

    protected final long getLong(String key) { return getPrefs().getLong(key, 0); }

    protected final double getDouble(final String key) {
        // An absent key reads as long 0, which decodes to 0.0.
        return  Double.longBitsToDouble(getPrefs().getLong(key, 0));
    }

    protected final long getLongValue(String key) {
        return getPrefs().getLong(key, 0);
    }
}
