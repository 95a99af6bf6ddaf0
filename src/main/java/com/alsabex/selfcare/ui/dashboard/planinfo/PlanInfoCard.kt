/*
 * Shows one dashboard banner about the user's plan, choosing its text and an action code from
 * stored preferences each time the card renders. bindView wraps the inflated layout in a
 * PlanInfoHolder and renders, and bindData renders again from the same preferences. renderCard
 * checks termination, then upgrade, then port-in, then the zero-plan flag, and the first match
 * wins. Tapping the button logs an analytics event for the chosen code and passes that code to the
 * ErrorCodeListener given to the constructor.
 */
package com.alsabex.selfcare.ui.dashboard.planinfo

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import com.alsabex.api.model.circleszero.CirclesZeroModel
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.callbacks.ErrorCodeListener
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.util.GeneralUtils
import com.google.gson.Gson

class PlanInfoCard(context: Context, private val listener: ErrorCodeListener) : DashboardCard(context) {

    /**
     * Set only in bindView and read by renderCard, so calling bindData before bindView fails with
     * an uninitialized lateinit property.
     */
    private lateinit var mItemHolder: PlanInfoHolder

    override fun getLayoutId(): Int {
        return R.layout.dashboard_circles_plan_info_card_layout
    }

    /**
     * The model is ignored because all content comes from UserPreferences and
     * CredentialsPreferences.
     */
    override fun bindData(model: BaseDataModel?) {
        renderCard()
    }

    override fun bindView(view: View?) {
        view?.apply {
            cardHolder.cardView.setBackgroundResource(0)
            mItemHolder = PlanInfoHolder(this)
            renderCard()
        }
    }

    /**
     * Fills the holder from preference state. If no branch matches, the header, details and button
     * text stay empty and the action code stays 0, so a tap only reports 0 to the listener and
     * logs no analytics event.
     */
    private fun renderCard() {
        val holder = mItemHolder
        var buttonText = ""
        var header: CharSequence = ""
        var details = SpannableString("")
        // Action code reported to the listener when the button is tapped; 0 when no banner applies
        var actionResId = 0
        val userPreferences = UserPreferences.getInstance()
        val planTerminationDate = userPreferences.planTerminationDate
        // Termination outranks every other banner, and its empty header hides the header view
        // below.
        if (planTerminationDate != null) {
            header = ""
            details = SpannableString(context.getString(R.string.dashboard_termination_details, GeneralUtils.formatDate(planTerminationDate)))
            buttonText = context.getString(R.string.dashboard_termination_positive)
            actionResId = 2015
        } else if (userPreferences.isUpgradeBannerAvailable) {
            val planName = userPreferences.planName
            val days = GeneralUtils.getUpgradeDaysText(userPreferences.upgradeBannerAvailableUntilMs)
            val detailsStr = context.getString(R.string.circles_switch_dashboard_upgrade_details, days)
            // The days text is found inside the formatted details so that only that substring is
            // bolded.
            val daysIndex = detailsStr.indexOf(days)
            header = context.getString(R.string.circles_switch_dashboard_upgrade_header, planName)
            details = SpannableString(detailsStr)
            details.setSpan(StyleSpan(Typeface.BOLD), daysIndex, daysIndex + days.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            buttonText = context.getString(R.string.circles_switch_dashboard_upgrade_positive)
            actionResId = 1010
        } else if (userPreferences.isPortinBannerAvailable) {
            header = context.getString(R.string.circles_switch_dashboard_portin_scheduled_header)
            details = SpannableString(context.getString(R.string.circles_switch_dashboard_portin_scheduled_details))
            buttonText = context.getString(R.string.circles_switch_dashboard_portin_scheduled_positive)
            actionResId = 2016
        } else if (CredentialsPreferences.getInstance().isCirclesZero) {
            actionResId = 2029
            val json = UserPreferences.getInstance().circlesZeroDetails
            val banner = Gson().fromJson(json, CirclesZeroModel::class.java)
            if (banner != null) {
                header = banner.bannerTitle
                details = SpannableString(banner.bannerSubtitle)
                buttonText = banner.bannerButton
            } else {
                header = context.getString(R.string.zero_dashboard_banner_upgrade_header)
                details = SpannableString(context.getString(R.string.zero_dashboard_banner_upgrade_details))
                buttonText = context.getString(R.string.zero_dashboard_banner_upgrade_positive)
            }
        }

        // An empty header, as in the termination and no-banner cases, hides the header view.
        if (header.isEmpty()) {
            holder.headerView.visibility = View.GONE
        } else {
            holder.headerView.text = header
        }
        holder.detailsView.text = details
        holder.positiveButton.text = buttonText
        // The listener captures the actionResId chosen in this render, and each render replaces
        // the previous click listener.
        holder.positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Only the four codes set above log an event; any other value, such as 0, skips
                // analytics.
                when (actionResId) {
                    2029 -> {
                        AmApplication.getControllerService().controllers.analytics.trackEvent("circlesZeroPlanUpgradeBannerTapped", "Circles Zero", "Upgrade Dashboard Banner Tapped", "", 0)
                    }
                    1010 -> {
                        AmApplication.getControllerService().controllers.analytics.trackEvent("circlesSwitchEarlyUpgradeBannerTapped", "Circles Switch", "Early Upgrade Dashboard Banner Tapped", "", 0)
                    }
                    2015 -> {
                        AmApplication.getControllerService().controllers.analytics.trackEvent("terminationBannerInfoTapped", "Profile", "Dashboard Banner Termination FAQ", UserPreferences.getInstance().planNameType, 0)
                    }
                    2016 -> {
                        AmApplication.getControllerService().controllers.analytics.trackEvent("circlesSwitchPortinPendingBannerTapped", "Circles Switch", "Dashboard Banner Port In Pending FAQ Tapped", "", 0)
                    }
                }
                // Runs after any analytics call, for every code including 0.
                listener.onErrorCode(actionResId)
            }
        })
    }

    /**
     * Fixed card settings: no subtitle, always enabled, never dismissible.
     */
    override fun getSubtitle(): String {
        return ""
    }

    override fun isCardEnabled(): Boolean {
        return true
    }

    override fun isDismissible(): Boolean {
        return false
    }
}
