/*
 * Carries one troubleshooting option for the list in ReportDataBasicTroubleshootView: its text, an
 * optional styled version of it, a selection flag, and whether boost buttons appear along with the
 * callback they report to.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.text.SpannableString

data class ReportDataBasicTroubleshootModel(
    private val reportDataModelType: ReportDataModelType,
    val description: String?,
    val shortDescription: String? = description,
    private var isSelected: Boolean = false,
    private val itemCallback: () -> Unit = {},
    val spannableDescription: SpannableString? = null,
    val showBoostButtons: Boolean = false,
    val callback: ReportDataBasicTroubleshootView.TroubleshootCallback? = null
) : ReportDataFormItem() {

    override fun getTitle() = description
    override fun getSubtitle() = shortDescription
    override fun setSelected(value: Boolean) {
        isSelected = value
    }

    override fun isChecked() = isSelected
    override fun getAction() = itemCallback


}
