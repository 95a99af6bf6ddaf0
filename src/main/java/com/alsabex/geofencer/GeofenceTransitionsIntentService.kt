package com.alsabex.geofencer

import android.app.IntentService
import android.content.Intent
import android.util.Log

class GeofenceTransitionsIntentService : IntentService("GeofenceTransitionsIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        // Rewrites the incoming intent as a broadcast limited to this app's package; clearing the
        // component stops it targeting this service again.
        intent?.action = Geofencer.actionTransition
        intent?.component = null
        intent?.setPackage(packageName)
        Log.d("LocationService", "Geofencer  IntentService: $intent")
        sendBroadcast(intent)

    }

}
