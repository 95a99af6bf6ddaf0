package com.alsabex.selfcare.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.event.ApplicationStateEventManager;

/**
 * Base of the app's activities: an AppCompatActivity with one handler on the main thread, on which
 * subclasses post their UI work, and access to the app's controller component.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** The app's controller component (AmApplication.getControllerService()). */
    public final ControllerComponent getController() {
        return AmApplication.getControllerService();
    }

    /** One more activity of the app is visible: the app is (again) in the foreground. */
    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateEventManager states = ApplicationStateEventManager.getInstance();
        states.activeCount++;
        states.handler.post(states.foregroundTask);
    }

    /** The last visible activity of the app stopped: the app went to the background. */
    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateEventManager states = ApplicationStateEventManager.getInstance();
        if (--states.activeCount == 0) {
            states.handler.post(states.backgroundTask);
        }
    }
}
