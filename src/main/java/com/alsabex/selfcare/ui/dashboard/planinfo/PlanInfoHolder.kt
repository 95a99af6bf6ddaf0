/*
 * Looks up the card's header, details and button views once, so PlanInfoCard can set them on every
 * render.
 */
package com.alsabex.selfcare.ui.dashboard.planinfo

import android.view.View
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.widget.CustomTextView

class PlanInfoHolder(private val rootView: View) {
    /**
     * Exposed as TextView although looked up as CustomTextView.
     */
    val headerView: TextView
    val detailsView: TextView
    val positiveButton: TextView

    init {
        headerView = rootView.findViewById<CustomTextView>(R.id.dashboard_circles_plan_info_card_layout_header)
        detailsView = rootView.findViewById<CustomTextView>(R.id.dashboard_circles_plan_info_card_layout_details)
        positiveButton = rootView.findViewById<CustomTextView>(R.id.dashboard_circles_plan_info_card_layout_positive)
    }
}
