/*
 * Wraps one selectable form entry and exposes its text, selection state and click action through
 * the ReportDataFormItem overrides.
 */
package com.alsabex.selfcare.ui.reportdata.form

data class ReportDataBaseModel(
    private val reportDataModelType: ReportDataModelType,
    private val description: String?,
    private val shortDescription: String? = description,
    private var isSelected: Boolean = false,
    private val action: () -> Unit = {}
) : ReportDataFormItem() {

    override fun getTitle() = description
    override fun getSubtitle() = shortDescription
    override fun setSelected(value: Boolean) {
        isSelected = value
    }

    override fun isChecked() = isSelected
    override fun getAction() = action
}
