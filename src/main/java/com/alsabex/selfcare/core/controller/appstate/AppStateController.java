/*
 * Reports whether the app's process currently has foreground importance, and stores foreground and
 * visible flags that callers set, as the AppStateTracker implementation. A shared instance is
 * reached through InstanceHolder, though the public constructor also allows separate ones.
 * isForeground asks the system on every call.
 */
package com.alsabex.selfcare.core.controller.appstate;

import android.app.ActivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class AppStateController implements AppStateTracker {

    private Handler handler;
    private boolean foregroundFlag;
    private boolean visibleFlag;

    public static final class InstanceHolder {
        /**
         * Built when the JVM initializes InstanceHolder, which happens on first access such as
         * getInstance, so creation is lazy and runs once.
         */
        private static final AppStateController instance;

        static {
            instance = new AppStateController();
        }

        public static AppStateController getInstance() {
            return instance;
        }
    }

    public AppStateController() {
        // Bound to the main thread's looper, so the handler is tied to the UI thread even if the
        // controller is built on another thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public synchronized boolean isForeground() {
        final ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object with the calling process's state, including the
        // importance compared below.
        ActivityManager.getMyMemoryState(myProcess);
        //true if my app is foreground
        final boolean result = myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Log.d("AppStateController", "App in foreground: " + result);
        return result;
    }

    @Override
    public synchronized void setForegroundFlag(boolean foregroundFlag) {
        this.foregroundFlag = foregroundFlag;
    }

    @Override
    public void setVisibleFlag(boolean visibleFlag) {
        this.visibleFlag = visibleFlag;
    }
}
