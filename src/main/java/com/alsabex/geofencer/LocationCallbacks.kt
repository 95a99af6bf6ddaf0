/*
 * Combines connection, connection-failure and location-update callbacks into one type for a single
 * implementer.
 */
package com.alsabex.geofencer

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener

interface LocationCallbacks : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener
