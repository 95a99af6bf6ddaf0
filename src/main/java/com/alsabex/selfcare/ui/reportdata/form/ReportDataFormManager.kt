/*
 * Builds a step-by-step data report form as a list of headers, revealing one question at a time.
 * initHeaders adds only the issue step. Each view it builds gets a completion lambda that calls
 * showStep for the next type, so steps appear in this order: issue, location, position, floor,
 * time of day, issue time, sites, speed test, details. Each builder stores its view in the
 * matching field, and showStep checks that field for null so no step is added twice. Option
 * actions read those fields to toggle inputs, navigate through fragmentListener, or report to the
 * ReportDataCallback host.
 */
package com.alsabex.selfcare.ui.reportdata.form

import android.content.Context
import android.os.Bundle
import com.alsabex.discover.R
import com.alsabex.selfcare.ui.dashboard2.DashboardItem
import com.alsabex.selfcare.ui.dashboard2.ListHeaderManager
import com.alsabex.selfcare.ui.fragment.MenuFragment

/**
 * If context is null, no step is ever added. fragmentListener is optional and is used only by the
 * location and speed-test options to navigate. callback receives the speed-test and details
 * events.
 */
class ReportDataFormManager(
        context: Context?,
        private val fragmentListener: MenuFragment.MenuCallbacks?,
        val callback: ReportDataCallback
) : ListHeaderManager(context) {

    // Header positions of the form steps
    private object ReportDataSteps {
        /**
         * The numbers run 1 to 9 in the same order that the completion lambdas reveal the steps. A
         * new step should take the number that matches its place in that chain.
         */
        val stepIssue = 1
        val stepLocation = 2
        val stepPosition = 3
        val stepFloor = 4
        val stepTimeDay = 5
        val stepIssueTime = 6
        val stepSites = 7
        val stepSpeedTest = 8
        val stepDetails = 9
    }

    /**
     * Each field stays null until its builder runs, and the builder's apply assigns it. showStep
     * treats a non-null field as "already shown", and the option actions read these fields with
     * safe calls.
     */
    var issueForm: ReportDataItemView? = null
    var locationForm: DescriptionItemView? = null
    var positionForm: ReportDataItemView? = null
    var floorForm: ReportDataItemView? = null
    var timeDayForm: TimeRangeItemView? = null
    var issueTimeForm: ReportDataItemView? = null
    var sitesForm: FreeTextItemView? = null
    var detailsForm: MultiTextItemView? = null
    var speedTestForm: ReportDataItemView? = null

    /**
     * Only the first step is added here; every later step appears through the previous step's
     * completion lambda.
     */
    override fun initHeaders() {
        showStep(ReportDataModelType.REPORT_DATA_ISSUE)
    }

    // Each step is built and added only once
    private fun showStep(type: ReportDataModelType) {
        // With a null context nothing is built or added, so the chain stops without any error.
        if (context != null) {
            // Types with no case here, such as REPORT_DATA_SPEEDTEST_RESULT, fall to the empty
            // else and add nothing.
            when (type) {
                // Example: if the issue step's completion lambda fires twice, the first call
                // builds the location view and stores it in locationForm. The second call sees
                // locationForm is non-null and adds nothing.
                ReportDataModelType.REPORT_DATA_ISSUE -> if (issueForm == null) addHeader(ReportDataSteps.stepIssue, buildIssueForm())
                ReportDataModelType.REPORT_DATA_LOCATION -> if (locationForm == null) addHeader(ReportDataSteps.stepLocation, buildLocationForm())
                ReportDataModelType.REPORT_DATA_POSITION -> if (positionForm == null) addHeader(ReportDataSteps.stepPosition, buildPositionForm())
                ReportDataModelType.REPORT_DATA_FLOOR -> if (floorForm == null) addHeader(ReportDataSteps.stepFloor, buildFloorForm())
                ReportDataModelType.REPORT_DATA_TIMEDAY -> if (timeDayForm == null) addHeader(ReportDataSteps.stepTimeDay, buildTimeDayForm())
                ReportDataModelType.REPORT_DATA_ISSUETIME -> if (issueTimeForm == null) addHeader(ReportDataSteps.stepIssueTime, buildIssueTimeForm())
                ReportDataModelType.REPORT_DATA_SITES -> if (sitesForm == null) addHeader(ReportDataSteps.stepSites, buildSitesForm())
                ReportDataModelType.REPORT_DATA_SPEEDTEST -> if (speedTestForm == null) addHeader(ReportDataSteps.stepSpeedTest, buildSpeedTestForm())
                ReportDataModelType.REPORT_DATA_DETAILS -> if (detailsForm == null) addHeader(ReportDataSteps.stepDetails, buildDetailsForm())
                else -> {
                }
            }
        }
    }

    /**
     * The issue question has three options, and each option passes both a long and a short string
     * to its model.
     */
    private fun buildIssueForm() =
            ReportDataItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_ISSUE,
                    context?.getString(R.string.report_data_fragment_stability_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_ISSUE,
                                    context?.getString(R.string.report_data_fragment_stability_option1),
                                    context?.getString(R.string.report_data_fragment_stability_short_option1)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_ISSUE,
                                    context?.getString(R.string.report_data_fragment_stability_option2),
                                    context?.getString(R.string.report_data_fragment_stability_short_option2)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_ISSUE,
                                    context?.getString(R.string.report_data_fragment_stability_option3),
                                    context?.getString(R.string.report_data_fragment_stability_short_option3))
                    ),
                    {
                        // Completing the issue step reveals the location step, position 2.
                        showStep(ReportDataModelType.REPORT_DATA_LOCATION)
                    }
            ).apply { issueForm = this }

    /**
     * The first location option shows the description area and navigates to destination 2026 with
     * false. The second option hides the description area. Both actions reach the view through
     * locationForm, which apply has already set by the time the user taps.
     */
    private fun buildLocationForm() =
            DescriptionItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_LOCATION,
                    context?.getString(R.string.report_data_fragment_location_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_LOCATION,
                                    context?.getString(R.string.report_data_fragment_location_option1),
                                    action = {
                                        locationForm?.setShowDescription(true)
                                        fragmentListener?.navigateTo(2026, false)
                                    }),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_LOCATION,
                                    context?.getString(R.string.report_data_fragment_location_option2),
                                    action = {
                                        locationForm?.setShowDescription(false)
                                    })
                    ),
                    {
                        // Completing the location step reveals the position step, position 3.
                        showStep(ReportDataModelType.REPORT_DATA_POSITION)
                    }
            ).apply { locationForm = this }

    /**
     * Three fixed options with no actions of their own. Completing this step leads to the floor
     * step.
     */
    private fun buildPositionForm() =
            ReportDataItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_POSITION,
                    context?.getString(R.string.report_data_fragment_position_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_POSITION,
                                    context?.getString(R.string.report_data_fragment_position_option1)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_POSITION,
                                    context?.getString(R.string.report_data_fragment_position_option2)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_POSITION,
                                    context?.getString(R.string.report_data_fragment_position_option3))
                    ),
                    {
                        showStep(ReportDataModelType.REPORT_DATA_FLOOR)
                    }
            ).apply { positionForm = this }

    /**
     * Three fixed options with no actions of their own. Completing this step leads to the
     * time-of-day step.
     */
    private fun buildFloorForm() =
            ReportDataItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_FLOOR,
                    context?.getString(R.string.report_data_fragment_floor_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_FLOOR,
                                    context?.getString(R.string.report_data_fragment_floor_option1)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_FLOOR,
                                    context?.getString(R.string.report_data_fragment_floor_option2)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_FLOOR,
                                    context?.getString(R.string.report_data_fragment_floor_option3))
                    ),
                    {
                        showStep(ReportDataModelType.REPORT_DATA_TIMEDAY)
                    }
            ).apply { floorForm = this }

    /**
     * The first option disables the time-range input and the second enables it. Both go through
     * the timeDayForm field, which is set after construction.
     */
    private fun buildTimeDayForm() =
            TimeRangeItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_TIMEDAY,
                    context?.getString(R.string.report_data_fragment_timeday_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_TIMEDAY,
                                    context?.getString(R.string.report_data_fragment_timeday_option1),
                                    action = {
                                        timeDayForm?.setTimeRangeEnabled(false)
                                    }),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_TIMEDAY,
                                    context?.getString(R.string.report_data_fragment_timeday_option2),
                                    action = {
                                        timeDayForm?.setTimeRangeEnabled(true)
                                    })
                    ),
                    {
                        showStep(ReportDataModelType.REPORT_DATA_ISSUETIME)
                    }
            ).apply { timeDayForm = this }

    /**
     * Three fixed options with no actions of their own. Completing this step leads to the sites
     * step.
     */
    private fun buildIssueTimeForm() =
            ReportDataItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_ISSUETIME,
                    context?.getString(R.string.report_data_fragment_issuetime_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_ISSUETIME,
                                    context?.getString(R.string.report_data_fragment_issuetime_option1)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_ISSUETIME,
                                    context?.getString(R.string.report_data_fragment_issuetime_option2)),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_ISSUETIME,
                                    context?.getString(R.string.report_data_fragment_issuetime_option3))
                    ),
                    {
                        showStep(ReportDataModelType.REPORT_DATA_SITES)
                    }
            ).apply { issueTimeForm = this }

    /**
     * Returns the view as DashboardItem? rather than its own type, but apply still stores it in
     * sitesForm. The first option calls setInput with false and the first hint; the second calls
     * it with true and the second hint.
     */
    private fun buildSitesForm(): DashboardItem? {
        // showStep only calls this builder when context is non-null, and the second option's title
        // relies on that through its !!.
        return FreeTextItemView(context, inflater,
                ReportDataModelType.REPORT_DATA_SITES,
                context?.getString(R.string.report_data_fragment_sites_question),
                listOf(
                        ReportDataBaseModel(ReportDataModelType.REPORT_DATA_SITES,
                                context?.getString(R.string.report_data_fragment_sites_option1),
                                action = {
                                    sitesForm?.setInput(false, context!!.getString(R.string.report_data_fragment_sites_hint1))
                                }),
                        ReportDataBaseModel(ReportDataModelType.REPORT_DATA_SITES,
                                context!!.getString(R.string.report_data_fragment_sites_option2),
                                action = {
                                    sitesForm?.setInput(true, context!!.getString(R.string.report_data_fragment_sites_hint2))
                                })
                ),
                {
                    // Completing the sites step reveals the speed-test step, position 8.
                    showStep(ReportDataModelType.REPORT_DATA_SPEEDTEST)
                }
        ).apply { sitesForm = this }
    }

    /**
     * The first option builds a bundle with FROM_REPORT_DATA set to true, notifies
     * callback.onSpeedTestRequested, and only then navigates to destination 5002 with that bundle.
     * The second option reports an empty result for REPORT_DATA_SPEEDTEST_RESULT and sets the
     * button text to the attach string. The description string goes after the completion lambda as
     * a trailing argument.
     */
    private fun buildSpeedTestForm() =
            ReportDataItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_SPEEDTEST,
                    context?.getString(R.string.report_data_fragment_speedtest_question),
                    listOf(
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_SPEEDTEST,
                                    context?.getString(R.string.report_data_fragment_speedtest_attach),
                                    context?.getString(R.string.yes),
                                    action = {
                                        // Note that we're coming from report data
                                        val bundle = Bundle()
                                        bundle.putBoolean("FROM_REPORT_DATA", true)
                                        callback.onSpeedTestRequested()
                                        fragmentListener?.navigateTo(5002, false, bundle)
                                    }),
                            ReportDataBaseModel(ReportDataModelType.REPORT_DATA_SPEEDTEST,
                                    context?.getString(R.string.no),
                                    action = {
                                        callback.onStepResult(ReportDataModelType.REPORT_DATA_SPEEDTEST_RESULT, "")
                                        speedTestForm?.setButtonText(context!!.getString(R.string.report_data_fragment_speedtest_attach))
                                    })
                    ),
                    {
                        // Completing the speed-test step reveals the details step, the last in the
                        // chain.
                        showStep(ReportDataModelType.REPORT_DATA_DETAILS)
                    },
                    context?.getString(R.string.report_data_fragment_speedtest_desc)
            ).apply { speedTestForm = this }

    /**
     * No next step is passed here, so the chain ends. The lambda only forwards a tap to
     * callback.onDetailsClicked.
     */
    private fun buildDetailsForm() =
            MultiTextItemView(context, inflater,
                    ReportDataModelType.REPORT_DATA_DETAILS,
                    context?.getString(R.string.report_data_fragment_details_question),
                    { callback.onDetailsClicked() }
            ).apply { detailsForm = this }

    /**
     * The host that receives form results. This class calls onStepResult, onDetailsClicked and
     * onSpeedTestRequested from option actions and the details view.
     */
    interface ReportDataCallback {
        /**
         * Within this class, the only call passes REPORT_DATA_SPEEDTEST_RESULT with an empty
         * string, when the user declines the speed test.
         */
        fun onStepResult(type: ReportDataModelType, result: String)

        fun onOptionsChanged(result: List<ReportDataComplaints?>)

        fun onDetailsClicked()

        /**
         * Called just before navigation to the speed-test destination, so the host learns of the
         * request before the screen changes.
         */
        fun onSpeedTestRequested()
    }
}
