/*
 * Sends a click to the activity's onBackPressed, as the system back key would.
 */
package com.alsabex.selfcare.ui.signature

import android.view.View

internal class BackClickListener(private val activity: SignatureActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
