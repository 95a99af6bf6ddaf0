/*
 * Sets up a group card's RecyclerView as a single list when its view is bound. A vertical group
 * scrolls normally. Every other layout scrolls horizontally and snaps one item at a time, with a
 * page indicator once there is more than one item. The card does not pass fullWidthCards, so
 * DashboardGroupCard's default applies.
 */
package com.alsabex.selfcare.noncircles.ui.dashboard

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.PagerSnapHelper
import android.view.View
import com.alsabex.api.model.account.DataScreenGroupLayout
import com.alsabex.api.model.account.DataScreenModel
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.StringResultListener
import com.alsabex.selfcare.ui.adapter.list.SimplePageIndicatorDecoration

class LinearGroupCard(
        context: Context?,
        title: String?,
        subtitle: String?,
        moreText: String?,
        groupLayout: DataScreenGroupLayout,
        dataScreenModelList: List<DataScreenModel>,
        listener: StringResultListener?) : DashboardGroupCard(context, title, subtitle, moreText, groupLayout, dataScreenModelList, listener) {

    override fun onViewBound(view: View?) {
        if (view != null) {
            // Any layout other than vertical, horizontal included, gets the paging setup in this
            // branch.
            val orientation = if (groupLayout != DataScreenGroupLayout.vertical) {
                // PagerSnapHelper makes each fling settle on a single item, giving page-like
                // scrolling.
                PagerSnapHelper().attachToRecyclerView(view.findViewById(R.id.ncl_group_horizontal_recyclerview))
                // The indicator is added only for two or more models, so a group of one shows no
                // dots.
                if (dataScreenModels.size > 1) {
                    view.findViewById<RecyclerView>(R.id.ncl_group_horizontal_recyclerview)?.addItemDecoration(SimplePageIndicatorDecoration())
                }
                LinearLayoutManager.HORIZONTAL
            } else {
                LinearLayoutManager.VERTICAL
            }
            // The orientation is chosen above; reverseLayout is false, so items run start to end
            // or top to bottom.
            val layoutManager = LinearLayoutManager(context, orientation, false)
            view.findViewById<RecyclerView>(R.id.ncl_group_horizontal_recyclerview)?.layoutManager = layoutManager
        }
    }
}
