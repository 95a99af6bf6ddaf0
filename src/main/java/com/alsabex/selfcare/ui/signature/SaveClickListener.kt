/*
 * Forwards a click to SignatureActivity.saveSignature, passing the activity this listener was
 * built with.
 */
package com.alsabex.selfcare.ui.signature

import android.view.View

internal class SaveClickListener(private val activity: SignatureActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        SignatureActivity.saveSignature(activity)
    }
}
