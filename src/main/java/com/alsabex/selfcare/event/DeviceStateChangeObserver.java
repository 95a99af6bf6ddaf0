package com.alsabex.selfcare.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.alsabex.api.util.NetworkChecker;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.callback.BooleanCallback;
import com.alsabex.selfcare.logging.AppLogger;

/**
 * This class listens to connectivity changes and passes the connection state on to the controller's callback.
 */
public class DeviceStateChangeObserver extends BroadcastReceiver {

    private static final String TAG = "DeviceStateChangeObserver";
    private static final boolean DEBUG = ServerConfig.loggingEnabled;
    private boolean initialized;
    private boolean connected;

    private ControllerComponent appController;

    public DeviceStateChangeObserver() {
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Fetched on each broadcast, so a receiver built before the application's onCreate made
        // the controller service still reaches it.
        appController = AmApplication.getControllerService();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

            boolean hasConnection = NetworkChecker.isNetworkConnected(context);
            // The callback is looked up on every broadcast, including ones that end up not being
            // passed on.
            BooleanCallback callback = appController.getInternalSender().getCacheService().getBoolListener();
            if (DEBUG) {
                AppLogger.logDebug(TAG, "Connection hasConnection=" + hasConnection + ", mConnected : " + connected);
            }
            // the first broadcast is always passed on, later ones only when the state changed
            if (connected != hasConnection || !initialized) {
                connected = hasConnection;
                if (DEBUG) {
                    AppLogger.logDebug(TAG, "Connection hasConnection=" + hasConnection);
                }
                callback.onResult(hasConnection);
            }
            // Set after the check so the very first broadcast reaches the callback even when it
            // reports no connection, which matches the false default of connected.
            initialized = true;
        }
    }
}
