/*
 * Serializable value holding a geofence's label, centre coordinates, radius and id.
 */
package com.alsabex.geofencer

import java.io.Serializable

data class GeofenceModel(
    val label: String,
    val lat: Double,
    val lng: Double,
    val radius: Double = 100.0,
    val id: String = "",
): Serializable {

    companion object {
        /**
         * Fixed so serialized instances stay readable when the class changes.
         */
        private const val serialVersionUID = -7604028262370438645L
    }
}
