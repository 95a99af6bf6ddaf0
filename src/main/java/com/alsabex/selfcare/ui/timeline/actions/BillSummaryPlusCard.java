/*
 * Shows a bill summary card for plan-switch charges. Its body lists one row per dated one-off
 * price, and its header price comes from the PriceCatalog's priceModel. initContentView creates
 * holder5 on first inflation, and bindData swaps in the new planSwitch, rebuilds the list, and
 * then rebinds the header through the base class.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alsabex.api.model.account.DatedPrice;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.api.model.account.PriceCatalog;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.timeline.BillSummaryPlusItemView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.List;

public final class BillSummaryPlusCard extends BillSummaryCard {
    private ViewHolder holder5;
    private PriceCatalog plusDetails;

    public final class PlusAdapter extends DashboardListAdapter {
        public PlusAdapter(Context context, List<DatedPrice> oneOffPrices) {
            super(context);
            // Adds one row per DatedPrice, in list order.
            for (DatedPrice oneOffPrice : oneOffPrices) {
                addItem(new BillSummaryPlusItemView(this.context, oneOffPrice));
            }
        }
    }

    final class ViewHolder {
        final ListView listView;
        final View rootView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.listView = (ListView) convertView.findViewById(R.id.bill_summary_plus_container);
        }
    }

    public BillSummaryPlusCard(Context context, PlanDetails billDetails) {
        super(context, true);
        // getPrice reads plusDetails.priceModel, so planSwitch must be non-null before the header
        // is bound.
        this.plusDetails = billDetails.planSwitch;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        BillSummaryDataModel billSummaryDataModel = (BillSummaryDataModel) data;
        this.plusDetails = billSummaryDataModel.mBillDetailsModel.planSwitch;
        // Uses holder5, so the card must have been inflated through getView first.
        bindHeader();
        super.bindData(billSummaryDataModel);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.bill_summary_plus);
    }

    @Override
    public final String getPrice() {
        return DisplayFormatter.formatPriceAdjusted(this.plusDetails.priceModel, false);
    }

    @Override
    public final void initContentView(View view) {
        this.holder5 = new ViewHolder(view);
        bindHeader();
    }

    private void bindHeader() {
        // When oneOffPrices is null, no adapter is set, so the list keeps its previous rows, or
        // stays empty on first inflation.
        if (this.plusDetails.oneOffPrices != null) {
            this.holder5.listView.setAdapter(new PlusAdapter(this.context, this.plusDetails.oneOffPrices));
            ViewUtils.fitListViewHeightNoPadding(this.holder5.listView);
        }
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_plus_card_view;
    }
}
