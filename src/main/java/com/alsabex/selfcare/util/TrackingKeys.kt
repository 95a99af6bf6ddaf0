/*
 * String keys for tracking data, where locationKey stays private to this object.
 */
package com.alsabex.selfcare.util

object TrackingKeys {

    @JvmStatic
    val categoryKey = "category"
    @JvmStatic
    val dateKey = "date"
    private val locationKey = "location"
    @JvmStatic
    val exclusiveKey = "exclusive"

}
