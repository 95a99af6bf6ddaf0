/*
 * Shows a full-width, non-collapsible dashboard card for a partner subscription: subtitle,
 * description, a stamp tracker of points balance against the cap, and an earned line with the data
 * amount in bold and slightly larger. bindView stores the root view and binds the constructor's
 * subscription. bindData later rebinds that same view from a BonusScreenDataModel's
 * ezLinkSubscription, so bindView must first have received a non-null view.
 */
package com.alsabex.selfcare.ui.partnerships

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.View
import com.alsabex.api.model.account.PartnerSubscriptionModel
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.BonusScreenDataModel
import com.alsabex.selfcare.ui.custom.CustomTypefaceSpan
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DisplayFormatter
import com.alsabex.selfcare.util.ViewUtils

class PartnerEzlinkCardview(private val context: Context, private val subscription: PartnerSubscriptionModel?)
    : DashboardCard(context) {
    override fun isCollapsible(): Boolean {
        return false
    }

    override fun isFullWidth(): Boolean {
        return true
    }

    /**
     * Set only when bindView gets a non-null view; bindData reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View

    override fun bindData(data: BaseDataModel?) {
        if (data is BonusScreenDataModel) {
            bindSubscription(rootView, data.ezLinkSubscription)
        }
    }

    override fun bindView(view: View?) {
        if (view != null) {
            rootView = view
            // Resource 0 removes the holder's card background, leaving only the layout's own.
            cardHolder.cardView.setBackgroundResource(0)
        }
        // With a null view the safe calls skip every lookup below, so nothing is bound.
        bindSubscription(view, subscription)
    }

    private fun bindSubscription(view: View?, subscription: PartnerSubscriptionModel?) {
        if (subscription == null) return
        view?.findViewById<CustomTextView>(R.id.cc_partner_ezlink_cardview_subtitle)?.text = subscription.mSubtitle
        view?.findViewById<CustomTextView>(R.id.cc_partner_ezlink_cardview_description)?.text = subscription.mDescription

        //Set up circle bar
        subscription.mPartnerCurrentCycleModel?.let { current ->
            view?.findViewById<StampCollectionView>(R.id.cc_partner_ezlink_cardview_current_cycle_trackerwidget)?.max = current.mPointsCap.toInt()
            // Setting current after max means the final list uses both new values: a cap of 10 and
            // a balance of 4 give ten stamps with the first four filled.
            view?.findViewById<StampCollectionView>(R.id.cc_partner_ezlink_cardview_current_cycle_trackerwidget)?.current = current.mPointsBalance.toInt()
            view?.findViewById<CustomTextView>(R.id.cc_partner_ezlink_cardview_current_cycle_title)?.text = current.mTitle
        }

        subscription.mPartnerTotalBonusModel?.let { total ->
            val dataString = DisplayFormatter.formatKilobytes(total.mValue, R.string.data_unit_megabyte)
            val ezlinkEarnedString = context.getString(R.string.partner_ezlink_earned, dataString) as CharSequence
            val spannableString = SpannableString(ezlinkEarnedString)
            try {
                val typeFace = Typeface.createFromAsset(context.assets, "fonts/" + context.applicationContext.getString(R.string.font_name_bold))
                val customTypefaceSpan = CustomTypefaceSpan(typeFace)
                // The span covers the first occurrence of the formatted amount in the sentence; if
                // it is absent, indexOf gives -1, setSpan throws and the catch leaves the text
                // unstyled.
                val startIndex = ezlinkEarnedString.indexOf(dataString)
                val endIndex = startIndex + dataString.length
                spannableString.setSpan(customTypefaceSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                //setting span to increase the data string size.
                val currentSize = view?.findViewById<CustomTextView>(R.id.cc_partner_ezlink_cardview_earned)?.textSize
                if (currentSize != null) {
                    val px = ViewUtils.pxToSp(context, currentSize)
                    // The label size goes to sp, gains 2, and returns to pixels for
                    // AbsoluteSizeSpan, so with 14 sp text the amount shows at 16 sp.
                    val sp: Int = ViewUtils.spToPx(context, px + 2)
                    spannableString.setSpan(AbsoluteSizeSpan(sp), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (exception: Exception) {
                Log.e("PartnerEZLinkCardview", "Failed to find font file")
            }
            // Set outside the try, so the sentence still appears when font loading or spanning
            // fails.
            view?.findViewById<CustomTextView>(R.id.cc_partner_ezlink_cardview_earned)?.text = spannableString
        }
    }

    override fun getTitle(): String {
        // Missing parts drop out: both give "name: title", one gives that value alone, and neither
        // gives an empty title.
        return listOfNotNull(subscription?.mName, subscription?.mTitle).joinToString(": ")
    }

    override fun getLayoutId(): Int {
        return R.layout.cc_partner_ezlink_cardview
    }
}
