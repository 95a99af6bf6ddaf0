/*
 * Serves as the confirmation dialog's action: 300 ms later, on the main looper, it triggers the
 * fragment's activity back navigation.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.os.Handler
import android.os.Looper
import com.alsabex.selfcare.util.ActivityUtils

internal class PostBackRunnable(private val fragment: EmailVerificationFragment) : Runnable {
    public override fun run() {
        // BaseFragment's handler is protected; this posts on the same main looper.
        Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
            public override fun run() {
                // The check runs when the delay ends, because the activity may have finished or
                // gone away in the meantime.
                if (!ActivityUtils.isActivityFinishedOrNull(this@PostBackRunnable.fragment.activity)) {
                    this@PostBackRunnable.fragment.activity?.onBackPressed()
                }
            }
        }, 300)
    }
}
