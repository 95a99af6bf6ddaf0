/*
 * Retries the category load after a network error by fading the progress bar in, hiding the error
 * layout and calling the activity's requestData again.
 */
package com.alsabex.selfcare.faq.category

import android.view.View
import android.widget.ProgressBar
import com.alsabex.discover.R

class CategoryRetryListener(private val activity: CategoryActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val loadingBar = activity.findViewById<ProgressBar>(R.id.activity_help_loading_progressbar)
        loadingBar.animate().alpha(1f).setDuration(400).start()
        val buttonLayout = activity.findViewById<View>(R.id.network_error_layout)
        buttonLayout.visibility = View.GONE

        activity.requestData()
    }
}
