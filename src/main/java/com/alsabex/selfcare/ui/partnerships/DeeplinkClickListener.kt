/*
 * Opens a partner link when the get-started card is tapped, passing the card's context and the
 * chosen url to GeneralUtils.openUrl.
 */
package com.alsabex.selfcare.ui.partnerships

import android.view.View
import com.alsabex.api.model.account.PartnerSubscriptionModel
import com.alsabex.selfcare.util.GeneralUtils

internal class DeeplinkClickListener(private val deeplinks: PartnerSubscriptionModel.Deeplinks?, private val cardView: PartnerEzlinkGetStartedCardview, private val view: View?) : View.OnClickListener {
    override fun onClick(clickedView: View) {
        // Prefers the app link, then the store link, else an empty string; the links are read
        // again on every click.
        val url = if (!deeplinks?.androidDeeplink?.appLink.isNullOrEmpty()) {
            deeplinks?.androidDeeplink?.appLink.toString()
        } else if (!deeplinks?.androidDeeplink?.storeLink.isNullOrEmpty()) {
            deeplinks?.androidDeeplink?.storeLink.toString()
        } else {
            ""
        }

        GeneralUtils.openUrl(cardView.context, url)
    }
}
