/*
 * Sends taps on the verify button to the fragment's verifyEmail.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.view.View

internal class VerifyClickListener(private val fragment: EmailVerificationFragment) : View.OnClickListener {
    public override fun onClick(view: View?) {
        this.fragment.verifyEmail()
    }
}
