/*
 * Holds the geofence models the location code works with: a fixed private list of named
 * coordinates, and a shared mutable list. PersistentService fills the shared list from
 * promotion-location results and scans it when a geofence transition arrives.
 */
package com.alsabex.selfcare.geofence

import com.alsabex.geofencer.GeofenceModel

object GeofenceStore {
    /**
     * Each entry gives only a label, latitude and longitude, unlike the models PersistentService
     * builds, which also pass a radius and an id.
     */
    private val defaultGeofences = listOf(
            GeofenceModel("Henderson Building", 1.2804810, 103.8210250),
            GeofenceModel("Cendex", 1.2803590, 103.8222820),
            GeofenceModel("CFC", 1.2813110, 103.8231400),
            GeofenceModel("Bef Bt Merah Ctrl", 1.2814000, 103.8183280),
            GeofenceModel("Redhill Stn", 1.2895460, 103.8167320),
            GeofenceModel("Blk 59 ", 1.2980080, 103.7969540),
            GeofenceModel("Tanglin Halt Food Centre", 1.2996640, 103.7978920),
            GeofenceModel("Shensiong", 1.3018880, 103.7984130),
            GeofenceModel("Queenstown Swimming Pool", 1.2969730, 103.8024610),
            GeofenceModel("Cendex Ctr (Bus stop)", 1.2803720, 103.8235370),
            GeofenceModel("Tiong Bahru Stn", 1.2862290, 103.8270450),
            GeofenceModel("Pioneer Stn", 1.3376190, 103.6972980),
            GeofenceModel("Boon Lay Stn", 1.3384500, 103.7058070),
            GeofenceModel("Lake Side Stn", 1.3444050, 103.7210740),
            GeofenceModel("Chinese Garden Stn", 1.3426170, 103.7327410),
            GeofenceModel("Jurong West Stn", 1.3334570, 103.7422430),
            GeofenceModel("Clementi Stn", 1.3153060, 103.7650760),
            GeofenceModel("Buona Vista Stn", 1.3072720, 103.7907100),
            GeofenceModel("Orchard MRT", 1.3045940, 103.8319630),
            GeofenceModel("Heron Bay", 1.3763350, 103.9031990),
            GeofenceModel("Kovan Stn", 1.3604980, 103.8853600),
            GeofenceModel("Waterway", 1.4060560, 103.9019330),
            GeofenceModel("Riviera 38", 1.3283700, 103.8635270),
            GeofenceModel("The Nook", 1.2819940, 103.8195240)


    )

    @JvmStatic
    val activeGeofences = mutableListOf<GeofenceModel>()

}
