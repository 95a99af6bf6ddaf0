/*
 * Keeps one process-wide record of whether the app is in the foreground, along with a handler and
 * two callback lists. The two Runnable fields change that record while holding the instance's
 * lock. They pass the new state to the session component of the controller service when that
 * service is present, and log the change only when trace logging is on.
 */
package com.alsabex.selfcare.event;

import android.os.Handler;

import com.oblaria.EventBus;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.logging.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle application state changes.
 */
public final class ApplicationStateEventManager {

    static final boolean DEBUG = BuildFlags.traceLogging;

    public int activeCount;
    public boolean inBackground;
    public Handler handler;
    List<Object> callbacks;
    List<Object> pendingCallbacks;

    private ApplicationStateEventManager() {
        // Starting as background lets the first run of foregroundTask pass its check and set the
        // session's foreground flag to true.
        inBackground = true;
        handler = EventBus.threadHandler(0);
        callbacks = new ArrayList<>();
        pendingCallbacks = new ArrayList<>();
    }

    /**
     * The JVM creates the instance when getInstance first touches this holder, and class
     * initialization runs once even when several threads reach it together.
     */
    private static final class InstanceHolder {
        private static ApplicationStateEventManager INSTANCE = new ApplicationStateEventManager();
    }

    public static ApplicationStateEventManager getInstance() {
        return ApplicationStateEventManager.InstanceHolder.INSTANCE;
    }

    public Runnable backgroundTask = new Runnable() {
        @Override
        public final void run() {
            // Locking the outer instance keeps a foreground run and a background run from
            // interleaving their flag and session updates.
            synchronized (ApplicationStateEventManager.this) {
                // Unlike the foreground task, this runs its work even when already in background,
                // so repeating it calls setForegroundFlag(false) again.
                inBackground = true;

                final ControllerComponent appController = AmApplication.getControllerService();
                // With no controller service, only inBackground changes and the session flag is
                // left as it was.
                if (appController != null) {
                    appController.getSessionComponent().setForegroundFlag(false);
                }

                if (ApplicationStateEventManager.DEBUG) {
                    AppLogger.logDebug("ApplicationStateEventManager", "onBackground");
                }
                List<Object> entries = callbacks;
                for (Object c : entries) {
                    // entries receive no notification here
                }

                List<Object> copy;
                // The list is copied under its own lock so the loop that follows walks the copy
                // without holding that lock.
                synchronized (pendingCallbacks) {
                    copy = new ArrayList<>(pendingCallbacks);
                }
                for (Object c : copy) {
                    // entries receive no notification here
                }
            }
        }
    };

    public Runnable foregroundTask = new Runnable() {
        @Override
        public final void run() {
            synchronized (ApplicationStateEventManager.this) {
                // Repeated foreground runs do nothing until a background run sets inBackground
                // back to true.
                if (inBackground) {
                    inBackground = false;

                    final ControllerComponent appController = AmApplication.getControllerService();
                    if (appController != null) {
                        appController.getSessionComponent().setForegroundFlag(true);
                    }

                    if (ApplicationStateEventManager.DEBUG) {
                        AppLogger.logDebug("ApplicationStateEventManager", "onForeground");
                    }
                    List<Object> entries = callbacks;
                    for (Object c : entries) {
                        // entries receive no notification here
                    }

                    List<Object> copy;
                    synchronized (pendingCallbacks) {
                        copy = new ArrayList<>(pendingCallbacks);
                    }
                    for (Object c : copy) {
                        // entries receive no notification here
                    }
                }
            }
        }
    };
}
