/*
 * Forwards each connection and location callback to the wrapped LocationCallbacks by posting it to
 * a Handler on its own HandlerThread, so the wrapped object is called on that thread in posting
 * order.
 */
package com.alsabex.geofencer

import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import com.google.android.gms.common.ConnectionResult

class LocationCallbackDispatcher(internal val callbacks: LocationCallbacks) : LocationCallbacks {

        private val handlerThreadLazy = lazy {
            HandlerThread("Geofencer.HandlerThread")
        }
        /**
         * The Handler reads this thread's looper on its first post, so the thread must be running
         * by then.
         */
        internal val handlerThread: HandlerThread by handlerThreadLazy

        private val handlerLazy = lazy {
            Handler(handlerThread.looper)
        }
        private val handler by handlerLazy

        override fun onConnected(bundle: Bundle?) {
            post {
                callbacks.onConnected(bundle)
            }
        }

        override fun onConnectionSuspended(cause: Int) {
            post {
                callbacks.onConnectionSuspended(cause)
            }
        }

        override fun onConnectionFailed(connectionResult: ConnectionResult) {
            post {
                callbacks.onConnectionFailed(connectionResult)
            }
        }

        override fun onLocationChanged(location: Location?) {
            post {
                callbacks.onLocationChanged(location)
            }
        }

        /**
         * Enqueues func and returns at once; the callback arguments travel inside the lambda.
         */
        fun post(func: () -> Unit) {
            handler.post {
                func()
            }
        }
    }
