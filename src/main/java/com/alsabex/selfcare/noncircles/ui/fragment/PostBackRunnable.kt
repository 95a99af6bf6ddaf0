package com.alsabex.selfcare.noncircles.ui.fragment

import com.alsabex.selfcare.util.ActivityUtils

/**
 * Runs when the confirmation dialog is acknowledged and navigates back after a 300 ms delay on the
 * fragment handler.
 */
internal class PostBackRunnable(private val fragment: EmailVerificationFragment) : Runnable {
    public override fun run() {
        this.fragment.handler.postDelayed(object : Runnable {
            public override fun run() {
                // The activity can finish during the delay, so it is checked again before pressing
                // back.
                if (!ActivityUtils.isActivityFinishedOrNull(this@PostBackRunnable.fragment.activity)) {
                    this@PostBackRunnable.fragment.activity?.onBackPressed()
                }
            }
        }, 300)
    }
}
