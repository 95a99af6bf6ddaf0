/*
 * Dashboard card that offers a roaming/IDD upgrade. The message, button label and title come from
 * the model when it supplies them, and each falls back to a string resource on its own. Tapping
 * the button only asks the dashboard listener to refresh.
 */
package com.alsabex.selfcare.ui.dashboard

import android.content.Context
import android.view.View
import com.alsabex.api.model.circleszero.RoamingIDDModel
import com.alsabex.discover.R
import com.alsabex.selfcare.circleszero.ui.dashboard.DashboardRefreshListener
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.widget.CustomTextView

class RoamingIddCard(private val context: Context, private val roamingIddModel: RoamingIDDModel?,
                     internal val listener: DashboardRefreshListener) : DashboardCard(context) {

    override fun bindView(view: View?) {
        val message: String?
        val buttonText: String?

        message = roamingIddModel?.roamingIDDSubtitle ?: context.getString(R.string.dashboard_roamingidd_upgrade_details)
        buttonText = roamingIddModel?.roamingIDDButton ?: context.getString(R.string.dashboard_roamingidd_upgrade_positive)

        view?.findViewById<CustomTextView>(R.id.dashboard_roaming_idd_card_layout_textview)?.text = message;
        view?.findViewById<CustomTextView>(R.id.dashboard_roaming_idd_card_layout_button)?.text = buttonText
        view?.findViewById<CustomTextView>(R.id.dashboard_roaming_idd_card_layout_button)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click changes nothing in this card; the listener alone decides what a
                // refresh does.
                listener.onRefresh()
            }
        })
    }

    override fun bindData(model: BaseDataModel?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.dashboard_roaming_idd_card_layout
    }

    override fun getTitle(): String {
        // The title is resolved on every call, not cached, so it follows the same
        // model-or-resource rule as the body text.
        return roamingIddModel?.roamingIDDTitle ?: context.getString(R.string.dashboard_roamingidd_upgrade_header)
    }

    override fun isEditable(): Boolean {
        return false
    }
}
