package com.alsabex.selfcare.ui.onboarding

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alsabex.api.model.account.ReferralDataModel
import com.alsabex.discover.R
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.ui.fragment.ShareFragment
import com.alsabex.selfcare.ui.widget.CustomEditText
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.ShareHelper

class ReferralFragment : ShareFragment() {

    private lateinit var itemHolder: ReferralViewHolder
    private lateinit var mContext: Context
    /**
     * Set before the view is created, or populateReferralCode must be called again afterwards,
     * since the code field is filled only by that call.
     */
    internal var referralData: ReferralDataModel? = null

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        context?.let { mContext = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_onboarding_referral, container, false)

        itemHolder = ReferralViewHolder(view)

        populateReferralCode()
        initShareProviders()

        itemHolder.shareButton.setOnClickListener { shareReferral() }

        return itemHolder.root
    }

    override fun getScreenName(): String {
        return ""
    }

    /**
     * Writes only while the activity and fragment are active, so calling it from outside after the
     * view is gone is skipped. A null referralData or code leaves the field empty.
     */
    internal fun populateReferralCode() {
        if (ActivityUtils.isActivityAndFragmentActive(activity, this)) {
            itemHolder.codeField.setText(referralData?.referralCode)
        }
    }

    private fun shareReferral() {
        // The shared flag is recorded on every tap, even when there are no share details and
        // nothing is shared.
        UserGuide.getInstance().markReminderReferralCodeShared()
        val shareDetails = referralData?.shareDetails
        if (shareDetails != null) {
            // The cast yields null when the context is not an Activity; that null is passed on to
            // ShareHelper.
            ShareHelper.shareReferral(mContext as? Activity, this, shareDetails)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class ReferralViewHolder(val root: View) {

        val codeField: EditText = root.findViewById<CustomEditText>(R.id.onboarding_referral_code)
        val shareButton: TextView = root.findViewById<CustomTextView>(R.id.onboarding_referral_share_button)
    }

    companion object {

        private val TAG = ReferralFragment::class.java.simpleName
    }
}
