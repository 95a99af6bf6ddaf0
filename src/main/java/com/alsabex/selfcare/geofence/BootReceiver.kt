/*
 * Runs after device boot and decides whether the persistent location service should run. It starts
 * the service only when three things all hold: the server setting for location-based services, the
 * user's location-based marketing preference, and account registration. Otherwise it stops the
 * service.
 */
package com.alsabex.selfcare.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.settings.ServerSettings

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Log.d("BootReceiver", "Boot received - running geofence and persistent service.")

        // The && operator short-circuits, so once one check fails the later settings are not read.
        val isConfigured = ServerSettings.getInstance().isLocationBasedServiceEnabled
                && UserPreferences.getInstance().getLocationBasedMarketingStatus().get()
                && CredentialsPreferences.getInstance().isRegistered
        if (isConfigured) {
            PersistentServiceController.startIfEnabled(context)
        } else {
            PersistentServiceController.stopPersistentService(context)
        }
    }
}
