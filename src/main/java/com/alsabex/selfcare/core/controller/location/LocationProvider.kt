package com.alsabex.selfcare.core.controller.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import java.io.IOException
import java.util.Locale

/**
 * One-shot location of the device: the fused provider's last fix, else one fresh fix, with the
 * country and region the geocoder gives for it. The answer comes on the main thread; it is null
 * without location permission or when no fix comes within FIX_TIMEOUT_MS.
 */
class LocationProvider {

    interface Callback {
        fun onLocation(result: LocationResult?)
    }

    /**
     * A fix with its country code and region (null where the geocoder finds none). isNewLocation
     * is true when the country differs from that of the previous fix handed out.
     */
    class LocationResult(
            val coordinates: Location,
            val countryCode: String?,
            val region: String?,
            val isNewLocation: Boolean)

    private val mainHandler = Handler(Looper.getMainLooper())

    fun requestLocation(context: Context?, callback: Callback) {
        val appContext = context?.applicationContext
        if (appContext == null || !hasPermission(appContext)) {
            callback.onLocation(null)
            return
        }
        val client = LocationServices.getFusedLocationProviderClient(appContext)
        try {
            client.lastLocation.addOnCompleteListener { task ->
                val location = if (task.isSuccessful) task.result else null
                if (location != null) {
                    resolve(appContext, location, callback)
                } else {
                    requestFreshFix(appContext, client, callback)
                }
            }
        } catch (e: SecurityException) {
            callback.onLocation(null)
        }
    }

    private fun requestFreshFix(context: Context, client: FusedLocationProviderClient, callback: Callback) {
        var answered = false
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(result: com.google.android.gms.location.LocationResult?) {
                val location = result?.lastLocation ?: return
                if (answered) return
                answered = true
                client.removeLocationUpdates(this)
                resolve(context, location, callback)
            }
        }
        val request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setNumUpdates(1)
        try {
            client.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        } catch (e: SecurityException) {
            callback.onLocation(null)
            return
        }
        mainHandler.postDelayed({
            if (!answered) {
                answered = true
                client.removeLocationUpdates(locationCallback)
                callback.onLocation(null)
            }
        }, FIX_TIMEOUT_MS)
    }

    /**
     * The geocoder may go to the network, so it runs off the main thread.
     */
    private fun resolve(context: Context, location: Location, callback: Callback) {
        Thread {
            var countryCode: String? = null
            var region: String? = null
            if (Geocoder.isPresent()) {
                try {
                    Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.latitude, location.longitude, 1)
                            ?.firstOrNull()
                            ?.let {
                                countryCode = it.countryCode
                                region = it.adminArea
                            }
                } catch (e: IOException) {
                } catch (e: IllegalArgumentException) {
                }
            }
            val result = synchronized(LocationProvider::class.java) {
                val isNew = countryCode != lastCountryCode
                lastCountryCode = countryCode
                LocationResult(location, countryCode, region, isNew)
            }
            mainHandler.post { callback.onLocation(result) }
        }.start()
    }

    private fun hasPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val FIX_TIMEOUT_MS = 30_000L

        /** Country of the previous fix handed out, for isNewLocation. */
        private var lastCountryCode: String? = null
    }
}
