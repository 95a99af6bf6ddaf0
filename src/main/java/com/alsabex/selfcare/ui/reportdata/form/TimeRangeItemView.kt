/*
 * Form card for a from-to time range. updateViews runs the base setup first, then makes each time
 * field open a 12-hour TimePickerDialog whose pick is written back through formatTime. buildResult
 * joins both fields while the from field is enabled, and otherwise falls back to the base option
 * answer.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.app.TimePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.EditText
import com.alsabex.discover.R
import java.util.Calendar

class TimeRangeItemView(
    context: Context?,
    inflater: LayoutInflater?,
    reportDataModelType: ReportDataModelType,
    title: String?,
    options: List<ReportDataFormItem>?,
    onItemDoneCallback: (String?) -> Unit
) : ReportDataItemView(context, inflater, reportDataModelType, title, options, onItemDoneCallback) {

    override val isTimeRangeVisible: Boolean
        get() {
            return true
        }

    override fun updateViews() {
        // The base method's early return for null options ends only the base call, so the picker
        // listeners are still attached.
        super.updateViews()
        viewHolder?.timeFrom?.setOnClickListener {
            // The start picker opens at 7:00 and the end picker at 22:00; false selects the
            // 12-hour picker, which matches formatTime's AM/PM output.
            TimePickerDialog(context, { _, hourOfDay, minute ->
                (it as? EditText)?.setText(formatTime(hourOfDay, minute))
            }, 7, 0, false).apply {
                setTitle(R.string.report_data_fragment_timeday_select)
                show()
            }
        }
        viewHolder?.timeTo?.setOnClickListener {
            TimePickerDialog(context, { _, hourOfDay, minute ->
                (it as? EditText)?.setText(formatTime(hourOfDay, minute))
            }, 22, 0, false).apply {
                setTitle(R.string.report_data_fragment_timeday_select)
                show()
            }
        }
    }

    fun setTimeRangeEnabled(isEnabled: Boolean) {
        viewHolder?.apply {
            timeFrom?.isEnabled = isEnabled
            timeTo?.isEnabled = isEnabled
        }
    }

    override fun buildResult(): ReportDataComplaints {
        val viewHolder = viewHolder
        // Only the from field's enabled state is checked; setTimeRangeEnabled keeps both fields in
        // step. Picking 7:00 and 22:00 gives "7:00 AM to 10:00 PM", and two empty fields give " to
        // ".
        return if (viewHolder != null && viewHolder.timeFrom != null && viewHolder.timeFrom?.isEnabled == true) {
            val from = this.viewHolder?.timeFrom?.text
            val to = this.viewHolder?.timeTo?.text
            val currentValue = String.format("%s to %s", from.toString(), to.toString())
            ReportDataComplaints(reportDataModelType, currentValue)
        } else {
            super.buildResult()
        }
    }

    companion object {
        fun formatTime(hour: Int, min: Int): String {
            // The current calendar serves only to derive the 12-hour hour and AM/PM: (13, 30)
            // gives HOUR 1 and PM, so "1:30 PM", and (0, 5) gives "12:05 AM".
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, min)
            val amPM = when {
                cal.get(Calendar.AM_PM) == Calendar.AM -> "AM"
                else -> "PM"
            }
            // 12-hour clock shows noon and midnight as 12, not 0
            val displayHour = cal.get(Calendar.HOUR).let { if (it == 0) 12 else it }
            return String.format("%d:%02d %s", displayHour, cal.get(Calendar.MINUTE), amPM)
        }
    }
}
