/*
 * Shows the report-data form as a list and, when Submit is pressed, turns the saved answers into a
 * support email. onCreateView builds the layout at once but defers adding the footer and adapter
 * by 400 ms; the footer must go in before the adapter is set. ReportDataFormManager drives the
 * list and reports back through the ReportDataCallback methods, which store each answer through
 * DashBoardActivity.saveComplaint. sendReportEmail first pushes every form's result through that
 * same path, then reads the stored JSON back to build the subject and body.
 */
package com.alsabex.selfcare.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alsabex.discover.R
import com.alsabex.selfcare.data.account.CredentialsPreferences
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.data.prefs.SupportDetails
import com.alsabex.selfcare.logging.AppLogger
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.reportdata.form.ReportDataComplaints
import com.alsabex.selfcare.ui.reportdata.form.ReportDataFormManager
import com.alsabex.selfcare.ui.reportdata.form.ReportDataModelType
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.ViewUtils
import org.json.JSONObject

class ReportDataFragmentDetails : BaseFragment(), ReportDataFormManager.ReportDataCallback {
    /**
     * Set only inside the delayed block, from the hosting activity, and then passed to
     * ReportDataFormManager.
     */
    private var context: Context? = null
    private var baseLayout: DashboardViews? = null
    /**
     * Null when the host activity does not implement MenuCallbacks; the presenter receives it
     * either way.
     */
    private var callback: MenuFragment.MenuCallbacks? = null
    /**
     * The footer's view button; nothing here makes it visible until onDetailsClicked runs.
     */
    private var viewButton: View? = null
    /**
     * Created in setupListAdapter, so it stays null for the first 400 ms after a fresh view and
     * sendReportEmail then does nothing with it.
     */
    @JvmField
    var presenter: ReportDataFormManager? = null

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        callback = if (activity is MenuFragment.MenuCallbacks) activity else null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Back from the speed test that replaced this screen, the form shows again as it was left,
        // with its answers and the attached result.
        baseLayout?.let { return it.root }
        // Inflated with attachToRoot false because the fragment manager attaches the returned root
        // itself.
        baseLayout = DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false))
        baseLayout?.markListReady()
        baseLayout?.root?.setBackgroundResource(R.color.white)
        baseLayout?.refreshLayout?.isEnabled = false
        // Runs after the view is returned; the finished check skips the work if the activity was
        // closed in the meantime.
        handler.postDelayed({
            if (ActivityUtils.isActivityFinishedOrNull(activity)) return@postDelayed
            context = activity
            val inflater = getContext()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val footerView = inflater.inflate(R.layout.report_data_list_footer_view, null, false)
            val nextView = footerView.findViewById<LinearLayout>(
                    R.id.report_data_list_footer_view_button_next)
            // This screen uses only the view and submit buttons, so the footer's next button is
            // hidden.
            nextView.visibility = View.GONE
            viewButton = footerView.findViewById<LinearLayout>(
                    R.id.report_data_list_footer_view_button_view)
            val submitButton = footerView.findViewById<CustomTextView>(
                    R.id.report_data_list_footer_view_button_submit)
            submitButton?.setOnClickListener { sendReportEmail() }
            // The footer is added before setupListAdapter sets the adapter, the order older
            // ListView versions require for footers to show.
            baseLayout?.listView?.addFooterView(footerView)
            setupListAdapter()
        }, 400)
        return baseLayout?.root
    }

    override fun getTitle(): String {
        return getString(R.string.report_data_fragment_title)
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onDetailsClicked() {
        viewButton?.visibility = View.VISIBLE
    }

    /**
     * Null entries are skipped, so a form that produced no result leaves any earlier stored value
     * for that type in place.
     */
    override fun onOptionsChanged(reportList: List<ReportDataComplaints?>) {
        if (ActivityUtils.isActivityFinishedOrNull(activity)) return
        val activity = activity as? DashBoardActivity
        if (activity != null) {
            for (complaint in reportList) {
                if (complaint != null) {
                    activity.saveComplaint(complaint)
                }
            }
        }
    }

    /**
     * Stores one answer as a single type and value pair, in the same store that onOptionsChanged
     * writes to.
     */
    override fun onStepResult(type: ReportDataModelType, value: String) {
        if (ActivityUtils.isActivityFinishedOrNull(activity)) return
        val activity = activity as? DashBoardActivity
        if (activity != null) {
            val item = ReportDataComplaints(type, value)
            activity.saveComplaint(item)
        }
    }

    /**
     * Hides the keyboard before the speed test takes over the screen.
     */
    override fun onSpeedTestRequested() {
        ViewUtils.hideKeyboard(baseLayout?.root)
    }

    fun refreshDetails() {
        baseLayout?.markListReady()
    }

    /**
     * Adds nothing to DashboardListAdapter; the rows come from the presenter, which holds the list
     * view.
     */
    inner class ReportDataListAdapter(context: Context) : DashboardListAdapter(context)

    private fun setupListAdapter() {
        if (ActivityUtils.isActivityFinishedOrNull(activity)) return
        /**
         * Uses the context captured in the delayed block, so this must run after that assignment.
         */
        presenter = ReportDataFormManager(context, callback, this)
        presenter?.setListView(baseLayout?.listView)
        /**
         * After the finished check above, activity is non-null here.
         */
        baseLayout?.listView?.setAdapter(ReportDataListAdapter(activity!!))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Nothing is sent without a DashBoardActivity host, and only the log line runs when it has no
     * stored complaints data.
     */
    private fun sendReportEmail() {
        // Each form's buildResult is null when that form does not exist; the list goes to the
        // presenter's callback first, so the answers are saved before the read below.
        presenter?.also { presenter ->
            val reportList = listOf(
                    presenter.issueForm?.buildResult(),
                    presenter.locationForm?.buildResult(),
                    presenter.positionForm?.buildResult(),
                    presenter.floorForm?.buildResult(),
                    presenter.timeDayForm?.buildResult(),
                    presenter.issueTimeForm?.buildResult(),
                    presenter.sitesForm?.buildResult(),
                    presenter.speedTestForm?.buildResult(),
                    presenter.detailsForm?.buildResult()
            )
            presenter.callback.onOptionsChanged(reportList)
        }
        if (ActivityUtils.isActivityFinishedOrNull(activity)) return
        val activity: DashBoardActivity? = activity as? DashBoardActivity
        if (activity != null) {
            // Null means nothing was ever saved; then only the debug log below runs and no email
            // is built.
            val complaintsData: JSONObject? = activity.readComplaintsData()
            if (complaintsData != null) {
                //Remaining Data
                val remainingData: String = complaintsData
                        .optString(ReportDataModelType.REPORT_DATA_REMAININGDATA.toString(), "")
                //Done Troubleshooting
                val troubleshooting: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_TROUBLESHOOT.toString(), "")
                //Issue
                val issue: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_ISSUE.toString(), "")
                //Position
                val position: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_POSITION.toString(), "")
                //Floor
                val floor: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_FLOOR.toString(), "")
                //Time of day
                val timeDay: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_TIMEDAY.toString(), "")
                //Time issue started
                val issueTime: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_ISSUETIME.toString(), "")
                //Apps / Websites
                val site: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_SITES.toString(), "")
                //Speedtest
                val speedtest: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_SPEEDTEST.toString(), "")
                //Details
                val details: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_DETAILS.toString(), "")
                //Location
                val location: String = complaintsData
                        .optString( ReportDataModelType.REPORT_DATA_LOCATION.toString(), "")
                //Speedtest result
                val speedTestResult: String = complaintsData.optString(
                        ReportDataModelType.REPORT_DATA_SPEEDTEST_RESULT.toString(), "")

                // The body has a description block of eleven labelled lines, then a location
                // block, in a fixed order unrelated to the order the values were read.
                val dataComplaints = StringBuilder()
                with(dataComplaints) {
                    append("*** Description ***\n")
                    append("Troubleshooting done: $troubleshooting\n")
                    append("Issue: $issue\n")
                    append("Indoor/Outdoor: $position\n")
                    append("Floor: $floor\n")
                    append("Time: $timeDay\n")
                    append("Problem since: $issueTime\n")
                    append("Apps/Websites: $site\n")
                    append("Speedtest: $speedtest\n")
                    append("Details: $details\n")
                    append("Remaining data: $remainingData\n")
                    append("\n*** Location ***\n")
                    append("Location: $location\n")
                    // The speed test result line is appended only when a result was stored, so
                    // without one the body ends at the location line.
                    if (speedTestResult.isNotEmpty()) {
                        append("$speedTestResult\n")
                    }
                }

                val user = UserPreferences(appContext)
                val name = "${user.firstName} ${user.lastName}"
                // For example, issue "No signal" and issueTime "Today" give a subject containing
                // "No signal since Today", then the user's first and last name and the normalized
                // phone number, separated by " | ".
                val priority = "Circles.Life Network issue | $issue since $issueTime | $name | " +
                        CredentialsPreferences(appContext).normalizedPhoneNumber
                val message = dataComplaints.toString()

                val shareIntent = Intent(Intent.ACTION_SEND)
                // This MIME type limits the chooser to apps that register for it.
                shareIntent.type = "vnd.android.cursor.dir/email"
                shareIntent.putExtra(Intent.EXTRA_EMAIL,
                        arrayOf(SupportDetails(appContext).email))
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, priority)
                shareIntent.putExtra(Intent.EXTRA_TEXT, message)

                // Started on the activity rather than the fragment, so the result arrives in the
                // activity's onActivityResult with REQUEST_CODE_EMAIL.
                this.activity?.startActivityForResult(
                        Intent.createChooser(shareIntent, "Send Email"), REQUEST_CODE_EMAIL)
            } else {
                AppLogger.logDebug("", "No data_complaints.data file")
            }
        }
    }

    override fun getScreenName(): String {
        return "Help - Report Data Details"
    }

    companion object {
        @JvmField
        var REQUEST_CODE_EMAIL = 1312

        @JvmField
        val TAG: String = ReportDataFragmentDetails::class.java.simpleName

        @JvmStatic
        fun newInstance(bundle: Bundle?): ReportDataFragmentDetails {
            val fragment = ReportDataFragmentDetails()
            fragment.arguments = bundle
            return fragment
        }
    }
}
