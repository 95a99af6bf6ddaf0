/*
 * Sets up the layout manager for a group card's RecyclerView once its view is bound, using the
 * same rule as GridGroupCard. A horizontal group becomes a single scrolling row, and every other
 * layout becomes a two-column vertical grid. The constructor's dismissible flag is forwarded to
 * DashboardGroupCard as fullWidthCards.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alsabex.api.model.account.DataScreenGroupLayout
import com.alsabex.api.model.account.DataScreenModel
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.StringResultListener

class HorizontalGroupCard(
        context: Context?,
        title: String?,
        subtitle: String?,
        moreText: String?,
        groupLayout: DataScreenGroupLayout,
        dataScreenModelList: List<DataScreenModel>,
        listener: StringResultListener?,
        dismissible: Boolean) : DashboardGroupCard(context, title, subtitle, moreText, groupLayout, dataScreenModelList, listener, fullWidthCards = dismissible) {

    override fun onViewBound(view: View?) {
        if (view != null) {
            // The span count of 2 applies to any non-horizontal layout, for example vertical.
            val layoutManager = if (groupLayout == DataScreenGroupLayout.horizontal) LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) else GridLayoutManager(context, 2, LinearLayoutManager.VERTICAL, false)
            // A missing RecyclerView id leaves the view untouched through the safe call.
            view.findViewById<RecyclerView>(R.id.ncl_group_horizontal_recyclerview)?.layoutManager = layoutManager
        }
    }
    companion object {
        /**
         * Fully qualified class name, exposed as a static field for Java callers.
         */
        @JvmField
        val TAG = HorizontalGroupCard::class.java.canonicalName
    }
}
