/*
 * Keys that tag each form card's result; buildResult passes the card's type unchanged into
 * ReportDataComplaints with the answer string.
 */
package com.alsabex.selfcare.ui.reportdata.form

enum class ReportDataModelType {
    REPORT_DATA_TROUBLESHOOT,
    REPORT_DATA_STILL_EXISTS,
    REPORT_DATA_ISSUE,
    REPORT_DATA_LOCATION,
    REPORT_DATA_POSITION,
    REPORT_DATA_FLOOR,
    REPORT_DATA_TIMEDAY,
    REPORT_DATA_ISSUETIME,
    REPORT_DATA_SITES,
    REPORT_DATA_SPEEDTEST,
    REPORT_DATA_SPEEDTEST_RESULT,
    REPORT_DATA_DETAILS,
    REPORT_DATA_REMAININGDATA
}
