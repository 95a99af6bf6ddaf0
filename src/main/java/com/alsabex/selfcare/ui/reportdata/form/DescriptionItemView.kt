/*
 * Form card that answers with a description string: while showDescription is true, buildResult
 * returns descriptionText, otherwise the base class's checked-option subtitle.
 * isDescriptionVisible feeds the visibility set by the base updateViews.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.content.Context
import android.view.LayoutInflater
import android.view.View

class DescriptionItemView(
    context: Context?,
    inflater: LayoutInflater?,
    reportDataModelType: ReportDataModelType,
    title: String?,
    options: List<ReportDataFormItem>?,
    onItemDoneCallback: (String?) -> Unit
) : ReportDataItemView(context, inflater, reportDataModelType, title, options, onItemDoneCallback) {

    /** The place given on the location screen (2026), shown on the form's line as well. */
    var descriptionText: String = ""
        set(value) {
            field = value
            // Updates the text view only once bindView has set viewHolder; updateViews does not
            // copy descriptionText in.
            viewHolder?.text?.text = value
        }
    private var showDescription = true
    override val isDescriptionVisible: Boolean
        get() {
            return showDescription
        }

    override fun buildResult(): ReportDataComplaints {
        return if (showDescription) {
            ReportDataComplaints(reportDataModelType, descriptionText)
        } else {
            super.buildResult()
        }
    }

    fun setShowDescription(showDescription: Boolean) {
        this.showDescription = showDescription
        when {
            showDescription -> { viewHolder?.text?.visibility = View.VISIBLE }
            else -> {
                viewHolder?.text?.visibility = View.GONE
                // Only the shown text is blanked; descriptionText keeps its value, and showing the
                // description again does not restore it.
                viewHolder?.text?.text = ""
            }
        }
    }
}
