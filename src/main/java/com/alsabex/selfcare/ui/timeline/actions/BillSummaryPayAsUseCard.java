/*
 * Shows a bill summary card for pay-as-you-use charges. Its list has up to three rows, local,
 * roaming and IDD, and each row appears only when the matching plan in planPrices is non-null. The
 * header price is the total from planPrices. isExpandable is overridden to return true, so the
 * listener passed to the constructor receives true after each header tap.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.api.model.account.PlanPriceSet;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.timeline.BillSummaryPayAsUseItemView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.ViewUtils;

public final class BillSummaryPayAsUseCard extends BillSummaryCard {
    /**
     * Package-private so the inner adapter can read the bill's id and date for each row.
     */
    BillHistoryModel billHistory;
    private ViewHolder holder4;
    PlanPriceSet usageAmounts;

    public BillSummaryPayAsUseCard(Context context, PlanDetails billDetails, ExpandListener expandListener) {
        super(context, true);
        this.usageAmounts = billDetails.planPrices;
        this.billHistory = billDetails.billHistory;
        // Stored in the inherited field that the base class's header click handler notifies.
        this.expandListener = expandListener;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        BillSummaryDataModel billSummaryDataModel = (BillSummaryDataModel) data;
        this.usageAmounts = billSummaryDataModel.mBillDetailsModel.planPrices;
        this.billHistory = billSummaryDataModel.mBillDetailsModel.billHistory;
        // Uses holder4, so initContentView must have run through getView first.
        bindHeader();
        super.bindData(billSummaryDataModel);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.bill_summary_pay_as_use);
    }

    @Override
    public final String getPrice() {
        return DisplayFormatter.formatPriceAdjusted(this.usageAmounts.price, false);
    }

    @Override
    public final void initContentView(View view) {
        this.holder4 = new ViewHolder(view);
        bindHeader();
    }

    private void bindHeader() {
        // The adapter reads usageAmounts and billHistory as it is built, so each call reflects the
        // current bill.
        this.holder4.listView.setAdapter(new PayAsUseAdapter(this.context));
        ViewUtils.fitListViewHeightNoPadding(this.holder4.listView);
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_pay_as_use_card_view;
    }

    @Override
    public final boolean isExpandable() {
        // Makes expandListener receive true after every header tap on this card.
        return true;
    }

    final class PayAsUseAdapter extends DashboardListAdapter {
        public PayAsUseAdapter(Context context) {
            super(context);
            // Each present plan adds one row in a fixed order: local, roaming, then IDD. For
            // example, with only the first and third plans set, two rows appear, local and IDD.
            // Every row reads billHistory's id and date, so billHistory must be non-null whenever
            // any plan is present.
            if (usageAmounts.firstPlan != null) {
                addItem(new BillSummaryPayAsUseItemView(this.context, usageAmounts.firstPlan, this.context.getString(R.string.bill_summary_payasuse_local), BillSummaryPayAsUseCard.this.billHistory.mId, UsageCategoryType.local, BillSummaryPayAsUseCard.this.billHistory.mDate));
            }
            if (usageAmounts.secondPlan != null) {
                addItem(new BillSummaryPayAsUseItemView(this.context, usageAmounts.secondPlan, this.context.getString(R.string.bill_summary_payasuse_roaming), BillSummaryPayAsUseCard.this.billHistory.mId, UsageCategoryType.roaming, BillSummaryPayAsUseCard.this.billHistory.mDate));
            }
            if (usageAmounts.thirdPlan != null) {
                addItem(new BillSummaryPayAsUseItemView(this.context, usageAmounts.thirdPlan, this.context.getString(R.string.bill_summary_payasuse_idd), BillSummaryPayAsUseCard.this.billHistory.mId, UsageCategoryType.idd, BillSummaryPayAsUseCard.this.billHistory.mDate));
            }
        }
    }

    final class ViewHolder {
        final ListView listView;
        final View rootView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.listView = (ListView) convertView.findViewById(R.id.bill_summary_pay_as_use_container);
        }
    }
}
