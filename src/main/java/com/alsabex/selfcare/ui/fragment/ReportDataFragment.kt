/*
 * Builds a help screen for reporting a data problem. A list in the base dashboard layout holds a
 * troubleshooting form, then a yes/no question about whether the issue still exists, and ends with
 * a footer button. The question's callback records the answer in two flags, and the footer button
 * reads them in submitReport. On "no" it clears the hosting DashBoardActivity's stored complaints
 * and navigates on. On "yes" it replaces them with complaints built from the remaining data, the
 * checked troubleshooting items and the question's result. Boost clicks from the form are
 * forwarded to the menu listener.
 */
package com.alsabex.selfcare.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.alsabex.api.model.account.UnitType
import com.alsabex.discover.R
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.data.account.UserPreferences
import com.alsabex.selfcare.ui.activity.DashBoardActivity
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter
import com.alsabex.selfcare.ui.dashboard2.DashboardViews
import com.alsabex.selfcare.ui.reportdata.form.ReportDataBaseModel
import com.alsabex.selfcare.ui.reportdata.form.ReportDataBasicTroubleshootView
import com.alsabex.selfcare.ui.reportdata.form.ReportDataComplaints
import com.alsabex.selfcare.ui.reportdata.form.ReportDataItemView
import com.alsabex.selfcare.ui.reportdata.form.ReportDataModelType
import com.alsabex.selfcare.util.ActivityUtils
import com.alsabex.selfcare.util.DialogHelper
import com.alsabex.selfcare.util.DisplayFormatter

/**
 * The troubleshooting form created in onCreateView gets this fragment as its callback, so its
 * boost actions land in the two overrides below.
 */
class ReportDataFragment : BaseFragment(),
        ReportDataBasicTroubleshootView.TroubleshootCallback {
    private var form: ReportDataBasicTroubleshootView? = null
    private var issueForm: ReportDataItemView? = null
    /**
     * Read once while the view is built. It is later formatted as a kilobyte quantity for the
     * remaining-data complaint.
     */
    private var remainingUsage: Int = 0

    companion object {
        @JvmField
        val TAG: String = ReportDataFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(bundle: Bundle?): ReportDataFragment {
            return ReportDataFragment().apply {
                // The bundle is set as the arguments unchanged, even when it is null.
                arguments = bundle
            }
        }
    }

    private var attachedActivity: Activity? = null
    private var inflater: LayoutInflater? = null
    private var viewHolder: DashboardViews? = null
    private var footerView: View? = null
    /**
     * Both flags start false, so pressing the footer button before choosing an option shows the
     * no-selection dialog.
     */
    private var answeredNo = false
    private var answered = false
    private var listener: MenuFragment.MenuCallbacks? = null

    override fun onAttach(context: Activity) {
        super.onAttach(context)
        // If the activity does not implement MenuCallbacks, this stays null and every navigateTo
        // call is skipped by the safe calls.
        listener = context as? MenuFragment.MenuCallbacks
        attachedActivity = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        this.inflater = inflater
        viewHolder = DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false))
        viewHolder?.root?.setBackgroundResource(R.color.white)
        // Pull-to-refresh is turned off for this screen.
        viewHolder?.refreshLayout?.isEnabled = false
        viewHolder?.markListReady()

        // The list is filled only while the activity is attached and not finishing; otherwise the
        // bare root is returned.
        if (!ActivityUtils.isActivityFinishedOrNull(attachedActivity)) {
            // A footer left from an earlier view creation is detached before a fresh one is
            // inflated and added.
            footerView?.run {
                viewHolder?.listView?.removeFooterView(footerView)
            }

            footerView = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.report_data_list_footer_view, null, false)
            footerView?.findViewById<LinearLayout>(
                    R.id.report_data_list_footer_view_button_next)?.setOnClickListener {
                submitReport(this@ReportDataFragment)
            }

            // The footer is added before the adapter is set, as ListView required on older Android
            // releases.
            viewHolder?.listView?.addFooterView(footerView)

            val adapter = ReportDataAdapter(attachedActivity)
            viewHolder?.listView?.adapter = adapter
            val itemInflater = this.inflater!!
            attachedActivity?.let { host ->
                val userGuide = UserGuide.getInstance()
                // The form and the remaining-data complaint both use this value, in kilobytes.
                remainingUsage = userGuide.remainingDataInKilobytes
                val unlimitedMode = UserGuide.getInstance().isUnlimitedDataEnabled
                // The form receives the remaining data, the unlimited-data flag and the autoboost
                // checkbox state, with this fragment as its callback.
                form = ReportDataBasicTroubleshootView(host, itemInflater, ReportDataModelType.REPORT_DATA_TROUBLESHOOT, getString(R.string.report_data_fragment_basic_troubleshooting_question), this, remainingUsage, unlimitedMode, UserPreferences(appContext).autoboostLimit.isChecked)
                form?.run {
                    adapter.containsItem(this)
                }

                // Both options share one model type and differ only in their text, which the
                // callback compares with the "no" string.
                val dataItems = listOf(
                        ReportDataBaseModel(ReportDataModelType.REPORT_DATA_STILL_EXISTS,
                                getString(R.string.yes)),
                        ReportDataBaseModel(ReportDataModelType.REPORT_DATA_STILL_EXISTS,
                                getString(R.string.no)))

                issueForm = ReportDataItemView(host, itemInflater,
                        ReportDataModelType.REPORT_DATA_STILL_EXISTS, getString(R.string.report_data_fragment_issue_still_exist_question),
                        dataItems, { comment ->
                    // Remembers the answer to whether the issue still exists
                    answeredNo = comment == getString(R.string.no)
                    answered = true
                })

                issueForm?.run {
                    adapter.containsItem(this)
                }
            }
        }
        return viewHolder?.root
    }


    override fun getTitle(): String {
        return getString(R.string.report_data_fragment_title)
    }

    override fun getFragmentTag(): String {
        return Companion.TAG
    }

    override fun getAnalyticsName(): String {
        return "Help - Report Data"
    }


    override fun onBoostClicked() {
        listener?.navigateTo(1001, true)
    }

    override fun onAutoBoostClicked() {
        listener?.navigateTo(1007, true)
    }

    private class ReportDataAdapter(context: Context?) : DashboardListAdapter(context) {
        fun containsItem(item: DashboardItem) {
            addItem(item)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Without an answer a dialog is shown; otherwise the collected complaint data is handed to the hosting activity
    private fun submitReport(fragment: ReportDataFragment) {
        fragment.apply {
            if (answered) {
                if (answeredNo) {
                    // On "no" the stored complaints are cleared and nothing new is saved before
                    // navigating.
                    listener?.navigateTo(2025, true)
                    if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                        (activity as? DashBoardActivity)?.clearComplaintsData()
                    }

                } else {
                    // Old complaints are cleared first, so the saves below replace any earlier
                    // report instead of adding to it.
                    if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                        (activity as? DashBoardActivity)?.clearComplaintsData()
                        (activity as? DashBoardActivity)?.saveComplaint(
                                ReportDataComplaints(ReportDataModelType.REPORT_DATA_REMAININGDATA, DisplayFormatter.formatQuantity(remainingUsage.toDouble(), UnitType.kilobyte)))
                        (activity as? DashBoardActivity)?.saveComplaint(
                                form?.run {
                                    // Joins the short descriptions of the checked items. A
                                    // separator follows a checked item unless it is the last item
                                    // of the whole list. For example, with A and C checked out of
                                    // A, B, C: A at index 0 gets ", ", and C at index 2 is last,
                                    // giving "A, C".
                                    val troubleshootedItemsBuilder = StringBuilder()
                                    val amount = items.size
                                    if (amount > 0) {
                                        items.withIndex().forEach {
                                            if (it.value.isChecked()) {
                                                troubleshootedItemsBuilder.append(it.value.shortDescription)
                                                if (it.index + 1 != amount) {
                                                    troubleshootedItemsBuilder.append(", ")
                                                }
                                            }
                                        }
                                    }
                                    // The result is null when form is null, and that null is
                                    // passed to saveComplaint.
                                    ReportDataComplaints(reportDataModelType, troubleshootedItemsBuilder.toString())
                                })
                        (activity as? DashBoardActivity)?.saveComplaint(
                                issueForm?.buildResult())
                    }
                    // This navigation runs even when the activity check above failed, because it
                    // sits outside that block.
                    listener?.navigateTo(2024, false)
                }
            } else {
                // Without an answer nothing is saved; the dialog appears only while the activity
                // is still alive.
                if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                    DialogHelper.createResourceDialog(context, R.string.report_data_fragment_no_selection_title,
                            R.string.report_data_fragment_no_selection_message).show()
                }
            }
        }
    }
}
