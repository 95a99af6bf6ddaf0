/*
 * Binds a list of support tickets to rows of a RecyclerView and decides where a tap on a ticket
 * leads. Each row shows the ticket's subject, its last update as a relative time, and a state
 * label whose background colour follows that label. A tap reads the customer service hours from
 * the registration controller's settings and checks the current UTC time against the weekday or
 * weekend window. It then asks the screen container to navigate to screen 2001 inside the window,
 * or to 2017 outside it.
 */
package com.alsabex.selfcare.ui.fragment

import android.content.Context
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alsabex.api.model.account.ZendeskTicketModel
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.discover.R.id as ViewIds
import com.alsabex.selfcare.ui.fragment.MenuFragment.MenuCallbacks as ScreenContainer
import com.alsabex.selfcare.util.GeneralUtils
import java.util.Calendar
import java.util.TimeZone

/**
 * The list is read only by position, so its size and order drive both getItemCount and binding.
 */
internal class TicketsAdapter(private val ticketsList: List<ZendeskTicketModel>, private val mContainer: ScreenContainer) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class TicketViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val subjectView: TextView = itemView.findViewById(ViewIds.cc_fragment_help_support_ticket_listitem_title)
        val stateView: TextView = itemView.findViewById(ViewIds.cc_fragment_help_support_ticket_listitem_state)
        val lastUpdateView: TextView = itemView.findViewById(ViewIds.cc_fragment_help_support_ticket_listitem_last_update)

    }

    //Method for setting up the Ticket item view holder
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // Holders come from onCreateViewHolder, so the cast matches. A null holder skips binding
        // entirely.
        val ticketViewHolder = holder as TicketViewHolder?
        val zendeskTicket = ticketsList[position]
        ticketViewHolder?.apply {
            this.subjectView.text = zendeskTicket.subject
            // Uses minute resolution, so an update 90 seconds ago is shown in whole minutes, for
            // example as 1 minute ago.
            lastUpdateView.text = "Last update: ${DateUtils.getRelativeTimeSpanString(zendeskTicket.updatedAt.time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)}"
            // The status name is lowercased before matching, so ON_HOLD matches "on_hold".
            when (zendeskTicket.status.name.toLowerCase()) {
                "on_hold" -> stateView.text = "On-hold"
                "closed" -> stateView.text = "Closed"
                "pending" -> stateView.text = "Pending"
                "resolved" -> stateView.text = "Resolved"
                "open" -> stateView.text = "Open"
            }
            // The colour follows the label set just above. Closed and Resolved get the closed
            // colour, and every other label gets the open colour.
            if (stateView.text == "Closed" || stateView.text == "Resolved")
                stateView.setBackgroundResource(R.color.ticket_color_state_closed)
            else
                stateView.setBackgroundResource(R.color.ticket_color_state_open)
            // A new listener is created on each bind, so a tap always refers to the ticket now
            // bound at this position.
            itemView.setOnClickListener(TicketContactClickListener(zendeskTicket))
        }
    }

    //Method for creating the Ticket item view holder
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
        // only so the row gets correct layout params.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.cc_fragment_help_support_ticket_listitem, parent, false)
        return TicketViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ticketsList.size
    }

    //Class that will contact the customer care system when a ticket on the ticket list is being pressed
    internal inner class TicketContactClickListener(private val model: ZendeskTicketModel) : View.OnClickListener {

        override fun onClick(v: View?) {
            val locMan = AmApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // With no network fix, time stays 0.
            var lastKnownLocationTime: Long = 0
            if (locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) != null) {
                val lastKnownLocation = locMan.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                lastKnownLocationTime = lastKnownLocation.time
            }

            // The calendar is switched to UTC, so both the day of the week and the time of day are
            // taken in UTC rather than the device's time zone.
            val cal = Calendar.getInstance()
            cal.timeZone = TimeZone.getTimeZone("UTC")
            cal.timeInMillis = System.currentTimeMillis()
            val timeInRange: Boolean

            val controller = AmApplication.getControllerService()
            val settingsView = controller.controllers.registrationController
            val serverSettings = settingsView.settingsPrefs


            // Monday to Friday use the weekday start and end times, while Saturday and Sunday use
            // the weekend pair. For example, a tap on a Saturday at 10:00 UTC is checked against
            // customerServiceStartTimeWeekend and customerServiceEndTimeWeekend.
            if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && cal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
                timeInRange = GeneralUtils.isTimeInRange(cal, serverSettings.customerServiceStartTime, serverSettings.customerServiceEndTime)
            else
                timeInRange = GeneralUtils.isTimeInRange(cal, serverSettings.customerServiceStartTimeWeekend, serverSettings.customerServiceEndTimeWeekend)

            // Both branches pass false as the second argument, so only the target screen differs.
            if (timeInRange)
                mContainer.navigateTo(2001, false)
            else
                mContainer.navigateTo(2017, false)

        }
    }
}
