package com.alsabex.selfcare.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.widget.CustomEditText
import com.alsabex.selfcare.ui.widget.CustomTextView

/**
 * Location step of the report flow (2026), opened by the "Indoors" answer. The place typed here
 * becomes the location form's description on the details screen, which shows it and mails it.
 */
class ReportDataFragmentLocation : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val reportDataLocationView = inflater.inflate(R.layout.cc_report_data_location, container, false)
        val place = reportDataLocationView.findViewById<CustomEditText>(R.id.cc_report_data_location_text)
        reportDataLocationView.findViewById<CustomTextView>(R.id.cc_report_data_location_positive_button)
                .setOnClickListener {
                    // The details screen stays in the fragment manager under this one, so its form
                    // takes the answer before the back press shows it again.
                    val details = fragmentManager?.findFragmentByTag(ReportDataFragmentDetails.TAG) as? ReportDataFragmentDetails
                    details?.presenter?.locationForm?.descriptionText = place.text.toString()
                    activity?.onBackPressed()
                }
        return createContentView(inflater, reportDataLocationView, container, false, null)
    }

    override fun getTitle(): String {
        return getString(R.string.report_data_fragment_title)
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    companion object {
        @JvmField
        val TAG: String = ReportDataFragmentLocation::class.java.simpleName

        @JvmStatic
        fun newInstance(bundle: Bundle?): ReportDataFragmentLocation {
            val fragment = ReportDataFragmentLocation()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getScreenName(): String {
        return "Help - Report Data Location"
    }
}
