/*
 * Form card with a single-line edit field. While the field is enabled, its text is the result;
 * once setInput disables it, buildResult falls back to the base class's checked-option subtitle.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.content.Context
import android.view.LayoutInflater

class FreeTextItemView(
    context: Context?,
    inflater: LayoutInflater?,
    reportDataModelType: ReportDataModelType,
    title: String?,
    options: List<ReportDataFormItem>?,
    onItemDoneCallback: (String?) -> Unit
): ReportDataItemView(context, inflater, reportDataModelType, title, options, onItemDoneCallback) {
    override val isEditTextVisible: Boolean
        get() {
            return true
        }

    override fun buildResult(): ReportDataComplaints {
        val viewHolder = viewHolder
        // The enabled state alone picks the source, so a disabled field's text is ignored.
        return if (viewHolder != null && viewHolder.editText != null && viewHolder.editText?.isEnabled == true) {
            val editText = this.viewHolder?.editText?.text
            val currentValue = String.format("%s", editText.toString())
            ReportDataComplaints(reportDataModelType, currentValue)
        } else {
            super.buildResult()
        }
    }

    fun setInput(isEnabled: Boolean, hint: String) {
        viewHolder?.apply {
            // Each call clears earlier input, so switching the enabled state carries no old text
            // into the result.
            editText?.setText("")
            editText?.hint = hint
            editText?.isEnabled = isEnabled
        }
    }
}
