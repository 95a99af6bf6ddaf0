/*
 * Static entry points, also callable from Java, that start PersistentService only when GPS is
 * enabled, and stop it while clearing the LBS flag.
 */
package com.alsabex.selfcare.geofence

import android.content.Context
import android.content.Intent
import com.alsabex.geofencer.Geofencer
import com.alsabex.selfcare.data.prefs.DebugSettings

class PersistentServiceController {
    companion object {

        @JvmStatic
        fun isEnabled(context: Context): Boolean {
            return Geofencer.isGpsEnabled(context)
        }

        @JvmStatic
        fun startIfEnabled(context: Context): Boolean {
            // A false return means GPS is off and no start was requested.
            if (isEnabled(context)) {
                context.startService(Intent(context, PersistentService::class.java))
                return true
            } else {
                return false
            }
        }

        @JvmStatic
        fun stopPersistentService(context: Context) {
            context.stopService(Intent(context, PersistentService::class.java))
            // Clears the LBS flag even if the service was not running.
            DebugSettings.getInstance().isLbsLocationServiceEnabled = false
        }
    }
}
