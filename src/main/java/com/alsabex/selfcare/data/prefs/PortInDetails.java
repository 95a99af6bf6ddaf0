/*
 * Opens the "portin_details" preference store and publishes three public key names for document
 * file entries, adding no accessors of its own.
 */
package com.alsabex.selfcare.data.prefs;

import android.content.Context;

import com.alsabex.database.common.prefs.LocalPreferences;

public final class PortInDetails extends LocalPreferences {

    public static String fileAuthForm = "file_auth_form";
    public static String fileIdFront = "file_id_front";
    public static String fileIdBack = "file_id_back";

    public PortInDetails(Context context) {
        super(context, "portin_details");
    }
}
