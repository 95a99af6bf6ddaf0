/*
 * Retries a failed load by fading the loading indicator back in over 400 ms, hiding the network
 * error view, and then having the activity request its data again.
 */
package com.alsabex.selfcare.faq.section

import android.view.View
import android.widget.ProgressBar
import com.alsabex.discover.R

internal class RetryClickListener constructor(private val activity: SectionActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        val progressBar: ProgressBar = activity.findViewById(R.id.activity_help_loading_progressbar)
        progressBar.animate().alpha(1.0f).setDuration(400.toLong()).start()

        activity.findViewById<View>(R.id.network_error_layout).visibility = View.GONE

        activity.requestData()
    }
}
