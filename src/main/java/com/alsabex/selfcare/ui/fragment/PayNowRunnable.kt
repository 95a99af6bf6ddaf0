/*
 * Runs the pay-now step for one bill: it clears the fragment's stored row listener, then starts
 * the payment with the bill's id and pay-now price.
 */
package com.alsabex.selfcare.ui.fragment

import com.alsabex.api.model.account.BillHistoryModel

internal class PayNowRunnable(private val billHistory: BillHistoryModel, private val fragment: BillHistoryFragment) : Runnable {

    override fun run() {

        fragment.setTimelineListener(null)
        fragment.showPayingDialogAmount(billHistory.id, billHistory.payNowPrice.value)

    }
}
