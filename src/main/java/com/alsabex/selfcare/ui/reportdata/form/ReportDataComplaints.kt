/*
 * Pairs a report data model type with a text value.
 */
package com.alsabex.selfcare.ui.reportdata.form

data class ReportDataComplaints(
        val type: ReportDataModelType,
        val value: String
)
