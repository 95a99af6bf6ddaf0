/*
 * Shows a non-expandable card with the bill total, the billing cycle date, and a paid or unpaid
 * status. Its title is the total-bill string, so BillSummaryCard colors its price dark blue.
 * initContentView creates holder6 and fills the date and status, and bindData swaps in the new
 * bill history and does the same.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class BillSummaryTotalCard extends BillSummaryCard {
    private BillHistoryModel billHistory;
    private ViewHolder holder6;

    final class ViewHolder {
        final TextView dateView;
        final View rootView;
        final TextView statusView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.dateView = (TextView) convertView.findViewById(R.id.bill_summary_billing_cycle);
            this.statusView = (TextView) convertView.findViewById(R.id.bill_summary_billing_period_label);
        }
    }

    public BillSummaryTotalCard(Context context, PlanDetails billDetails) {
        // false makes the base class hide the action icon and add no header click listener.
        super(context, false);
        this.billHistory = billDetails.billHistory;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        BillSummaryDataModel billSummaryDataModel = (BillSummaryDataModel) data;
        this.billHistory = billSummaryDataModel.mBillDetailsModel.billHistory;
        bindHeader();
        // Uses holder6, so the card must have been inflated through getView first.
        super.bindData(billSummaryDataModel);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.bill_summary_total);
    }

    @Override
    public final String getPrice() {
        return DisplayFormatter.formatPriceAdjusted(this.billHistory.mPrice, false);
    }

    @Override
    public final void initContentView(View view) {
        this.holder6 = new ViewHolder(view);
        bindHeader();
    }

    private void bindHeader() {
        this.holder6.dateView.setText(GeneralUtils.formatDayMonthYear(this.billHistory.mDate));
        String string;
        int color;
        PriceModel priceModel = this.billHistory.mPrice;
        PriceModel priceModel2 = this.billHistory.mPaid;
        // Outstanding amount is the billed price minus what was paid
        double d = priceModel.mValue - priceModel2.mValue;
        if (d > 0.0d) {
            // The outstanding amount takes its prefix and postfix from the paid model and its
            // discount from the billed price.
            priceModel2 = new PriceModel(priceModel2.mPrefix, d, priceModel2.mPostfix, priceModel.mDiscount);
            string = this.context.getString(R.string.timeline_bill_unpaid);
            string = string + " " + DisplayFormatter.formatPriceAdjusted(priceModel2, false);
            color = this.context.getResources().getColor(R.color.red);
        } else {
            string = this.context.getString(R.string.timeline_bill_paid);
            color = this.context.getResources().getColor(R.color.green);
        }
        this.holder6.statusView.setText(string);
        this.holder6.statusView.setTextColor(color);
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_total_card_view;
    }
}
