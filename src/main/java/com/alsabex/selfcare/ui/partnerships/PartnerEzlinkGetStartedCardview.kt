/*
 * Shows a full-width, non-collapsible call-to-action card for a partner subscription, filling in
 * title, description and button text and making the large card open the partner's app or store
 * link through DeeplinkClickListener. bindView records the root view that bindData later rebinds
 * from a BonusScreenDataModel, so a non-null view must reach bindView before bindData is called.
 */
package com.alsabex.selfcare.ui.partnerships

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import com.alsabex.api.model.account.PartnerSubscriptionModel
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.BonusScreenDataModel
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.widget.CustomTextView

class PartnerEzlinkGetStartedCardview(internal val context: Context, private val subscription: PartnerSubscriptionModel?)
    : DashboardCard(context) {

    override fun isCollapsible(): Boolean {
        return false
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    lateinit var rootView: View

    override fun bindData(data: BaseDataModel?) {
        if (data is BonusScreenDataModel) {
            bindSubscription(rootView, data.ezLinkSubscription)
        }
    }

    override fun bindView(view: View?) {
        if (view != null) {
            rootView = view
            // A transparent holder background lets only the layout's own drawing show.
            cardHolder.cardView.setBackgroundColor(Color.TRANSPARENT)
        }
        bindSubscription(view, subscription)
    }

    private fun bindSubscription(view: View?, subscription: PartnerSubscriptionModel?) {
        if (subscription == null) return
        view?.findViewById<CustomTextView>(R.id.partner_ezlink_getstarted_title)?.text = subscription.mSubtitle
        view?.findViewById<CustomTextView>(R.id.partner_ezlink_getstarted_description)?.text = subscription.mDescription
        view?.findViewById<CustomTextView>(R.id.partner_ezlink_getstarted_button)?.text = subscription.mButtonTitle

        //Launch partner's Playstore page or app
        val deeplinks = subscription.mDeeplink
        // Each bind installs a fresh listener over the previous one, so taps follow the latest
        // deeplinks; this supplies the context used to open the link.
        view?.findViewById<FrameLayout>(R.id.large_cardview)?.setOnClickListener(DeeplinkClickListener(deeplinks, this, view))
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.cc_partner_ezlink_getstarted_cardview
    }
}
