/*
 * Keeps developer-facing switches in the "debug_setting" preference store, reached through one
 * shared instance created on first use. Two BooleanPreference fields wrap the PaaS override flags,
 * the server PaaS value is read by key, and the location-service flag is written together with a
 * text timestamp of its last change.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;

import com.alsabex.database.common.prefs.BooleanPreference;
import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;

import java.util.Calendar;

public final class DebugSettings extends LocalPreferences {

    public static String serverPaas = "server_paas";
    private static String overridePaas = "override_paas";
    private static String localPaas = "local_paas";
    private static String lbsLocationServiceStatus = "lbs_location_service_status";
    private static String lbsLocationServiceStatusLastTimestamp = "lbs_location_service_status_last_timestamp";

    /**
     * Both wrappers are bound to this store and read false until written.
     */
    public final BooleanPreference overridePaasSetting = new BooleanPreference(this, overridePaas, false);
    public final BooleanPreference localPaasSetting = new BooleanPreference(this, localPaas, false);

    private static DebugSettings instance;

    public static DebugSettings getInstance() {
        if (instance == null) {
            instance = new DebugSettings(AmApplication.getAppContext());
        }
        return instance;
    }

    private DebugSettings(Context context) {
        super(context, "debug_setting", true);
    }

    public final String getServerPaas() {
        return getString(serverPaas);
    }

    public final boolean isLbsLocationServiceEnabled() {
        return getBoolean(lbsLocationServiceStatus);
    }

    /**
     * Writes the flag first, then stores the current time as Date.toString() text in the device's
     * default time zone, so the timestamp reads back as a string rather than as milliseconds.
     */
    public final void setLbsLocationServiceEnabled(boolean value) {
        putBoolean(lbsLocationServiceStatus, value);
        String currentDate = Calendar.getInstance().getTime().toString();
        putString(lbsLocationServiceStatusLastTimestamp, currentDate);
    }

    public final String getLbsLocationServiceStatusLastTimestamp() {
        return getString(lbsLocationServiceStatusLastTimestamp);
    }
}
