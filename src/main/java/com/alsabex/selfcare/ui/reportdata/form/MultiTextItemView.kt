/*
 * Form card whose result is always the multi-line field's text. It passes null options, so on
 * every updateViews the base class hides the option group and reports null to onItemDoneCallback.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.content.Context
import android.view.LayoutInflater

class MultiTextItemView (
    context: Context?,
    inflater: LayoutInflater?,
    reportDataModelType: ReportDataModelType,
    title: String?,
    onItemDoneCallback: (String?) -> Unit
) : ReportDataItemView(context, inflater, reportDataModelType, title, null, onItemDoneCallback) {
    override val isMultiTextVisible: Boolean
        get() {
            return true
        }

    override fun buildResult(): ReportDataComplaints {
        val multiText = viewHolder?.multiText?.text
        val currentValue = multiText.toString()
        return ReportDataComplaints(reportDataModelType, currentValue)
    }
}
