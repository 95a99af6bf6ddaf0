/*
 * Shows the screen that ends the report-data flow, as one inflated layout wrapped by
 * createContentView. If the arguments carry KEY_SUBMITTED as true, the default title and
 * description are replaced with the submitted texts; otherwise the layout's own texts stay. The
 * positive button waits 300 ms and then triggers the activity's back navigation, but only if the
 * activity is still running.
 */
package com.alsabex.selfcare.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.widget.CustomTextView
import com.alsabex.selfcare.util.ActivityUtils

class ReportDataFragmentDone  : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val reportDataDoneView = inflater.inflate(R.layout.cc_report_data_done, container, false)
        arguments?.also {
            // A missing bundle or missing key counts as false, so the default texts stay.
            if (it.getBoolean(KEY_SUBMITTED, false)) {
                val title = reportDataDoneView.findViewById<CustomTextView>(R.id.cc_report_data_done_title)
                title.text = getString(R.string.report_data_fragment_submitted_title)
                val description = reportDataDoneView.findViewById<CustomTextView>(R.id.cc_report_data_done_description)
                description.text = getString(R.string.report_data_fragment_submitted_desc)
            }
        }
        reportDataDoneView.findViewById<CustomTextView>(R.id.cc_report_data_done_positive_button)
                .setOnClickListener {
                    // The back press runs after 300 ms, and the finished check stops it if the
                    // activity closed during the wait.
                    handler.postDelayed({
                        if (!ActivityUtils.isActivityFinishedOrNull(activity)) {
                            activity?.onBackPressed()
                        }
                    }, 300)
                }
        // The inflated view is wrapped by the base class instead of being returned directly.
        return createContentView(inflater, reportDataDoneView, container, false, null)
    }

    override fun getTitle(): String {
        return getString(R.string.report_data_fragment_title)
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmField
        var KEY_SUBMITTED = "submitted"
        @JvmField
        val TAG: String = ReportDataFragmentDone::class.java.simpleName

        @JvmStatic
        fun newInstance(bundle: Bundle?): ReportDataFragmentDone {
            val fragment = ReportDataFragmentDone()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getScreenName(): String {
        return "Help - Report Data Done"
    }
}
