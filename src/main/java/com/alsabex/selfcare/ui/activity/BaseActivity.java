package com.alsabex.selfcare.ui.activity;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities: an AppCompatActivity with one handler on the main thread, on which
 * subclasses post their UI work.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final Handler handler = new Handler(Looper.getMainLooper());
}
