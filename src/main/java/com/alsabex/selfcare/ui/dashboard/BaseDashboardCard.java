/*
 * Renders the base plan card from a DashboardDataModel into an inflated layout. bindView keeps the
 * root view, wires the tap when menu callbacks were given and renders with animation. bindData
 * swaps in a newer model and renders again without it, but only once a view is bound. Rendering
 * turns the five data buckets into graph slices and a header total, and builds local calls and SMS
 * each from its basic and boost entries into a graph and a text row. The static helpers count a
 * null entry as zero and take an entry's total as left plus used.
 */
package com.alsabex.selfcare.ui.dashboard;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.OtherUsageModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageDataModel;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.ui.widget.CustomDataGraph;
import com.alsabex.selfcare.ui.widget.MiniDataTotalView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base plan card: data, local call and local SMS usage, each as a graph of what is left of
 * the total, with the data left in the header. Tapping it opens the plan (screen 1003).
 */
public class BaseDashboardCard extends DashboardCard {

    /**
     * The boost waiting to be shown with the plan (a push message or a bought boost add-on) and
     * whether boosting is possible.
     */
    public static final class BoostHolder {
        public Object data;
        /**
         * Read back by isCardEnabled; setBoostEnabled changes it and updates the header.
         */
        public boolean enabled = true;
    }

    public final BoostHolder boostHolder = new BoostHolder();

    /**
     * Replaced by each DashboardDataModel passed to bindData; render returns without drawing while
     * it is null.
     */
    private DashboardDataModel dashboardData;
    private MenuFragment.MenuCallbacks menuCallbacks;
    /**
     * Set by bindView; the graph and row lookups in render depend on it, which is why bindData
     * only renders once it is set.
     */
    private View rootView;

    public BaseDashboardCard(Context context, DashboardDataModel dashboardData) {
        super(context);
        this.dashboardData = dashboardData;
    }

    /**
     * Only this constructor sets menuCallbacks, so only cards built with it are clickable and open
     * screen 1003 on tap.
     */
    public BaseDashboardCard(Context context, DashboardDataModel dashboardData, ToggleListener toggleListener,
            MenuFragment.MenuCallbacks menuCallbacks, CommonActionDialog.ActionCallback actionCallback) {
        this(context, dashboardData);
        setListener(toggleListener);
        this.menuCallbacks = menuCallbacks;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cc_zero_dashboard_base_plan_card_layout;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.zero_dashboard_data_info_title);
    }

    @Override
    public boolean isClickable() {
        return menuCallbacks != null;
    }

    @Override
    public boolean isCardEnabled() {
        return boostHolder.enabled;
    }

    @Override
    public void bindView(View view) {
        rootView = view;
        if (menuCallbacks != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuCallbacks.navigateTo(1003, false);
                }
            });
        }
        // The first render animates the graphs' initial fill; render splits the flag differently
        // per graph.
        render(true);
    }

    @Override
    public void bindData(BaseDataModel model) {
        if (model instanceof DashboardDataModel) {
            dashboardData = (DashboardDataModel) model;
            // Before bindView there is no view to draw into; the stored model is drawn when
            // bindView runs.
            if (rootView != null) {
                render(false);
            }
        }
    }

    /**
     * Drops the boost waiting to be shown and shows the plan again.
     */
    public final void resetBoost() {
        boostHolder.data = null;
        refresh();
    }

    public final void setBoostEnabled(boolean enabled) {
        boostHolder.enabled = enabled;
        updateHeader();
    }

    private void render(boolean animate) {
        if (dashboardData == null) {
            return;
        }
        DataUsageModel dataUsage = dashboardData.mDataUsageModel;
        OtherUsageModel otherUsage = dashboardData.mUsageModel;
        if (dataUsage != null) {
            // Stored as the Zero plan's card stores it, for the data-issue report.
            UserGuide.getInstance().setRemainingDataInKilobytes(getLeftValue(dataUsage));
            // The data graph never animates an update and animates its first fill only when
            // animate is true, so a new model from bindData replaces the slices without animation.
            renderGraph(dataUsage, graphIn(R.id.cc_zero_dashboard_base_plan_card_layout_data), false, animate);
            // cardHolder comes from DashboardCard and may be absent, in which case only the graph
            // shows the data left.
            if (cardHolder != null && cardHolder.valueText != null) {
                cardHolder.valueText.setVisibility(View.VISIBLE);
                cardHolder.valueText.setTypeface(getTypeface());
                // The header shows the sum left over all five buckets, e.g. basic 1000 left plus
                // boost 500 left with the rest null gives 1500, formatted as kilobytes.
                cardHolder.valueText.setText(DisplayFormatter.formatQuantity(getLeftValue(dataUsage), UnitType.kilobyte));
            }
        }
        if (otherUsage != null) {
            // The calls and SMS graphs always animate their first fill and animate updates only on
            // the render from bindView.
            renderGraph(usageOf(otherUsage, UsageType.local_calls), graphIn(R.id.cc_zero_dashboard_base_plan_card_layout_calls), animate, true);
            renderGraph(usageOf(otherUsage, UsageType.local_sms), graphIn(R.id.cc_zero_dashboard_base_plan_card_layout_sms), animate, true);
            bindUsageRow(R.id.cc_zero_dashboard_base_plan_card_layout_calls, R.string.local_call, usageOf(otherUsage, UsageType.local_calls));
            bindUsageRow(R.id.cc_zero_dashboard_base_plan_card_layout_sms, R.string.usage_type_sms, usageOf(otherUsage, UsageType.local_sms));
        }
    }

    /**
     * Fills a calls or SMS row's texts: its title, what is left and the total of its entries.
     */
    private void bindUsageRow(int sectionId, int titleRes, List<UsageDataModel> usages) {
        // Expects the section and its mini total view to be present in rootView.
        MiniDataTotalView row = new MiniDataTotalView(rootView.findViewById(sectionId).findViewById(R.id.minimized_data_info_zero_layout_mini_data_total));
        // Stays sms only when the list is empty, in which case both figures read 0; otherwise the
        // last entry's unit is used.
        UnitType unitType = UnitType.sms;
        int left = 0;
        int total = 0;
        for (UsageDataModel usage : usages) {
            unitType = usage.mUnitType;
            // Sums basic and boost: basic calls 50 left and 50 used plus boost 30 left and 0 used
            // gives 80 left of 130.
            left += getLeftValue(usage);
            total += getTotalValue(usage);
        }
        row.dataTypeText.setText(titleRes);
        row.leftDataText.setPreText(DisplayFormatter.formatQuantityWithUnit(left, unitType, true));
        row.totalDataText.setText(DisplayFormatter.formatQuantityWithUnit(total, unitType, true));
        row.totalDataText.setPostText(" " + context.getString(R.string.zero_dashboard_remaining_postfix));
    }

    private CustomDataGraph graphIn(int sectionId) {
        View section = rootView.findViewById(sectionId);
        // Null when the section is not in the layout; renderGraph then draws nothing.
        return section != null ? (CustomDataGraph) section.findViewById(R.id.minimized_data_info_zero_layout_graphview_container) : null;
    }

    /**
     * The basic and boost entries of one usage type.
     */
    private static List<UsageDataModel> usageOf(OtherUsageModel usage, UsageType type) {
        List<UsageDataModel> list = new ArrayList<>();
        // Basic comes first and boost second, so the list has zero to two entries and bindUsageRow
        // takes the unit of the last one present.
        UsageDataModel basic = findUsage(usage.mBasicUsage, type);
        if (basic != null) {
            list.add(basic);
        }
        UsageDataModel boost = findUsage(usage.mBoostUsage, type);
        if (boost != null) {
            list.add(boost);
        }
        return list;
    }

    /**
     * Draws one slice per data bucket (basic, extra, boost, bonus, plus) that has a total.
     */
    public final void renderGraph(DataUsageModel model, CustomDataGraph graph, boolean animateUpdate, boolean animateInitial) {
        // The bucket order is the slice order; null buckets are dropped by the total check in the
        // other overload.
        List<UsageDataModel> buckets = new ArrayList<>();
        buckets.add(model.mBasicData);
        buckets.add(model.mExtraData);
        buckets.add(model.mBoostData);
        buckets.add(model.mBonusData);
        buckets.add(model.mPlusData);
        renderGraph(buckets, graph, animateUpdate, animateInitial);
    }

    /**
     * Draws one slice per entry with a total: the part left of the total.
     */
    public final void renderGraph(List<UsageDataModel> usages, CustomDataGraph graph, boolean animateUpdate, boolean animateInitial) {
        if (graph == null) {
            return;
        }
        CustomDataGraph.SliceBuilder builder = new CustomDataGraph.SliceBuilder();
        builder.animateUpdate = animateUpdate;
        builder.animateInitial = animateInitial;
        for (UsageDataModel usage : usages) {
            int total = getTotalValue(usage);
            // Skips null entries and empty buckets: a bucket with 0 left and 0 used adds no slice,
            // while 200 left and 800 used adds a 200 of 1000 slice.
            if (total > 0) {
                builder.addPoint(new CustomDataGraph.DataPoint(getLeftValue(usage), total, R.color.blue, R.color.blue_light));
            }
        }
        graph.setData(builder);
    }

    public final Typeface getTypeface() {
        return GeneralUtils.getAppFont(true);
    }

    public static int getLeftValue(UsageDataModel usage) {
        return usage != null ? usage.mLeft : 0;
    }

    public static int getTotalValue(UsageDataModel usage) {
        // Total is left plus used, e.g. 300 left and 200 used gives 500.
        return usage != null ? usage.mLeft + usage.mUsed : 0;
    }

    /**
     * Data left in all buckets.
     */
    public static int getLeftValue(DataUsageModel model) {
        // Any null bucket adds 0, so a model with only basic data returns basic's left; the model
        // itself must not be null.
        return getLeftValue(model.mBasicData) + getLeftValue(model.mExtraData) + getLeftValue(model.mBoostData)
                + getLeftValue(model.mBonusData) + getLeftValue(model.mPlusData);
    }

    /**
     * Data total of all buckets.
     */
    public static int getTotalValue(DataUsageModel model) {
        return getTotalValue(model.mBasicData) + getTotalValue(model.mExtraData) + getTotalValue(model.mBoostData)
                + getTotalValue(model.mBonusData) + getTotalValue(model.mPlusData);
    }

    /**
     * The first entry of the given usage type, or null.
     */
    public static UsageDataModel findUsage(List<UsageDataModel> usages, UsageType type) {
        if (usages != null) {
            for (UsageDataModel usage : usages) {
                // Null entries are skipped and the first match wins, so a later entry of the same
                // type is never returned.
                if (usage != null && usage.mUsageType == type) {
                    return usage;
                }
            }
        }
        return null;
    }
}
