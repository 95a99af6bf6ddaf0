/*
 * Forwards a click to SignatureActivity.clearSignature, passing the activity this listener was
 * built with.
 */
package com.alsabex.selfcare.ui.signature

import android.view.View

internal class ClearClickListener(private val activity: SignatureActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        SignatureActivity.clearSignature(activity)
    }
}
