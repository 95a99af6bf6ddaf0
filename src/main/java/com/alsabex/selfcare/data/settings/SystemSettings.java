/*
 * Stores local UI switches in the "system" preference file: which dashboard sections appear, the
 * boost section value and the selected server index. Circles Talk, device plan and Discover
 * default to hidden, while customize and bills default to shown. Several keys are public so other
 * code can read and write the same entries.
 */
package com.alsabex.selfcare.data.settings;

import android.content.Context;

import com.alsabex.database.common.prefs.LocalPreferences;

public final class SystemSettings extends LocalPreferences {

    private static String showIntroKey = "show_intro";
    private static String showCoachKey = "show_coach";
    /**
     * Public keys let other code write these entries directly; this class only reads them.
     */
    public static String showCirclesTalkKey = "show_circles_talk";
    public static String showDevicePlanKey = "show_device_plan";
    public static String boostSectionValueKey = "boost_section_value";
    public static String selectedServerKey = "selected_server";
    public static String showDiscoverKey = "show_discover";
    private static String showCustomizeKey = "show_customize";
    private static String showBillsKey = "show_bills";

    public SystemSettings(Context context){
        super(context, "system");
    }

    public boolean isCirclesTalkShown(){
        return getBoolean(showCirclesTalkKey, false);
    }

    public boolean isDevicePlanShown(){
        return getBoolean(showDevicePlanKey, false);
    }

    public int getBoostSectionValue(){
        return getInt(boostSectionValueKey);
    }

    /**
     * Stores the index under selectedServerKey; nothing here reads it back, so readers use the
     * public key.
     */
    public void setSelectedServer(int server){
        putInt(selectedServerKey, server);
    }

    public boolean isCustomizeShown(){
        return getBoolean(showCustomizeKey, true);
    }

    public void setCustomizeShown(boolean shown){
        putBoolean(showCustomizeKey, shown);
    }

    public boolean isBillsShown(){
        return getBoolean(showBillsKey, true);
    }

    public void setBillsShown(boolean shown){
        putBoolean(showBillsKey, shown);
    }

    public boolean isDiscoverShown(){
        return getBoolean(showDiscoverKey, false);
    }
}
