/*
 * Shows a help screen built on the customer support fragment. populateList inflates a styled
 * header, hides its support-tickets card, attaches the header to the list and then sets an adapter
 * of support cards before calling setupArticles. CardListAdapter fills that list with fixed cards
 * that report taps through the fragment's cardActionListener. onCreateOptionsMenu restyles the
 * search view's icons and text colours, and onViewCreated hides all list states.
 */
package com.alsabex.selfcare.noncircles.ui.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.SearchView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter
import com.alsabex.selfcare.ui.fragment.CustomerSupportFragment
import com.alsabex.selfcare.ui.support.SupportCard
import com.alsabex.selfcare.ui.support.SupportCardView
import com.alsabex.selfcare.util.GeneralUtils

class NonCirclesHelpFragment : CustomerSupportFragment() {


    companion object {
        @JvmField
        val TAG = NonCirclesHelpFragment::class.java.simpleName
    }

    override fun getScreenName(): String? {
        return TAG
    }

    override fun populateList(inflater: LayoutInflater?) {
        val activity = activity
        // Builds nothing once the activity is gone or finishing, so no views are added to a dying
        // screen.
        if (activity != null && !activity.isFinishing) {
            views.addHeaderFooter(inflater)
            // The header is inflated with a null root and attachToRoot false, so the ListView
            // supplies its layout params when the header is added.
            val headerInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val headerView = headerInflater.inflate(R.layout.support_fragment_list_header_view, null, false)
            val viewSupportTickets = headerView.findViewById<CardView>(R.id.support_fragment_list_header_view_see_support_tickets)
            // GONE rather than INVISIBLE, so the hidden tickets card takes no space in the header.
            viewSupportTickets.visibility = View.GONE
            val dashboardHeaderText = headerView.findViewById<TextView>(R.id.list_header_view_text)
            dashboardHeaderText.setText(R.string.support_help_title)
            dashboardHeaderText.setAllCaps(true)
            dashboardHeaderText.setTextColor(resources.getColor(R.color.ncl_support_header_color))
            dashboardHeaderText.setTypeface(GeneralUtils.getAppFont(true))
            // Sized in sp, so the title scales with the user's font-size setting.
            dashboardHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)

            // The header is added before setAdapter, because older ListView versions reject header
            // views added after an adapter is set.
            views.listView.addHeaderView(headerView)
            val listAdapter = CardListAdapter(activity, inflater!!)
            views.listView.setAdapter(listAdapter)
            setupArticles(inflater, activity)
        }
    }

    /**
     * No-op, so this screen makes no subscriptions of its own.
     */
    override fun subscribe() {

    }

    override fun unsubscribe() {

    }

    override fun onCreateOptionsMenu(menu: Menu?) {
        val searchMenuItem = menu?.findItem(R.id.search)
        if (searchMenuItem != null) {
            searchMenuItem.setIcon(R.drawable.ic_search_black_24dp)
        }
        // search_close_btn and search_src_text below are ids inside the support library
        // SearchView's own layout, so the cast must match the support SearchView class.
        val searchView = MenuItemCompat.getActionView(searchMenuItem) as SearchView
        val searchEditImageView = searchView.findViewById<View>(R.id.search_close_btn) as ImageView
        searchEditImageView.setImageResource(R.drawable.ic_close_black_24dp)
        val searchAutoCompleteTextView = searchView.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        searchAutoCompleteTextView.setHintTextColor(resources.getColor(R.color.colorEditTextHint))
        searchAutoCompleteTextView.setTextColor(resources.getColor(R.color.black))
        // The parent runs after the restyling, so it receives the search item with the dark icons
        // and colours already applied.
        super.onCreateOptionsMenu(menu)
    }

    override fun getAnalyticsName(): String? {
        return "Non Circles - Help"
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The list here is static, so the base class's loading, empty and error views are all
        // hidden once the view exists.
        views.hideAllStates()
    }

    /**
     * Declared inner so every card can share the outer fragment's cardActionListener; the items
     * appear in the order they are added.
     */
    inner class CardListAdapter(context: Context, private val inflater: LayoutInflater) : DashboardListAdapter(context) {
        init {
            // Each of the first three items holds two FAQ cards in one row.
            this.addItem(SupportCardView(context, inflater, arrayListOf(SupportCard(R.string.ncl_support_faq_transfer, R.drawable.ic_support_card_transfer_number, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_PORTING, 12F),
                    SupportCard(R.string.ncl_support_faq_signup, R.drawable.ic_support_card_signup, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_SIGNUP, 12F))))
            this.addItem(SupportCardView(context, inflater, arrayListOf(SupportCard(R.string.ncl_support_faq_buy_device, R.drawable.ic_support_card_buy_device, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_BUY_DEVICE, 12F),
                    SupportCard(R.string.ncl_support_faq_plans, R.drawable.ic_support_card_mobile_plans, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_PLANS, 12F))))
            this.addItem(SupportCardView(context, inflater, arrayListOf(SupportCard(R.string.ncl_support_faq_network, R.drawable.ic_support_card_network_coverage, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_NETWORK, 12F),
                    SupportCard(R.string.ncl_support_faq_roaming, R.drawable.ic_support_card_roaming_colored, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_ROAMING, 12F))))
            // A drawable id of 0 and no card background make this a plain blue link rather than a
            // boxed card.
            this.addItem(SupportCardView(context, inflater, arrayListOf(SupportCard(R.string.ncl_support_faq_show_all, 0, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_SHOW_ALL, mTitleTextColor = R.color.blue, mShowCardBackground = false))))
            // ACTION_NONE, no background and left-aligned text turn this card into a section label
            // above the email card.
            this.addItem(SupportCardView(context, inflater, arrayListOf(SupportCard(R.string.ncl_support_contact_us_header, 0, cardActionListener, SupportCardView.CardActionType.ACTION_NONE, mTitleTextColor = R.color.ncl_support_header_color, mShowCardBackground = false, mCenterText = false))))
            this.addItem(SupportCardView(context, inflater, arrayListOf(SupportCard(R.string.ncl_support_email_desc, R.drawable.ic_email_colored, cardActionListener, SupportCardView.CardActionType.ACTION_FAQ_ZENDESK_REQUEST, 12F))))
        }
    }
}
