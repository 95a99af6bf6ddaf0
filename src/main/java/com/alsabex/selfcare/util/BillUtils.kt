/*
 * Computes billing figures and labels from account models and holds no state. Outstanding amounts
 * flow through filterOutstandingBills into totalOutstanding, and both read a missing price or
 * payment as zero through priceValue. getPendingBill relies on hasPendingBill to rule out a null
 * or empty list first. The plan and add-on totals add whichever prices are present.
 */
package com.alsabex.selfcare.util

import com.alsabex.api.model.account.BillHistoryModel
import com.alsabex.api.model.account.BillType
import com.alsabex.api.model.account.PaymentDetails
import com.alsabex.api.model.account.PriceModel
import com.alsabex.api.model.account.UserPlanModel
import com.alsabex.selfcare.ui.timeline.cardcontainer.BillExpandableDataModel
import java.util.Calendar
import java.util.Date
import java.util.Locale

object BillUtils {

    /**
     * True only when totalAmount is below zero, so an amount of exactly 0.0 gives false.
     */
    @JvmStatic
    fun isNegativeBalance(billExpandableDataModel: BillExpandableDataModel): Boolean = billExpandableDataModel.totalAmount.compareTo(0.0) < 0

    @JvmStatic
    fun formatDateRange(from: Date?, to: Date?): String {
        val calTo = if (to != null) {
            val c = Calendar.getInstance()
            c.time = to
            c
        } else {
            null
        }
        val calFrom = if (from != null) {
            val c = Calendar.getInstance()
            c.time = from
            c
        } else {
            null
        }

        val fromDay = calFrom?.get(Calendar.DAY_OF_MONTH)?.toString() ?: ""
        val fromMonth = calFrom?.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) ?: ""
        val toDay = calTo?.get(Calendar.DAY_OF_MONTH)?.toString() ?: ""
        val toMonth = calTo?.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) ?: ""

        return if (fromMonth == toMonth) {
            "$fromDay - $toDay $toMonth"
        } else {
            "$fromDay $fromMonth - $toDay $toMonth"
        }
    }

    // The most recent bill comes first in the list.
    @JvmStatic
    fun hasPendingBill(reversedBillHistory: List<BillHistoryModel>?): Boolean = reversedBillHistory != null
            && reversedBillHistory.isNotEmpty()
            && reversedBillHistory.first().billType == BillType.pending
    @JvmStatic
    fun getPendingBill(reversedBillHistory: List<BillHistoryModel>?): BillHistoryModel? {
        // This check covers null, empty and non-pending lists, so the non-null assertion below
        // cannot fail.
        if (!hasPendingBill(reversedBillHistory)) {
            return null
        }
        return reversedBillHistory!![0]
    }

    @JvmStatic
    fun filterOutstandingBills(bills: List<BillHistoryModel>?): List<BillHistoryModel> {
        // Only bills whose price is above what was paid are kept, so fully paid and overpaid bills
        // drop out. A null list gives an empty list.
        return bills?.filter { priceValue(it.price) - priceValue(it.paid) > 0 } ?: emptyList()
    }

    @JvmStatic
    fun totalOutstanding(bills: List<BillHistoryModel>?): Double {
        // For example, price 50 with 20 paid plus price 30 with 30 paid gives 30, since the second
        // bill is filtered out.
        return filterOutstandingBills(bills).sumByDouble {
            priceValue(it.price) - priceValue(it.paid)
        }
    }

    @JvmStatic
    fun totalPlanPrice(plan: UserPlanModel?): Double {
        // A missing plan, add-on or price adds zero, so a null plan totals 0.0.
        return (plan?.basicPlan?.price?.value ?: 0.0) +
                (plan?.subscribeAddons?.callAddon?.price?.value ?: 0.0) +
                (plan?.subscribeAddons?.dataAddon?.price?.value ?: 0.0) +
                (plan?.subscribeAddons?.smsAddon?.price?.value ?: 0.0)
    }

    @JvmStatic
    fun totalAddonPrice(set: PaymentDetails.AddonSet?): Double {
        return (set?.callAddon?.price?.value ?: 0.0) +
                (set?.dataAddon?.price?.value ?: 0.0) +
                (set?.smsAddon?.price?.value ?: 0.0)
    }

    private fun priceValue(price: PriceModel?): Double {
        return price?.value  ?: 0.0
    }
}
