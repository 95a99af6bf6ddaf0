/*
 * Shows a dashboard card with the user's stored email and a change button. When the hosting
 * context is a DashBoardActivity, the button asks it to navigate with a fixed code. getView either
 * inflates the layout and stores a new holder in the view's tag, or takes the holder from a
 * recycled view's tag. It then refills the holder from UserPreferences on every call.
 */
package com.alsabex.selfcare.ui.timeline.actions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.widget.CustomTextView

class BillSummaryEmailCardView(private val mContext: Context) : DashboardItem() {
    /**
     * Only getView assigns this field, so calling bindData(model) before the first getView throws
     * because the lateinit field is still unset.
     */
    lateinit var itemHolder: BillSummaryEmailCardView.BillSummaryEmailItemHolder


    override fun getType(): Int {
        return R.layout.bill_summary_email_card_view
    }

    override fun bindData(model: BaseDataModel?) {
        bindData()
    }

    override fun getView(convertView: View?, layoutInflater: LayoutInflater, parent: ViewGroup?): View {
        if (convertView != null) {
            // A recycled view must come from this same layout, because its tag is cast straight to
            // this holder type.
            itemHolder = convertView.tag as BillSummaryEmailCardView.BillSummaryEmailItemHolder
        } else {
            val view = layoutInflater.inflate(R.layout.bill_summary_email_card_view, parent, false)
            itemHolder = BillSummaryEmailItemHolder(view)
            view.tag = itemHolder
        }
        bindData()
        return itemHolder.containerView
    }

    private fun bindData() {
        val userEmail = UserPreferences.getInstance().userEmail

        itemHolder.cardNumberText.text = userEmail

        // The listener is replaced on each bind, so a reused view does not keep a handler from an
        // earlier bind.
        itemHolder.changeButton.setOnClickListener({
            if (mContext is DashBoardActivity) {
                mContext.navigateTo(2006, false, null)
            }
        })


    }

    inner class BillSummaryEmailItemHolder(private val view: View) {

        val containerView = view
        val cardNumberText: TextView
        val changeButton: TextView

        init {
            cardNumberText = view.findViewById(R.id.bill_summary_email_card_view_cardnumber_textview) as CustomTextView
            changeButton = view.findViewById(R.id.bill_summary_email_card_view_cardnumber_change_button) as CustomTextView
        }
    }
}
