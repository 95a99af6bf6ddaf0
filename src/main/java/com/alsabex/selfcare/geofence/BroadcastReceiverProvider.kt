/*
 * Builds a new broadcast receiver for MapsActivity on each call. The receiver reacts to
 * significant-location-change broadcasts by passing the active geofences carried in the intent to
 * the activity to draw.
 */
package com.alsabex.selfcare.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import com.alsabex.geofencer.Geofencer
import com.alsabex.geofencer.GeofenceModel

internal class BroadcastReceiverProvider constructor(private val activity: MapsActivity) : Function0<BroadcastReceiver> {
    override operator fun invoke(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Draws the active geofences sent with a significant location change
                if (intent?.action == Geofencer.actionSignificantLocationChange) {
                    val geofences = intent.getSerializableExtra(Geofencer.extraActiveGeofences) as List<GeofenceModel>

                    // argb(51, 255, 0, 0) is red with alpha 51/255, about 20% opacity, so the
                    // geofence areas are drawn translucent.
                    activity.drawGeofences(geofences, Color.argb(51, 255, 0, 0))
                }
            }
        }
    }

}
