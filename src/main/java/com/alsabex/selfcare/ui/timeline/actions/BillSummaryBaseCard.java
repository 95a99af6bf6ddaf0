/*
 * Shows a bill summary card for the base plan. Its body holds a list of bonus usage values plus
 * the plan's data, call and SMS amounts, and its header price comes from the basic plan price. The
 * base class's getView calls initContentView on first inflation, which creates holder2 and fills
 * the body. bindData replaces the plan and bonuses, refills the body, and then lets
 * BillSummaryCard rebind the header.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageValue;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.timeline.BillSummaryBonusItemView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.List;

public final class BillSummaryBaseCard extends BillSummaryCard {
    private BasicPlanModel basicPlan;
    private List<UsageValue> bonuses;
    /**
     * Covers only the card body; the inherited holder covers the shared header.
     */
    private ViewHolder holder2;

    final class ViewHolder {
        final ListView bonusListView;
        final View rootView;
        final TextView callValueView;
        final TextView dataValueView;
        final TextView smsValueView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.bonusListView = (ListView) convertView.findViewById(R.id.bill_summary_bonus_container);
            this.dataValueView = (TextView) convertView.findViewById(R.id.bill_summary_basic_data_value);
            this.callValueView = (TextView) convertView.findViewById(R.id.bill_summary_basic_call_value);
            this.smsValueView = (TextView) convertView.findViewById(R.id.bill_summary_basic_sms_value);
        }
    }

    final class BonusAdapter extends DashboardListAdapter {
        public BonusAdapter(Context context, List<UsageValue> datas) {
            super(context);
            // Adds one bonus row per UsageValue, in list order. The for-each loop needs a non-null
            // list, and an empty list gives an empty bonus list.
            for (UsageValue addonValue : datas) {
                addItem(new BillSummaryBonusItemView(this.context, addonValue));
            }
        }
    }

    public BillSummaryBaseCard(Context context, PlanDetails billDetails) {
        super(context, true);
        this.basicPlan = billDetails.basicPlan;
        this.bonuses = billDetails.addonGroups;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        // The cast is unchecked, so any other model type throws ClassCastException.
        BillSummaryDataModel billSummaryDataModel = (BillSummaryDataModel) data;
        this.basicPlan = billSummaryDataModel.mBillDetailsModel.basicPlan;
        this.bonuses = billSummaryDataModel.mBillDetailsModel.addonGroups;
        // Both helpers use holder2, so initContentView must already have run by the time bindData
        // is called.
        bindHeader();
        updateBasicValues();
        super.bindData(billSummaryDataModel);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.bill_summary_base);
    }

    @Override
    public final void initContentView(View view) {
        this.holder2 = new ViewHolder(view);
        bindHeader();
        updateBasicValues();
    }

    private void bindHeader() {
        this.holder2.bonusListView.setAdapter(new BonusAdapter(this.context, this.bonuses));
        ViewUtils.fitListViewHeightNoPadding(this.holder2.bonusListView);
    }

    private void updateBasicValues() {
        // The raw values are passed with their units, kilobytes for data and seconds for calls,
        // and DisplayFormatter turns them into display text.
        this.holder2.dataValueView.setText(DisplayFormatter.formatQuantity(this.basicPlan.mData.mValue, UnitType.kilobyte));
        this.holder2.callValueView.setText(DisplayFormatter.formatQuantity(this.basicPlan.mCalls.mValue, UnitType.seconds));
        // The SMS count is shown as a plain integer with no unit.
        this.holder2.smsValueView.setText(new Integer(this.basicPlan.mSms.mValue).toString());
    }

    @Override
    public final String getPrice() {
        return DisplayFormatter.formatPriceAdjusted(this.basicPlan.mPrice, false);
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_base_info_card_view;
    }
}
