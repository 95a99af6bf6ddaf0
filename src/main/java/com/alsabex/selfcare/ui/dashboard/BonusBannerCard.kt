/*
 * Full-width dashboard card whose banner shows the month the user joined and the bonus quantity
 * they earned, both read from the model given at construction. bindData does nothing, so the text
 * is set only when bindView runs.
 */
package com.alsabex.selfcare.ui.dashboard

import android.content.Context
import android.view.View
import com.alsabex.api.model.account.BonusBannerModel
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DisplayFormatter
import java.text.SimpleDateFormat
import java.util.Locale

class BonusBannerCard(context: Context, private val bonusBannerModel: BonusBannerModel) : DashboardCard(context) {

    override fun bindView(view: View?) {
        // Formatted on each bind with the device's default locale: an abbreviated month name
        // followed by the four-digit year.
        val joinedDate = SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(bonusBannerModel.joinedDate)
        val value = bonusBannerModel.earnedData.value
        val unitType = bonusBannerModel.earnedData.unitType
        // The value and unit are turned into one display string, which is then placed into the
        // title text.
        val remaining = DisplayFormatter.formatQuantity(value, unitType)

        // Because of the ?. calls, a null view or a missing id leaves that text unchanged without
        // an error.
        view?.findViewById<CustomTextView>(R.id.bonus_cardview_layout_description)?.text =
                context.getString(R.string.bonus_banner_cardview_label1, joinedDate)

        view?.findViewById<CustomTextView>(R.id.bonus_cardview_layout_title)?.text =
                context.getString(R.string.bonus_banner_cardview_label2, remaining)
    }

    override fun bindData(model: BaseDataModel?) {
    }

    override fun isFullWidth(): Boolean = true

    override fun getLayoutId(): Int {
        return R.layout.bonus_banner_cardview_layout
    }

    override fun getTitle(): String {
        return ""
    }

    override fun isEditable(): Boolean {
        return false
    }
}
