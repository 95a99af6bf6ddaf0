package com.alsabex.selfcare.ui.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.fragment.BaseFragment
import com.alsabex.selfcare.ui.widget.CustomTextView

class OnboardingBillsFragment : BaseFragment() {

    private lateinit var itemHolder: BillsViewHolder
    private lateinit var mContext: Context
    /**
     * amount and cardText are read only once, in onCreateView, so they must be set before the view
     * is created; later changes do not reach the screen.
     */
    internal var amount = ""
    internal var cardText = ""

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A null context leaves mContext unset, and onCreateView would then throw on the lateinit
        // access.
        context?.let { mContext = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_bills, container, false)

        itemHolder = BillsViewHolder(view)

        // amount fills the placeholder of onboarding_bill_message; an empty amount leaves that
        // spot blank.
        itemHolder.message.text = mContext.getString(R.string.onboarding_bill_message, amount)
        itemHolder.creditCard.text = cardText

        return itemHolder.root
    }

    override fun getScreenName(): String {
        return ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class BillsViewHolder(val root: View) {
        val message: TextView = root.findViewById<CustomTextView>(R.id.onboarding_bill_message)
        val creditCard: TextView = root.findViewById<CustomTextView>(R.id.onboarding_bill_creditcard)
    }

    companion object {

        private val TAG = OnboardingBillsFragment::class.java.simpleName
    }
}
