package com.alsabex.selfcare.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.geofencer.GeofenceModel
import com.alsabex.geofencer.Geofencer
import com.google.android.gms.maps.model.LatLng

/**
 * Debug screen for the promo locations: shows the current location and the active geofences
 * sent with each significant location change, and posts a new promo location. The map itself is
 * not available here (Maps is not served), so the fences are listed as text.
 */
class MapsActivity : AppCompatActivity() {

    var currentLatLng: LatLng? = null
        private set

    private lateinit var locationText: TextView
    private lateinit var geofencesText: TextView
    private val geofenceReceiver: BroadcastReceiver = BroadcastReceiverProvider(this)()

    private val locationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val location = intent?.getParcelableExtra<Location>(Geofencer.extraTriggeringLocation)
            if (location != null) {
                currentLatLng = LatLng(location.latitude, location.longitude)
                locationText.text = getString(R.string.promo_map_location, location.latitude, location.longitude)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_promo_map)
        locationText = findViewById(R.id.promo_map_location)
        geofencesText = findViewById(R.id.promo_map_geofences)
        findViewById<TextView>(R.id.promo_map_post).setOnClickListener(PromoLocationDialogListener(this))
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter(Geofencer.actionSignificantLocationChange)
        // Only this app's own broadcasts: NOT_EXPORTED from API 33, and before that the signature
        // permission that the manifest declares and only this app holds.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(geofenceReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(geofenceReceiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            registerReceiver(locationReceiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(geofenceReceiver)
        unregisterReceiver(locationReceiver)
    }

    /**
     * Lists the fences; the colour is the one they would be drawn in, applied to the text.
     */
    fun drawGeofences(geofences: List<GeofenceModel>, color: Int) {
        geofencesText.setTextColor(color or 0xFF000000.toInt())
        geofencesText.text = geofences.joinToString("\n") {
            getString(R.string.promo_map_geofence, it.label, it.lat, it.lng, it.radius)
        }
    }
}
