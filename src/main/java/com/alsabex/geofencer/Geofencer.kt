/*
 * Keeps a small set of dwell geofences registered around the device's position, but only during a
 * daily time window. onCreate registers a broadcast receiver, starts the worker thread, checks
 * whether the current time falls inside the window, and schedules alarms for the window's start
 * and end. Once the Google API client connects, it requests location updates. Each update reads
 * the stored geofence list from a file, picks the nearest entries, broadcasts them and registers
 * them as geofences. Dwell events, refresh requests and the start and stop alarms all arrive
 * through the same receiver, which reconnects, re-registers or disconnects as needed.
 */
package com.alsabex.geofencer

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Geofencer : Service() {

    /**
     * Loitering delay in milliseconds given to every geofence built in registerGeofences: a dwell
     * event fires only after the device has stayed inside for 2 seconds.
     */
    private val loiteringDelayMs = 2000
    val updateIntervalMs = 1800000L  //30 minutes location interval
    val fastestIntervalMs = 15000L //15 seconds fastest interval
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives broadcasts while
     * the service exists.
     */
    private val transitionReceiver = GeofenceReceiver()

    /**
     * Shared by the window check in onCreate, by the daily alarms, and by findNearbyGeofences.
     */
    object GeofenceSettings {
        // Search radius in metres, compared against Location.distanceBetween results; it is not
        // the radius of any registered geofence.
        val radius = 1000.0
        // Caps how many nearby geofences are registered at one time.
        val resultLimit: Int = 20
        val startHour: Int = 7 //7 AM
        val startMinute: Int = 0 //00 minutes
        val stopHour: Int = 22 //10 PM
        val stopMinute: Int = 0 //00 minutes
    }

    /**
     * Reads the geofence list that writeGeofences saves under the same file name, holding a lock
     * on Geofencer's class while it does so.
     */
    private fun readGeofences(): List<GeofenceModel> {
        val geofenceList = synchronized(Geofencer::class) {
            // openFileInput is inside the try, so a missing file, like stream or deserialisation
            // failures, falls back to an empty list.
            var objectInputStream: ObjectInputStream? = null
            var `object`: List<GeofenceModel>? = null
            try {
                val inputStream = openFileInput("geofence_list.data")
                objectInputStream = ObjectInputStream(inputStream)
                // The cast is unchecked, so a file holding some other serialised type is only
                // detected later, when its elements are used.
                `object` = objectInputStream.readObject() as List<GeofenceModel>
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                objectInputStream?.close()
            }
            `object` ?: listOf()
        }
        return geofenceList
    }

    /**
     * Built around a ClientCallbacks instance and handed to the API client and the location API as
     * their listener. Its handlerThread is started in onCreate and quit in onDestroy.
     */
    val geofenceWorker = LocationCallbackDispatcher(ClientCallbacks())

    /**
     * Built lazily on first use, which is after geofenceWorker exists. Both connection success and
     * connection failure are reported to geofenceWorker.
     */
    private val mApiClient: GoogleApiClient by lazy {
        GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(geofenceWorker)
                .addOnConnectionFailedListener(geofenceWorker)
                .build()
    }

    /**
     * The same PendingIntent is used to add and to remove geofences, so removeGeofences always
     * matches the set added before it.
     */
    private val mGeofenceRequestIntent: PendingIntent by lazy {
        PendingIntent.getService(this, 0, Intent(this, GeofenceTransitionsIntentService::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * Inner class, so it reads the service's mApiClient, intervals and package name directly.
     */
    inner class ClientCallbacks : LocationCallbacks {
        private var locationUpdateCount = 0

        /**
         * Updates are requested only after a connection succeeds. Calling requestLocationUpdates
         * earlier would need a connected client.
         */
        override fun onConnected(bundle: Bundle?) {

            //30 minutes location interval, 15 seconds fastest interval
            val mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                    .setInterval(updateIntervalMs)
                    .setFastestInterval(fastestIntervalMs)
                    .setSmallestDisplacement(50f)

            // The 50 m smallest displacement means a new fix is delivered only after the device
            // has moved at least 50 metres, even once the interval has passed.
            LocationServices.FusedLocationApi.requestLocationUpdates(mApiClient, mLocationRequest, geofenceWorker)
        }

        override fun onConnectionSuspended(cause: Int) {
            // When the connection is suspended, geofences and location updates are dropped if the
            // client still reports connected. They come back only after a new onConnected.
            if (mApiClient.isConnected) {
                LocationServices.GeofencingApi.removeGeofences(mApiClient, mGeofenceRequestIntent)
                LocationServices.FusedLocationApi.removeLocationUpdates(mApiClient, geofenceWorker)
            }
        }

        /**
         * Only logs the failure. No retry happens here; a later start alarm calls connect again.
         */
        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            Log.e("LocationService", "Connection to Google Play services failed with error code " + connectionResult.errorCode)
        }

        override fun onLocationChanged(location: Location) {
            // Counts fixes since this callbacks object was created; the count is used only for
            // logging.
            locationUpdateCount++

            val geofences = Geofencer.findNearbyGeofences(this@Geofencer, location.latitude, location.longitude, equalignore = true)
            // setPackage keeps the broadcast inside this app. The extras carry the nearby list as
            // a Serializable and the fix as a Parcelable.
            val locationChangeIntent = Intent(Geofencer.actionSignificantLocationChange).apply {
                setPackage(packageName)
                putExtra(Geofencer.extraActiveGeofences, geofences as Serializable)
                putExtra(Geofencer.extraTriggeringLocation, location as Parcelable)
            }

            sendBroadcast(locationChangeIntent)
            // With equalignore true, geofences the device is already inside are left out, so
            // registration covers only places it has not yet entered.
            registerGeofences(this@Geofencer, geofences)

            val tag = Geofencer::class.java.simpleName
            Log.d(tag, "Location update count: " + locationUpdateCount)

        }
    }


    /**
     * Sorts Pair<GeofenceModel, Float> values by their distance in ascending order; for example,
     * 300 m comes before 800 m. Any other T fails the cast.
     */
    class DistanceComparator<T> : Comparator<T> {
        override fun compare(lhs: T, rhs: T): Int {
            val distance1 = (lhs as Pair<*, *>).second as Float
            val distance2 = (rhs as Pair<*, *>).second as Float
            return distance1.compareTo(distance2)
        }
    }

    override fun onCreate() {
        Log.d("LocationService", "started LocationService")
        val intentFilter = IntentFilter().apply {
            addAction(Geofencer.actionTransition)
            addAction(Geofencer.actionRefreshGeofences)
            addAction(Geofencer.actionStartService)
            addAction(Geofencer.actionStopService)
        }
        // This receiver only takes this app's own actions: NOT_EXPORTED from API 33, and before
        // that the signature permission that the manifest declares and only this app holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(transitionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(transitionReceiver, intentFilter, "$packageName.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
        }
        // Must start before anything is posted to geofenceWorker, such as the connect call in
        // startLocationUpdates below.
        geofenceWorker.handlerThread.start()

        val dateFormat = SimpleDateFormat("hh:mm aa", Locale.getDefault())

        // Two Calendar objects for today at 07:00:00.000 and 22:00:00.000, built from
        // GeofenceSettings.
        val startTimeToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, GeofenceSettings.startHour)
            set(Calendar.MINUTE, GeofenceSettings.startMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val stopTimeToday = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, GeofenceSettings.stopHour)
            set(Calendar.MINUTE, GeofenceSettings.stopMinute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val serviceCreationTime = Calendar.getInstance()

        Log.d("GeofenceScheduler", "startTimeToday: ${startTimeToday.time}")
        Log.d("GeofenceScheduler", "serviceCreationTime: ${serviceCreationTime.time}")
        Log.d("GeofenceScheduler", "stopTimeToday: ${stopTimeToday.time}")

        // Check if service was started before start time/after stop time/not within start-stop window, and start service based on result
        if (serviceCreationTime.after(startTimeToday) && serviceCreationTime.before(stopTimeToday)) {
            Log.d("GeofenceScheduler", "service onCreate: starting location updates")

            // Both comparisons are strict. A service created at exactly 07:00:00.000 or at
            // 22:00:00.000 counts as outside the window, and so does one created at 06:59.
            startLocationUpdates()
            // The service's own receiver also handles this broadcast: it calls
            // startLocationUpdates again and reschedules the start alarm.
            sendBroadcast(Intent(Geofencer.actionStartService))
        } else {
            Log.d("GeofenceScheduler", "service onCreate: not starting location updates")

            // Makes the receiver disconnect the client and reschedule the stop alarm.
            sendBroadcast(Intent(Geofencer.actionStopService))
        }


        // Schedule the daily start/stop alarms
        scheduleAlarm(GeofenceSettings.startHour, GeofenceSettings.startMinute, actionStartService)
        // Setting an alarm with an equal PendingIntent replaces the earlier one, so scheduling
        // again here and in the receiver does not stack duplicate alarms.
        scheduleAlarm(GeofenceSettings.stopHour, GeofenceSettings.stopMinute, actionStopService)
    }

    /**
     * Schedules a one-shot alarm for the next time hourOfDay:minute comes round. The receiver
     * calls this again after each alarm fires, which is what makes the alarms repeat daily.
     */
    private fun scheduleAlarm(hourOfDay: Int, minute: Int, action: String) {
        // Any action other than the start action is treated as the stop alarm.
        val pendingIntent = if (action == actionStartService) {
            getStartAlarmIntent()
        } else {
            getStopAlarmIntent()
        }

        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Set alarm time to the given hour and minute of the current day
        val date = Calendar.getInstance().apply {
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
            // if the alarm time is already passed
            // set alarm time to next day
            if (Calendar.getInstance().after(this)) {
                // Example: at 23:00, today's 22:00 has already passed, so the stop alarm moves to
                // 22:00 tomorrow. An alarm firing at 07:00:00.4 also rolls over, to 07:00
                // tomorrow.
                add(Calendar.DATE, 1)
            }
        }

        Log.d("GeofencerScheduler", "action: $action date: ${date.time} hourMinutes: $hourOfDay : $minute")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // RTC does not wake the device, so an alarm that comes due while the device is asleep
            // is delivered when it next wakes.
            alarmManager.setExact(AlarmManager.RTC, date.timeInMillis, pendingIntent)
        } else {
            alarmManager.set(AlarmManager.RTC, date.timeInMillis, pendingIntent)
        }
    }

    /**
     * The distinct request codes, 527 and 528, keep the start and stop alarms as separate
     * PendingIntents. onDestroy rebuilds them the same way so that cancel can match them.
     */
    private fun getStartAlarmIntent(): PendingIntent {
        val startIntent = Intent(actionStartService)
        return PendingIntent.getBroadcast(this, 527, startIntent, 0)
    }

    private fun getStopAlarmIntent(): PendingIntent {
        val stopIntent = Intent(actionStopService)
        return PendingIntent.getBroadcast(this, 528, stopIntent, 0)
    }

    /**
     * Undoes onCreate: cancels the alarms, unregisters the receiver, disconnects the client and
     * quits the worker thread.
     */
    override fun onDestroy() {
        Log.d("LocationService", "stopped LocationService")
        // Cancel both alarms
        val am = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(getStartAlarmIntent())
        am.cancel(getStopAlarmIntent())

        unregisterReceiver(transitionReceiver)
        stopLocationUpdates()
        geofenceWorker.handlerThread.quit()
    }

    /**
     * Returns null, so the service cannot be bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * and its window check again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    inner class GeofenceReceiver : BroadcastReceiver() {
        /**
         * Counts every error-free geofence event, whatever its transition type, and is used only
         * for logging.
         */
        var enterCount = 0

        override fun onReceive(context: Context, intent: Intent?) {
            when (intent?.action) {
                Geofencer.actionTransition -> {
                    // Parsing the event and searching for geofences run through geofenceWorker,
                    // not inline in onReceive.
                    geofenceWorker.post {
                        val geofencingEvent = GeofencingEvent.fromIntent(intent)

                        if (!geofencingEvent.hasError()) {
                            val geofenceTransition = geofencingEvent.geofenceTransition

                            enterCount++
                            val tag = Geofencer::class.java.simpleName
                            Log.d(tag, "Geofence entered event count: " + enterCount)

                            // registerGeofences only ever asks for dwell transitions, so any other
                            // type is counted but causes no re-registration.
                            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                                val triggeringLocation = geofencingEvent.triggeringLocation
                                val geofences = Geofencer.findNearbyGeofences(this@Geofencer, triggeringLocation.latitude, triggeringLocation.longitude, equalignore = true)

                                // Re-centres the registered set on the place where the dwell
                                // fired, leaving out the geofences the device is already inside.
                                registerGeofences(this@Geofencer, geofences)
                            }

                        }
                    }
                }

                Geofencer.actionRefreshGeofences -> {
                    val triggeringLocation: Location? = intent.getParcelableExtra(Geofencer.extraTriggeringLocation)
                    // Ignored when the extra is missing or the client is disconnected, because
                    // registration needs a connected client.
                    if (triggeringLocation != null && mApiClient.isConnected) {
                        val isFirst = intent.getBooleanExtra(Geofencer.extraIsFirst, false)

                        // On the first refresh, equalignore is false, so geofences that already
                        // contain the device are kept.
                        val geofenceList = Geofencer.findNearbyGeofences(this@Geofencer, triggeringLocation.latitude, triggeringLocation.longitude, !isFirst)
                        // An empty result changes nothing, and the previously registered geofences
                        // stay in place.
                        if (!geofenceList.isEmpty()) {
                            registerGeofences(this@Geofencer, geofenceList)
                            val tag = Geofencer::class.java.simpleName
                            Log.d(tag, "Success: " + geofenceList.toString())
                        }
                    }
                }

                Geofencer.actionStartService -> {
                    startLocationUpdates()
                    // Reschedules the start alarm. Since its time has just passed, scheduleAlarm
                    // moves it to the next day.
                    scheduleAlarm(GeofenceSettings.startHour, GeofenceSettings.startMinute, Geofencer.actionStartService)
                }

                Geofencer.actionStopService -> {
                    stopLocationUpdates()
                    // Likewise rolls the stop alarm over to tomorrow.
                    scheduleAlarm(GeofenceSettings.stopHour, GeofenceSettings.stopMinute, Geofencer.actionStopService)
                }
            }
        }
    }

    /**
     * The connect call is posted to geofenceWorker. A call made while a connection is still
     * pending sees isConnected as false and posts connect again.
     */
    private fun startLocationUpdates() {
        if (!mApiClient.isConnected) {
            geofenceWorker.post {
                mApiClient.connect()
            }
        }
    }

    /**
     * Does nothing if the client is not connected.
     */
    private fun stopLocationUpdates() {
        if (mApiClient.isConnected) {
            mApiClient.disconnect()
        }
    }

    companion object {

        val actionStopService = "com.alsabex.selfcare.geofencer.action.ACTION_STOP_SERVICE"
        val actionStartService = "com.alsabex.selfcare.geofencer.action.ACTION_START_SERVICE"
        val actionTransition = "com.alsabex.selfcare.geofencer.action.ACTION_TRANSITION"
        val actionSignificantLocationChange = "com.alsabex.selfcare.geofencer.action.ACTION_SIGNIFICANT_LOCATION_CHANGE"
        val extraIsFirst = "is_first"
        val actionRefreshGeofences = "com.alsabex.selfcare.geofencer.action.ACTION_REFRESH_GEOFENCES"
        val extraActiveGeofences = "active_geofences"
        val extraTriggeringLocation = "triggering_location"

        /**
         * MODE_PRIVATE replaces the whole file, which readGeofences reads back. I/O errors reach
         * the caller.
         */
        @Synchronized
        fun writeGeofences(context: Context, geofenceList: List<GeofenceModel>) {
            val outputStream = context.openFileOutput("geofence_list.data", Context.MODE_PRIVATE)
            val objectOutputStream = ObjectOutputStream(outputStream)
            objectOutputStream.writeObject(geofenceList)
            objectOutputStream.close()
        }

        //Checks whether the GPS location provider is enabled
        fun isGpsEnabled(context: Context): Boolean {
            // Checks only the GPS provider; network-based location is not considered.
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

            return isEnabled
        }


        /**
         * Returns up to 20 stored geofences within 1000 m, nearest first. Example: geofences at
         * 300 m (radius 200), 800 m (radius 900) and 1500 m. The 1500 m one is beyond range. With
         * equalignore true, only the first remains, since 200 ≤ 300 but 900 > 800, which means the
         * device is inside the second. With equalignore false, both remain.
         */
        fun findNearbyGeofences(
                geofencer: Geofencer, latitude: Double, longitude: Double, equalignore: Boolean
        ): List<GeofenceModel> {

            // The whole list is read from disk on every call.
            val geofences = geofencer.readGeofences()

            val geofenceList = ArrayList<GeofenceModel>()
            val maxDistance = Geofencer.GeofenceSettings.radius
            val resultLimit = Geofencer.GeofenceSettings.resultLimit

            val checkedGeofences = geofences.map { geofence ->
                val distances = FloatArray(3) // distance, initial bearing and final bearing
                // Fills distances[0] with the distance in metres from the device to each
                // geofence's centre.
                Location.distanceBetween(latitude, longitude, geofence.lat, geofence.lng, distances)
                Pair(geofence, distances[0])
            }

            // Sorting comes before take, so the limit keeps the nearest entries rather than
            // arbitrary ones.
            val geofencePairs = checkedGeofences
                    .sortedWith(DistanceComparator()) // sort by distance
                    .filter { it.second <= maxDistance } // filter to be within the search radius
                    .filter { !equalignore || it.first.radius <= it.second }
                    .take(resultLimit) // limit size to first 20 entries

            geofencePairs.forEach {
                geofenceList.add(it.first)
            }

            Log.d("Sorty", geofenceList.toString())
            return geofenceList
        }

        /**
         * Turns each model into a circular dwell geofence that never expires, using the model's
         * own radius.
         */
        fun registerGeofences(geofencer: Geofencer, geofenceList: List<GeofenceModel>) {
            // An empty list registers nothing and also removes nothing.
            if (!geofenceList.isEmpty()) {
                val requestGeofenceList = ArrayList<Geofence>()
                geofenceList.forEach {
                    // The request id is the model's hashCode as text, so two models with equal
                    // hashes share an id.
                    val singleGeofence = Geofence.Builder()
                            .setRequestId(it.hashCode().toString())
                            .setCircularRegion(it.lat, it.lng, it.radius.toFloat())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL)
                            .setLoiteringDelay(geofencer.loiteringDelayMs)
                            .build()

                    requestGeofenceList.add(singleGeofence)
                }

                // INITIAL_TRIGGER_DWELL makes a geofence that already contains the device fire
                // once the loitering delay has passed.
                val geofencingRequest = GeofencingRequest.Builder().addGeofences(requestGeofenceList).setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL).build()

                // Removes everything tied to the shared PendingIntent first, so each call replaces
                // the registered set instead of adding to it.
                LocationServices.GeofencingApi.removeGeofences(geofencer.mApiClient, geofencer.mGeofenceRequestIntent)
                LocationServices.GeofencingApi.addGeofences(geofencer.mApiClient, geofencingRequest, geofencer.mGeofenceRequestIntent)
            }
        }
    }
}
