/*
 * Runs a sticky background service that links the geofencing component to the account and
 * analytics layers. On creation it registers a receiver for four Geofencer actions, subscribes
 * promotionListener to the session service, writes the stored geofences and starts the Geofencer
 * service. onDestroy stops, unsubscribes and unregisters in the opposite order. Successful
 * promotion results replace GeofenceStore.activeGeofences, rewrite the geofences and broadcast a
 * refresh. Dwell transitions and significant location changes are reported to the account
 * controller, with lastLocation and initialFixSent carrying state between these callbacks.
 */
package com.alsabex.selfcare.geofence

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.alsabex.api.http.api.promolocation.PromoLocationModel
import com.alsabex.geofencer.GeofenceModel
import com.alsabex.geofencer.Geofencer
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.prefs.DebugSettings
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import java.util.Calendar

class PersistentService : Service() {

    /**
     * Set on each significant-location-change broadcast and attached to later refresh broadcasts.
     * While it is still null, refreshes go out with no location extra.
     */
    private var lastLocation: Location? = null
    /**
     * Makes the first refresh broadcast of this service instance, and only that one, carry the
     * is-first extra. It resets only when a new instance is created.
     */
    private var initialFixSent = false

    /**
     * Built lazily, so the same receiver object is registered in onCreate and unregistered in
     * onDestroy.
     */
    private val mBroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Log.d("LocationService", "Persistent Service: $intent")
                // All four actions, including the start and stop bookkeeping, are dropped while
                // the account is not registered.
                if (CredentialsPreferences.getInstance().isRegistered) {
                    when (intent?.action) {
                        Geofencer.actionTransition -> {
                            Log.d("LocationService", "ACTION_GEOFENCE_TRANSITION")
                            val geofenceEvent = GeofencingEvent.fromIntent(intent)
                            // On error only the code is logged, and nothing is tracked for that
                            // event.
                            if (geofenceEvent.hasError()) {
                                Log.e("Geofence", "Location Services error: ${geofenceEvent.errorCode}")
                            } else {
                                // Get the transition type.
                                val geofenceTransition = geofenceEvent.geofenceTransition
                                val activeGeofences = GeofenceStore.activeGeofences

                                // Only dwell transitions are reported; enter and exit events pass
                                // through with no effect.
                                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                                    val triggeringLocation = geofenceEvent.triggeringLocation

                                    val geofences = geofenceEvent.triggeringGeofences
                                    for (geofence in geofences) {
                                        // Triggered geofences are matched to stored models by hash code
                                        val geofenceIndexes = arrayListOf<Int>()
                                        // Compares each model's hashCode as a decimal string, e.g.
                                        // -12345 becomes "-12345", against the request id. Every
                                        // match is collected, so equal-hash models are each
                                        // tracked, and a geofence with no match is skipped.
                                        for (i in 0..activeGeofences.size - 1) {
                                            if (activeGeofences[i].hashCode().toString() == geofence.requestId) {
                                                geofenceIndexes.add(i)
                                            }
                                        }

                                        for (i in geofenceIndexes) {
                                            val selectedGeofence = activeGeofences[i]
                                            Log.e("LocationService", selectedGeofence.toString())
                                            // Sends the matched model's id with the location that
                                            // triggered the event, not the geofence centre; 1000.0
                                            // is a fixed argument here.
                                            AmApplication.getInstance().applicationController.controllers.accountController.trackGeoValues(
                                                    selectedGeofence.id,
                                                    triggeringLocation.latitude,
                                                    triggeringLocation.longitude,
                                                    1000.0
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        Geofencer.actionSignificantLocationChange -> {
                            Log.d("LocationService", "ACTION_SIGNIFICANT_LOCATION_CHANGE")
                            val triggeringLocation = intent!!.getParcelableExtra<Location>(Geofencer.extraTriggeringLocation)
                            // Stored before reporting, so the next promotion-result refresh can
                            // carry this location.
                            lastLocation = triggeringLocation

                            // Uses the same fixed 1000.0 as trackGeoValues, plus a fixed 20.
                            AmApplication.getInstance().applicationController.controllers.accountController.recordLocation(
                                    triggeringLocation.latitude,
                                    triggeringLocation.longitude,
                                    1000.0,
                                    20
                            )
                        }
                        Geofencer.actionStartService -> {
                            Log.d("LocationService", "Lbs started! submiting to FA")
                            // Timestamps the analytics event with the current time's toString,
                            // then stores the enabled flag. The stop branch below mirrors this
                            // with false.
                            AmApplication.getInstance().applicationController.controllers.analytics.trackEvent(
                                    "lbsScheduling",
                                    "LBS",
                                    "lbsStarted",
                                    Calendar.getInstance().time.toString(),
                                    0)
                            DebugSettings.getInstance().isLbsLocationServiceEnabled = true
                        }
                        Geofencer.actionStopService-> {
                            Log.d("LocationService", "Lbs stopped! submiting to FA")
                            AmApplication.getInstance().applicationController.controllers.analytics.trackEvent(
                                    "lbsScheduling",
                                    "LBS",
                                    "lbsStopped",
                                    Calendar.getInstance().time.toString(),
                                    0)
                            DebugSettings.getInstance().isLbsLocationServiceEnabled = false
                        }

                    }
                }
            }

        }
    }

    /**
     * Subscribed in onCreate and removed in onDestroy; only these two session callbacks are
     * overridden.
     */
    private val promotionListener = object : ScreenView.ScreenViewAdapter() {
        override fun onPromotionLocationsDataDone(
                operationResult: InternalOperationResult?,
                result: kotlin.collections.List<PromoLocationModel>?
        ) {
            // A failure or null operation result leaves the store and the written geofences
            // unchanged. A success with a null list still clears the store and writes an empty
            // list.
            if (operationResult?.isSuccess ?: false) {
                val str = StringBuilder()
                val geofenceModelList = mutableListOf<GeofenceModel>()

                result?.forEach {
                    str.append(it.toString())
                    str.append("\n")
                    // Each model carries the promo radius and the promo id converted to a string.
                    geofenceModelList.add(GeofenceModel(it.label, it.latitude, it.longitude, it.radius, it.id.toString()))
                }
                Log.d("LocationService", "onPromotionLocationsDataDone Result success: ${str.toString()}")
                Log.d("LocationService", "onPromotionLocationsDataDone Result<GeofenceModelList> success: $geofenceModelList")

                // Clearing and then calling addAll keeps the same list object that other readers
                // hold, replacing its contents in place.
                GeofenceStore.activeGeofences.clear()
                GeofenceStore.activeGeofences.addAll(geofenceModelList)
                // Writes the same models, in the same order, that the store now holds, which is
                // the list the dwell handler scans.
                Geofencer.writeGeofences(this@PersistentService, geofenceModelList)

                val intent = Intent(Geofencer.actionRefreshGeofences)
                // For example, the first successful result sets the flag and adds the extra, while
                // the second and later results send no is-first extra.
                if (!initialFixSent) {
                    initialFixSent = true
                    intent.putExtra(Geofencer.extraIsFirst, true)
                }
                lastLocation?.let {
                    intent.putExtra(Geofencer.extraTriggeringLocation, it)
                }
                // setPackage limits delivery of the refresh to this app.
                intent.setPackage(packageName)
                sendBroadcast(intent)

            }
        }

        override fun refreshView(op: InternalOperationResult?, result: String?) {
            // Only logs. The elvis operator turns a null operation result into false.
            if (op?.isSuccess ?: false) {
                Log.d("LocationService", "onPromotionLocationDetailsDataDone Result success: $result")
            }
        }
    }

    override fun onCreate() {
        val filter = IntentFilter().apply {
            addAction(Geofencer.actionTransition)
            addAction(Geofencer.actionSignificantLocationChange)
            addAction(Geofencer.actionStartService)
            addAction(Geofencer.actionStopService)
        }
        // Only broadcasts from this app are taken: NOT_EXPORTED from API 33, and before that the
        // signature permission that the manifest declares and only this app holds.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mBroadcastReceiver, filter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }

        // Subscribing here means any promotion result that arrives while the service lives updates
        // the store and the geofences.
        AmApplication.getInstance().applicationController.internalSender.sessionService.addAccountListener(promotionListener)
        Log.d("LocationService", "Persistent Service onCreate")
        // The store may still be empty at this point; the promotion listener rewrites the
        // geofences when results arrive.
        Geofencer.writeGeofences(this@PersistentService, GeofenceStore.activeGeofences)
        // Started after the receiver is registered, so its broadcasts have a listener from the
        // start.
        startService(Intent(this, Geofencer::class.java))
    }

    override fun onDestroy() {
        // Stops Geofencer first, before the receiver that handles its broadcasts is removed.
        stopService(Intent(this, Geofencer::class.java))
        AmApplication.getInstance().applicationController.internalSender.sessionService.removeAccountListener(promotionListener)
        unregisterReceiver(mBroadcastReceiver)
        Log.d("LocationService", "Persistent Service onDestroy")
    }

    /**
     * Started-only service; binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation
        // builds a new instance, so initialFixSent starts false again.
        return START_STICKY
    }


}
