package com.alsabex.selfcare.core.controller.location

import android.content.Context

/**
 * One-shot location for callers that take the answer as a function; LocationProvider does the
 * work, and the answer is null when no location can be had.
 */
class LocationFetcher {

    fun fetch(context: Context?, onResult: (LocationProvider.LocationResult?) -> Unit) {
        LocationProvider().requestLocation(context, object : LocationProvider.Callback {
            override fun onLocation(result: LocationProvider.LocationResult?) {
                onResult(result)
            }
        })
    }
}
