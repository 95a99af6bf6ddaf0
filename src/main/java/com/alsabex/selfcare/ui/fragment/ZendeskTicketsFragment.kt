/*
 * Lists the user's support tickets in a vertical RecyclerView through TicketsAdapter. The ticket
 * list arrives as a serializable value under "tickets_list" in the arguments set by newInstance.
 * The host activity captured in onAttach is passed to the adapter as the screen container for
 * navigation. The options menu adds a customer support entry that navigates straight to screen
 * 2001.
 */
package com.alsabex.selfcare.ui.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.alsabex.api.model.account.ZendeskTicketModel
import com.alsabex.discover.R
import com.alsabex.discover.R.id as ViewIds
import com.alsabex.selfcare.ui.fragment.MenuFragment.MenuCallbacks as ScreenContainer

//Class for the Zendesk customer care support system page
class ZendeskTicketsFragment : BaseFragment() {

    /**
     * Assigned in onAttach, which runs before onCreateView, so it is set by the time the adapter
     * is built.
     */
    lateinit var mContainer: ScreenContainer

    //Method for setting up the Zendesk customer care system support page UI components
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Expects a serializable list of ticket models under "tickets_list". The element type is
        // not checked here, and TicketsAdapter reads the items as ticket models when binding.
        val tickets = arguments?.getSerializable("tickets_list") as List<ZendeskTicketModel>
        val viewGroup = LayoutInflater.from(container?.context).inflate(R.layout.cc_fragment_help_support_tickets_listview, container, false)
        val recyclerView = viewGroup?.findViewById<RecyclerView>(ViewIds.ticket_recyclerview)
        recyclerView?.adapter = TicketsAdapter(tickets, this.mContainer)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        return viewGroup
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement the screen container callbacks, or this cast throws.
        this.mContainer = activity as ScreenContainer
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getTitle(): String {
        // Falls back to the literal "Tickets" when the fragment has no context.
        return context?.getString(R.string.zendesk_ticket_title) ?: "Tickets"
    }

    override fun getMenuResId(): Int {
        return R.menu.menu_dash_board
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.customer_support -> {
                // Unlike a tap on a ticket, this goes to screen 2001 without checking the customer
                // service hours.
                mContainer.navigateTo(2001, false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun getScreenName(): String {
        return ZendeskTicketsFragment::class.java.simpleName
    }

    companion object {
        val TAG: String = ZendeskTicketsFragment::class.java.simpleName

        //Method that will create a new Zendesk tickets page fragment instance
        @JvmStatic
        fun newInstance(args: Bundle?): ZendeskTicketsFragment {
            val fragment = ZendeskTicketsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
