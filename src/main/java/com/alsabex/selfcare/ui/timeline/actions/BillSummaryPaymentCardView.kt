/*
 * Shows a dashboard card with the stored credit card number, an icon for its card type and a
 * change button that navigates within a DashBoardActivity. A new view gets a fresh holder stored
 * in its tag, while a recycled view gives back its existing holder. bindData then reads
 * UserPreferences again each time the view is requested, so the card shows the latest stored
 * values.
 */
package com.alsabex.selfcare.ui.timeline.actions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.api.model.account.CreditCardType
import com.alsabex.discover.R
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.dialog.CreditCardUpdateDialog
import com.alsabex.selfcare.ui.widget.CustomTextView

class BillSummaryPaymentCardView(private val mContext : Context) : DashboardItem(){
    /**
     * Only getView assigns this, so getView must run before bindData(model).
     */
    lateinit var itemHolder: BillSummaryPaymentCardView.BillSummaryPaymentItemHolder


    override fun getType(): Int {
        return R.layout.bill_summary_payment_card_view
    }

    override fun bindData(model: BaseDataModel?) {
        bindData()
    }

    override fun getView(convertView: View?, layoutInflater: LayoutInflater, parent: ViewGroup?): View {
        if (convertView != null) {
            itemHolder = convertView.tag as BillSummaryPaymentCardView.BillSummaryPaymentItemHolder
        } else {
            val view = layoutInflater.inflate(R.layout.bill_summary_payment_card_view, parent, false)
            itemHolder = BillSummaryPaymentItemHolder(view)
            view.tag = itemHolder
        }
        bindData()
        return itemHolder.containerView
    }

    private fun bindData() {

        val userPreferences = UserPreferences.getInstance()
        // valueOf turns the stored type name into an enum constant and throws if the name matches
        // no constant.
        val cardType = CreditCardType.valueOf(userPreferences.creditCardType)

        val number = UserPreferences.getInstance().creditCardNumber

        itemHolder.cardNumberText.text = number

        itemHolder.changeButton.setOnClickListener({
            if (mContext is DashBoardActivity) {
                mContext.navigateTo(2004, false, null)
            }
        })

        // NONE hides the icon, and any other type shows it with the drawable chosen by
        // CreditCardUpdateDialog. Both branches set visibility because a recycled view may still
        // carry the other state from a previous bind.
        if (cardType != CreditCardType.NONE) {
            var idRes = CreditCardUpdateDialog.getCardIconRes(cardType)
            itemHolder.cardTypeImage.visibility = View.VISIBLE
            itemHolder.cardTypeImage.setImageResource(idRes)
        } else
            itemHolder.cardTypeImage.visibility = View.GONE
    }

    inner class BillSummaryPaymentItemHolder(private val view: View) {

        val containerView = view
        val cardNumberText: TextView
        val changeButton: TextView
        val cardTypeImage: ImageView

        init {
            cardNumberText = view.findViewById(R.id.bill_summary_payment_card_view_cardnumber_textview) as CustomTextView
            changeButton = view.findViewById(R.id.bill_summary_payment_card_view_cardnumber_change_button) as CustomTextView
            cardTypeImage = view.findViewById(R.id.bill_summary_payment_card_view_cardtype_image) as ImageView
        }
    }
}
