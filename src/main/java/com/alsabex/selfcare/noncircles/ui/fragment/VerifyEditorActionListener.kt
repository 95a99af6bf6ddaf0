/*
 * Lets the keyboard's Done action start the same e-mail verification as the verify button.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal class VerifyEditorActionListener(private val fragment: EmailVerificationFragment) : TextView.OnEditorActionListener {
    public override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Returning true marks Done as handled; any other action returns false so the default
        // handling applies.
        return if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.fragment.verifyEmail()
            true
        } else {
            false
        }
    }
}
