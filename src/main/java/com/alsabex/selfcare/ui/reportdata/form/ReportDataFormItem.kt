/*
 * Declares the common contract for items in the report-data form: title, subtitle, optional
 * action, and checked/selected state.
 */
package com.alsabex.selfcare.ui.reportdata.form

sealed class ReportDataFormItem {

    abstract fun getTitle(): String?

    abstract fun getSubtitle(): String?

    abstract fun getAction(): (() -> Unit)?

    abstract fun isChecked(): Boolean

    abstract fun setSelected(isSelected: Boolean)
}
