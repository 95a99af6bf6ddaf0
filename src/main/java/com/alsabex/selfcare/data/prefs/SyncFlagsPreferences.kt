/*
 * Keeps sync-related flags in the local preference store named "sync_flags_prefs"; for now it only
 * reads and writes a contacts data version number under one fixed key.
 */
package com.alsabex.selfcare.data.prefs

import android.content.Context
import com.alsabex.database.common.prefs.LocalPreferences

class SyncFlagsPreferences(context: Context) : LocalPreferences(context, "sync_flags_prefs") {

    private val CONTACTS_DATA_VERSION_KEY = "contacts_data_version";

    fun setContactsDataVersion(dataVersion: Int) {
        putInt(CONTACTS_DATA_VERSION_KEY, dataVersion, true)
    }

    fun getContactsDataVersion(): Int {
        return getInt(CONTACTS_DATA_VERSION_KEY)
    }
}
