/*
 * Shows one bonus card as a header of an otherwise plain dashboard list. onCreateView reads the
 * BonusScreenDataModel from the arguments, builds the DashboardViews layout with refresh off, then
 * hands the list view to a BonusCardContainer, whose initHeaders adds a BonusCardView2 for that
 * model, and sets a BonusListAdapter on the list.
 */
package com.alsabex.selfcare.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BonusScreenDataModel
import com.alsabex.selfcare.ui.bonus.BonusCardView2
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager

class BonusFragment : BaseFragment() {

    lateinit var cardContainer: BonusCardContainer

    lateinit var mItemHolder: DashboardViews

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The cast is to a non-null type, so arguments without a BonusScreenDataModel under this
        // key throw here.
        val bonusScreenDataModel = arguments?.getSerializable(ARG_BONUS_SCREEN_DATA_MODEL) as BonusScreenDataModel
        mItemHolder = DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false))
        mItemHolder.addHeaderFooter(inflater)
        mItemHolder.refreshLayout.isEnabled = false
        mItemHolder.markListReady()
        // Without a context neither cardContainer nor the adapter is set, leaving the lateinit
        // cardContainer uninitialised.
        context?.let {
            cardContainer = BonusCardContainer(it, bonusScreenDataModel)
            cardContainer.setListView(mItemHolder.listView)
            mItemHolder.listView.adapter = BonusListAdapter(it)
        }

        return mItemHolder.root
    }

    inner class BonusListAdapter(private val context: Context) : DashboardListAdapter(context)

    inner class BonusCardContainer(private val context: Context, private val bonusScreenDataModel: BonusScreenDataModel)
        : ListHeaderManager(context) {

        private val headerId = 100


        /**
         * Adds the card header when absent and removes it when present, so each call switches the
         * header's state.
         */
        override fun initHeaders() {

            if (!hasHeader(headerId)) {
                addHeader(headerId, BonusCardView2(context, bonusScreenDataModel), true)
            } else {
                removeHeader(headerId)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTitle(): String {
        return getString(R.string.active_bonus_title)
    }

    override fun getAnalyticsName(): String {
        return "Active Bonuses"
    }

    companion object {

        @JvmField
        var ARG_BONUS_SCREEN_DATA_MODEL = "BONUS_SCREEN_DATA_MODEL"

        /**
         * Null args leave arguments unset, which makes the cast in onCreateView fail.
         */
        @JvmStatic
        fun newInstance(args: Bundle?): BonusFragment {
            val fragment = BonusFragment()
            if (args != null)
                fragment.arguments = args
            return fragment
        }
    }

}
