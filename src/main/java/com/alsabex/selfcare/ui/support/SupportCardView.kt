/*
 * Shows up to two support shortcut rows in a dashboard card, and fills each row from the
 * SupportCard at the same index. The card layout is inflated once, with its header hidden and its
 * background cleared, and the rows are found once. The holder is then kept in the view's tag and
 * fetched back when a view is reused. Each getView reapplies the icon, the title styling and a
 * click handler that hands the card's action type to its own listener.
 */
package com.alsabex.selfcare.ui.support

import android.content.Context
import android.support.v7.widget.CardView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.alsabex.discover.R
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.widget.CustomTextView

class SupportCardView(private val mContext: Context, private val mInflater: LayoutInflater, private val supportCardList: List<SupportCard>) : DashboardItem() {
    /**
     * Set by the latest getView, either from a new inflation or from the reused view's tag.
     */
    private var holder:ItemHolder? = null

    override fun getView(view: View?, inflater: LayoutInflater?, parent: ViewGroup?): View? {
        var result = view
        if (result == null) {
            result = inflater?.inflate(R.layout.base_card_view, parent, false)
            // The inner rows are inflated with the constructor's inflater, not the one passed in.
            holder = ItemHolder(result, mInflater)
            result?.tag = holder
        } else {
            holder = result?.tag as ItemHolder
        }

        val h = holder
        if (h != null) {
            supportCardList.forEachIndexed { index, card ->
                if (index < h.rows.size) {
                    val r = h.rows[index]
                    r.rootView?.visibility = View.VISIBLE
                    // A zero resource id leaves the icon as it is.
                    if (card.mActionResId != 0) {
                        r.iconView?.setImageResource(card.mActionResId)
                        r.iconView?.visibility = View.VISIBLE
                    }
                    if (!card.mShowCardBackground) {
                        r.rootView?.setBackgroundResource(0)
                    }

                    if (card.mTitleResId != 0) {
                        r.titleView?.text = mContext.getString(card.mTitleResId)
                        // Size is set in sp only when positive; with the 0.0 default the layout's
                        // size stays.
                        if (card.mTitleTextSize > 0.0f) {
                            r.titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, card.mTitleTextSize)
                        }
                        // Treated as a color resource id; the 0 default keeps the layout's color.
                        if (card.mTitleTextColor > 0) {
                            r.titleView?.setTextColor(mContext.resources.getColor(card.mTitleTextColor))
                        }
                        // Left-aligned text gets 4 pixels of top and bottom padding and none on
                        // the sides.
                        if (card.mCenterText == false) {
                            r.titleView?.setPadding(0, 4, 0, 4)
                            r.titleView?.gravity = Gravity.START
                        }
                    }
                    // Replaced on each getView, so a reused row acts for the card now bound to it.
                    r.rootView?.setOnClickListener{_ ->
                        card.mActionListener.onAction(card.mActionType)
                    }
                }
            }
        }

        return result
    }

    override fun getType(): Int {
        return R.layout.base_card_view
    }

    override fun bindData(data: BaseDataModel) {

    }

    interface CardActionListener {
        fun onAction(actionType: CardActionType)
    }

    /**
     * Attached to the inflated card's root; every lookup is nullable, so a missing view is simply
     * skipped.
     */
    private class ItemHolder(private val view: View?, inflater: LayoutInflater) {
        val rows = ArrayList<CardRowHolder>()

        val headerContainer: View? = view?.findViewById<RelativeLayout>(R.id.card_header_container)
        val baseContainer: ViewGroup? = view?.findViewById<CardView>(R.id.card_base_container)
        val dataContainer = view?.findViewById<FrameLayout>(R.id.card_data_container)

        init {
            // the support card shows no header and no card background of its own
            headerContainer?.visibility = View.GONE
            baseContainer?.setBackgroundResource(0)
            // With attach set to true, the call returns dataContainer itself when it is present,
            // and the two rows are looked up beneath it.
            val container: View = inflater.inflate(R.layout.support_card_layout, dataContainer, true)
            val row1 = container.findViewById<View>(R.id.support_card_layout1)
            rows.add(CardRowHolder(row1))
            val row2 = container.findViewById<View>(R.id.support_card_layout2)
            rows.add(CardRowHolder(row2))
        }
    }

    /**
     * Finds the icon and title inside one row; a null row gives null views.
     */
    private class CardRowHolder(rootView: View?) {
        val rootView = rootView
        val iconView = rootView?.findViewById<ImageView>(R.id.support_card_view_icon)
        val titleView: TextView? = rootView?.findViewById<CustomTextView>(R.id.support_card_view_title)
    }

    enum class CardActionType {
        ACTION_FAQ_MYPLAN,
        ACTION_FAQ_PORTING,
        ACTION_FAQ_BILLING,
        ACTION_FAQ_ROAMING,
        ACTION_FAQ_SIGNUP,
        ACTION_FAQ_BUY_DEVICE,
        ACTION_FAQ_PLANS,
        ACTION_FAQ_NETWORK,
        ACTION_FAQ_SHOW_ALL,
        ACTION_FAQ_FB_CHAT,
        ACTION_FAQ_EMAIL,
        ACTION_FAQ_VOICEMAIL,
        ACTION_FAQ_ZENDESK_REQUEST,
        ACTION_NONE
    }
}
