/*
 * Applies a timeline result by passing its bill history list to setBillHistory, which rebuilds the
 * list; a null timeline leaves the list unchanged.
 */
package com.alsabex.selfcare.ui.fragment

import com.alsabex.selfcare.data.model.TimelineDataModel

internal class ShowTimelineRunnable(private val fragment: BillHistoryFragment, private val timelineData: TimelineDataModel?) : Runnable {

    override fun run() {

        timelineData?.let {

            fragment.setBillHistory(timelineData.billHistoryContainer.history)
        }
    }

}
