package com.alsabex.selfcare.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.widget.CustomTextView

/**
 * [IntroStartActivity] class is a class that acts as controller for the Activity that
 * displays the very first page upon starting the application. It belongs to UI layer of the application and contains view logic
 * for the first page that is to be displayed.
 */
class IntroStartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The fullscreen flags are applied before the base onCreate so the first layout is already
        // fullscreen.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro_start)

        (findViewById<View>(R.id.activity_intro_start_button) as CustomTextView).setOnClickListener(
            StartButtonListener(this))
    }

    companion object {

        /**
         * This method is to open the next activity for registration.
         * @param activity the current activity.
         */
        fun openRegistration(activity: IntroStartActivity) {
            // The intro is finished after starting registration, so it is shown once per launch
            // and cannot be reached with back.
            val intent = Intent(activity, RegistrationActivity::class.java)
            activity.startActivity(intent)
            activity.finish()
        }
    }


}
