/*
 * Shows the base-plan card on the zero dashboard, with total data, local calls and local SMS, each
 * as a graph plus a remaining/total text row. bindView caches the root view and its section
 * holders. Both bindView and bindData then pass a DashboardDataModel to updateData, which stores
 * the models, writes the summed remaining data to UserGuide and posts renderUsage on the root view
 * 200 ms later. renderUsage builds the data, call and SMS usage lists and passes each one to
 * renderGraph and bindUsageRow. bindView must run first, because rootView and viewHolder are
 * lateinit and the posted work reads them.
 */
package com.alsabex.selfcare.circleszero.ui.dashboard

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.alsabex.api.model.account.DataUsageModel
import com.alsabex.api.model.account.OtherUsageModel
import com.alsabex.api.model.account.UnitType
import com.alsabex.api.model.account.UsageDataModel
import com.alsabex.api.model.account.UsageType
import com.alsabex.api.model.account.UserPlanModel
import com.alsabex.discover.R
import com.alsabex.selfcare.AmApplication
import com.alsabex.selfcare.data.prefs.UserGuide
import com.alsabex.selfcare.data.model.BaseDataModel
import com.alsabex.selfcare.data.model.DashboardDataModel
import com.alsabex.selfcare.ui.dashboard.BaseDashboardCard
import com.alsabex.selfcare.ui.widget.CustomDataGraph
import com.alsabex.selfcare.ui.widget.MiniDataTotalView
import com.alsabex.selfcare.util.DisplayFormatter

class ZeroBasePlanCard(context: Context?, private val dashboardDataModel: DashboardDataModel?) : BaseDashboardCard(context, dashboardDataModel) {

    /**
     * Set only in bindView when a view is given; updateUsageCards posts the delayed render through
     * it.
     */
    lateinit var rootView: View
    private lateinit var viewHolder: DashboardViewHolder
    /**
     * Latest models from the last non-null DashboardDataModel, all three replaced together on
     * every updateData call.
     */
    private var userPlanModel: UserPlanModel? = null
    private var dataUsageModel: DataUsageModel? = null
    private var otherUsageModel: OtherUsageModel? = null

    override fun getLayoutId(): Int = R.layout.cc_zero_dashboard_base_plan_card_layout

    override fun getTitle(): String = context.getString(R.string.zero_dashboard_data_info_title)

    override fun bindView(view: View?) {
        if (view != null) {
            this.rootView = view
            val layout = view.findViewById<FrameLayout>(R.id.large_cardview)
            this.viewHolder = DashboardViewHolder(layout)
        }
        // The first bind animates; later bindData calls pass false, so refreshed data redraws
        // without animation.
        updateData(this.dashboardDataModel, true)
    }

    override fun isCollapsible(): Boolean {
        return false
    }

    override fun bindData(model: BaseDataModel?) {
        if (model is DashboardDataModel) {
            // the view has to be attached before new data can be bound
            rootView.let {
                this.updateData(model, false)
            }
        }
    }

    private fun updateData(model: DashboardDataModel?, animate: Boolean) {
        if (model != null) {
            this.userPlanModel = model.planModel
            this.dataUsageModel = model.dataUsageModel
            this.otherUsageModel = model.usageModel
            updateUsageCards(dataUsageModel, otherUsageModel, animate)
        }
    }

    /**
     * The remaining-data total is stored right away, but the views change only when the posted
     * renderUsage runs on the view's message queue 200 ms later.
     */
    private fun updateUsageCards(dataUsageModel: DataUsageModel?, otherUsageModel: OtherUsageModel?, withAnimation: Boolean) {
        if (dataUsageModel != null) {
            val bonusDataUsage = dataUsageModel.bonusData
            val basicDataUsage = dataUsageModel.basicData
            // Adds the left value of the extra, basic, boost, bonus and plus parts, e.g. 2,000,000
            // basic plus 500,000 bonus with the rest at 0 gives 2,500,000.
            val remaining = getLeftValue(dataUsageModel.extraData) + getLeftValue(basicDataUsage) + getLeftValue(dataUsageModel.boostData) + getLeftValue(bonusDataUsage) + getLeftValue(dataUsageModel.plusData)
            UserGuide(AmApplication.getAppContext()).setRemainingDataInKilobytes(remaining)
        }

        rootView.postDelayed({ renderUsage(this@ZeroBasePlanCard, dataUsageModel, otherUsageModel, withAnimation) }, 200)
    }

    /**
     * Sums every entry in events into one remaining figure and one total figure, formats both for
     * the unit type, and writes them into the row with a remaining suffix on the total.
     */
    private fun bindUsageRow(miniDataView: MiniDataTotalView, titleRes: Int, events: List<UsageDataModel?>) {
        with(miniDataView.dataTypeText) {
            setTextColor(this@ZeroBasePlanCard.context.resources.getColor(R.color.blue))
            setTypeface(getTypeface(), Typeface.BOLD)
            text = "${this@ZeroBasePlanCard.context.resources.getString(titleRes)}"
        }
        var unitType: UnitType = UnitType.kilobyte
        var available = 0
        var total = 0
        for (usage in events) {
            // Reassigned on each pass, so the last entry decides the unit; a null entry sets
            // kilobyte, and an empty list keeps kilobyte with both sums at 0.
            unitType = if (usage != null) usage.unitType else UnitType.kilobyte
            available += getLeftValue(usage)
            // Example: entries with left 100 and 50 and totals 200 and 100 give available 150 and
            // total 300.
            total += getTotalValue(usage)
        }
        with(miniDataView.totalDataText) {
            visibility = View.VISIBLE
        }
        // Unit types other than kilobyte, seconds and sms leave the text empty.
        val dataText = when (unitType) {
            UnitType.kilobyte -> DisplayFormatter.formatKilobytesWithUnit(
                available.toDouble(),
                R.string.data_unit_gegabyte, false
            )
            UnitType.seconds -> DisplayFormatter.formatDuration(available, false)
            UnitType.sms -> DisplayFormatter.formatCountWithLabel(available, "")
            else -> ""
        }
        val unit = when (unitType) {
            UnitType.kilobyte -> DisplayFormatter.getDataUnit(available.toDouble())
            else -> ""
        }
        val totalDataText = when (unitType) {
            UnitType.kilobyte,
            UnitType.seconds -> {
                DisplayFormatter.formatQuantityWithUnit(total.toDouble(), unitType, false)
            }
            UnitType.sms -> DisplayFormatter.formatCountWithLabel(total, "")
            else -> ""
        }
        val totalDataUnit = when (unitType) {
            UnitType.kilobyte -> DisplayFormatter.getDataUnit(total.toDouble())
            UnitType.seconds -> DisplayFormatter.getDurationUnit(total)
            UnitType.sms -> context.getString(R.string.unit_type_sms)
            else -> ""
        }
        // An empty unit leaves no leading space; an empty total unit leaves just the suffix after
        // the total, otherwise the unit and suffix are joined by a space.
        val finalUnit = if (!TextUtils.isEmpty(unit)) " $unit" else ""
        val suffix = context.getString(R.string.zero_dashboard_remaining_postfix)
        val finalTotalUnit = if (!TextUtils.isEmpty(totalDataUnit)) "$totalDataUnit $suffix" else suffix

        val availableText = miniDataView.leftDataText
        with(availableText) {
            setPreText(dataText)
            setText(finalUnit)
        }

        with(miniDataView.totalDataText) {
            setText(totalDataText)
            setPostText(finalTotalUnit)
        }

        availableText.setPreTextColorRes(R.color.primary_text_color)
        miniDataView.totalDataText.setTextColor(R.color.primary_text_color)
        availableText.setPreTextBold(true)
        miniDataView.totalDataText.setTextBold(true)
    }

    /**
     * Finds the data, calls and SMS sections by fixed ids inside the large_cardview frame passed
     * in from bindView.
     */
    private class DashboardViewHolder constructor(private val rootView: View) {

        val totalDataHolder : UsageSectionHolder
        val localCallHolder: UsageSectionHolder
        val localSmsHolder: UsageSectionHolder

        init {
            this.totalDataHolder = UsageSectionHolder(rootView.findViewById(R.id.cc_zero_dashboard_base_plan_card_layout_data))
            this.localCallHolder = UsageSectionHolder(rootView.findViewById(R.id.cc_zero_dashboard_base_plan_card_layout_calls))
            this.localSmsHolder = UsageSectionHolder(rootView.findViewById(R.id.cc_zero_dashboard_base_plan_card_layout_sms))
        }
    }


    /**
     * Each section pairs its graph view with a MiniDataTotalView built around the mini-total child
     * view.
     */
    private class UsageSectionHolder constructor(private val itemView: View) {
        val miniDataTotal: MiniDataTotalView
        val graphView: CustomDataGraph


        init {
            this.graphView = itemView.findViewById(R.id.minimized_data_info_zero_layout_graphview_container)
            this.miniDataTotal = MiniDataTotalView(itemView.findViewById(R.id.minimized_data_info_zero_layout_mini_data_total))
        }
    }

    companion object {

        /**
         * Takes the card as a parameter because it runs from the posted lambda; being in the
         * companion, it can still reach the card's private viewHolder and bindUsageRow.
         */
        private fun renderUsage(zeroBasePlanCard: ZeroBasePlanCard, dataUsageModel: DataUsageModel?, otherUsageModel: OtherUsageModel?, withAnimation: Boolean) {
            if (dataUsageModel != null) {
                val dashboardViewHolder = zeroBasePlanCard.viewHolder
                val basicDataUsage = dataUsageModel.basicData
                // Wraps the whole data usage as one entry whose second value is total minus left,
                // e.g. total 5,000,000 and left 3,000,000 give 2,000,000; the unit comes from
                // basicData, or kilobyte when basicData is null.
                val usageDataModel = UsageDataModel(getLeftValue(dataUsageModel), getTotalValue(dataUsageModel) - getLeftValue(dataUsageModel), if (basicDataUsage != null) basicDataUsage.unitType else UnitType.kilobyte, UsageType.data)
                zeroBasePlanCard.renderGraph(dataUsageModel, dashboardViewHolder.totalDataHolder.graphView, false, withAnimation)

                dashboardViewHolder.totalDataHolder.graphView.visibility = View.VISIBLE
                // The data row hides its description text and shows both the remaining and total
                // texts.
                dashboardViewHolder.totalDataHolder.miniDataTotal.dataTypeDescriptionText.visibility = View.GONE
                dashboardViewHolder.totalDataHolder.miniDataTotal.leftDataText.visibility = View.VISIBLE
                dashboardViewHolder.totalDataHolder.miniDataTotal.totalDataText.visibility = View.VISIBLE

                zeroBasePlanCard.bindUsageRow(dashboardViewHolder.totalDataHolder.miniDataTotal, R.string.data, listOf(usageDataModel))
            }
            if (otherUsageModel != null) {
                val dashboardViewHolder = zeroBasePlanCard.viewHolder

                // Call entries come from basicUsage first, then boostUsage; when findUsage returns
                // null for either source, that source adds nothing, so the list may be empty.
                val localCalls = ArrayList<UsageDataModel>()
                findUsage(otherUsageModel.basicUsage, UsageType.local_calls)?.let { localCalls.add(it) }
                otherUsageModel.boostUsage?.let {
                    findUsage(it, UsageType.local_calls)?.let { localCalls.add(it) }
                }
                zeroBasePlanCard.renderGraph(localCalls, dashboardViewHolder.localCallHolder.graphView, withAnimation, true)
                zeroBasePlanCard.bindUsageRow(dashboardViewHolder.localCallHolder.miniDataTotal, R.string.local_call, localCalls)

                // This is the same holder object as dashboardViewHolder; it is only read again
                // under another name for the SMS section.
                val smsViewHolder = zeroBasePlanCard.viewHolder

                val localSms = ArrayList<UsageDataModel>()
                findUsage(otherUsageModel.basicUsage, UsageType.local_sms)?.let { localSms.add(it) }
                otherUsageModel.boostUsage?.let {
                    val sms = findUsage(it, UsageType.local_sms)
                    sms?.let { localSms.add(it) }
                }
                zeroBasePlanCard.renderGraph(localSms, smsViewHolder.localSmsHolder.graphView, withAnimation, true)
                zeroBasePlanCard.bindUsageRow(smsViewHolder.localSmsHolder.miniDataTotal,
                    R.string.usage_type_sms, localSms)
            }

        }
    }

}
