/*
 * Shows a dashboard card with the total bonus quantity and, when tapped, asks the menu callbacks
 * to open screen 2037 with the model. bindView keeps the root view and the controller, then binds
 * the model passed to the constructor. bindData rebinds the same views with another model, so it
 * needs bindView to have run first.
 */
package com.alsabex.selfcare.ui.bonus

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import com.alsabex.api.model.account.UnitType
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.BonusScreenDataModel
import com.alsabex.selfcare.ui.dashboard.DashboardCard
import com.alsabex.selfcare.ui.fragment.BonusFragment
import com.alsabex.selfcare.ui.fragment.MenuFragment
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.DisplayFormatter

/**
 * This contains View logic for displaying the card view for the 'Bonus' in the Home page
 *
 */
class BonusCardView(private val context: Context, private val bonusScreenDataModel: BonusScreenDataModel) : DashboardCard(context) {

    /**
     * This is set only by bindView with a non-null view; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    /**
     * This stays unset when the context does not implement MenuCallbacks, and then the click
     * handler throws when it reads it.
     */
    lateinit var controller: MenuFragment.MenuCallbacks

    override fun getLayoutId(): Int = R.layout.bonus_cardview_layout

    override fun bindData(baseDataModel: BaseDataModel?) {
        // The cast requires a BonusScreenDataModel; any other type, or null, throws.
        this.bindBonusData(baseDataModel as BonusScreenDataModel)
    }

    override fun getTitle(): String {
        return ""
    }

    override fun bindView(rootView: View?) {
        if (rootView != null) {
            this.rootView = rootView
        }

        if (context is MenuFragment.MenuCallbacks) {
            controller = context as MenuFragment.MenuCallbacks
        }

        bindBonusData(bonusScreenDataModel)
    }

    /**
     * This binds the data with regards to the layout for bonus cards view.
     * @param dataModel this holds all the data in the bonus screen.
     */
    private fun bindBonusData(dataModel: BonusScreenDataModel) {
        val bonusTitle = rootView.findViewById<View>(R.id.bonus_cardview_layout_title) as CustomTextView?

        if (bonusTitle != null) {

            // The total is used plus left, shown as kilobytes; for example, used 300 and left 700
            // pass 1000.0.
            bonusTitle.text =
                    DisplayFormatter.formatQuantity((dataModel.dataUsageModel.bonusData.used + dataModel.dataUsageModel.bonusData.left).toDouble(), UnitType.kilobyte)
        }

        val rootLayout = rootView.findViewById<View>(R.id.bonus_cardview_layout_root) as RelativeLayout?

        if (rootLayout != null) {
            // The listener captures the model, so each rebind replaces the handler with one that
            // carries the newest model.
            rootLayout.setOnClickListener {
                val args = Bundle()
                args.putSerializable(BonusFragment.ARG_BONUS_SCREEN_DATA_MODEL, dataModel)
                // False asks for no back stack pop.
                controller.navigateTo(2037, false, args)
            }
        }
    }

    override fun isCollapsible(): Boolean = false

    override fun isCardEnabled(): Boolean = true
}
