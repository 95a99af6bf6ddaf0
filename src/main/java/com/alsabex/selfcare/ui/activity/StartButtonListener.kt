package com.alsabex.selfcare.ui.activity

import android.view.View

/**
 * This class is the listener for the start button when clicked.
 */
class StartButtonListener(private val activity: IntroStartActivity) : View.OnClickListener {

    /**
     * call back method for starting the application, this
     * takes to the registration activity.
     */
    override fun onClick(v: View?) {
        // Registration finishes the intro activity, so back from registration does not return
        // here.
        IntroStartActivity.openRegistration(activity)
    }
}
