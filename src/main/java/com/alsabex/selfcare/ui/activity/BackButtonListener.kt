package com.alsabex.selfcare.ui.activity

import android.view.View

/**
 * This class is a listener for the back button.
 * @param activity the [BillPDFViewActivity] instance.
 */
class BackButtonListener(private val activity: BillPDFViewActivity) : View.OnClickListener {

    /**
     * call back for when the back button is pressed. this forwards the click
     * to [BillPDFViewActivity.onBackPressed].
     */
    override fun onClick(v: View?) {
        // Goes through the activity's own back handling, so visible fragments get the first chance
        // to consume it.
        activity.onBackPressed()
    }
}
