/*
 * Shows a bill summary card for boosts. Its body lists one row per BoostModel in extraItems, and
 * its header price is the boost total. initContentView, called from the base class's getView,
 * creates holder3 and fills the list. bindData swaps in the new extraItems, rebuilds the list, and
 * then lets the base class rebind the header.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.alsabex.api.model.account.BoostModel;
import com.alsabex.api.model.account.ItemsWithPrice;
import com.alsabex.api.model.account.PlanDetails;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.timeline.BillSummaryBoostItemView;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.List;

public final class BillSummaryBoostCard extends BillSummaryCard {
    private ItemsWithPrice boost;
    private ViewHolder holder3;

    final class BoostAdapter extends DashboardListAdapter {
        public BoostAdapter(Context context, List<BoostModel> data) {
            super(context);
            // Adds one row per boost, in list order; the loop needs a non-null items list.
            for (BoostModel boost : data) {
                addItem(new BillSummaryBoostItemView(this.context, boost));
            }
        }
    }

    final class ViewHolder {
        final ListView listView;
        final View rootView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.listView = (ListView) convertView.findViewById(R.id.bill_summary_boost_container);
        }
    }

    public BillSummaryBoostCard(Context context, PlanDetails billDetails) {
        super(context, true);
        // getPrice reads boost.price, so extraItems must be non-null before the header is bound.
        this.boost = billDetails.extraItems;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        BillSummaryDataModel billSummaryDataModel = (BillSummaryDataModel) data;
        this.boost = billSummaryDataModel.mBillDetailsModel.extraItems;
        // Uses holder3, so the card must have been inflated through getView first.
        bindHeader();
        super.bindData(billSummaryDataModel);
    }

    @Override
    public final String getTitle() {
        return this.context.getString(R.string.bill_summary_boost);
    }

    @Override
    public final String getPrice() {
        return DisplayFormatter.formatPriceAdjusted(this.boost.price, false);
    }

    @Override
    public final void initContentView(View view) {
        this.holder3 = new ViewHolder(view);
        bindHeader();
    }

    private void bindHeader() {
        // A new adapter on each call makes the rows match the current boost.items.
        this.holder3.listView.setAdapter(new BoostAdapter(this.context, this.boost.items));
        ViewUtils.fitListViewHeightNoPadding(this.holder3.listView);
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_boost_card_view;
    }
}
