package com.alsabex.selfcare.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;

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
}
