/*
 * Shows one data boost in a bill summary: the added quantity inside a formatted label, the boost
 * date as day and month, and the price. getView inflates the row only when no recycled view is
 * given, and otherwise takes the holder from the view's tag. All three texts are set again on each
 * call, so reused rows show this boost only.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.BoostModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class BillSummaryBoostItemView extends DashboardItem {

    private Context context;

    private BoostModel boostModel;

    private BillSummaryBoostViewHolder viewHolder;

    public BillSummaryBoostItemView(Context context, BoostModel boostModel) {
        this.context = context;
        this.boostModel = boostModel;
    }

    @Override
    public final View getView(View convertView, LayoutInflater vi, ViewGroup parent) {
        if (convertView == null) {
            View view = vi.inflate(R.layout.bill_summary_boost_item, parent, false);
            viewHolder = new BillSummaryBoostViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = ((BillSummaryBoostViewHolder)convertView.getTag());
        }
        // The formatted quantity, with its unit, is passed as the format argument of the
        // added_data_label string.
        String boostLabel = context.getString(R.string.added_data_label, DisplayFormatter.formatQuantity(boostModel.value, boostModel.unit));
        viewHolder.labelView.setText(boostLabel);
        viewHolder.dateView.setText(GeneralUtils.formatDayMonth(boostModel.date));
        // formatPriceAdjusted is called with false, as in the other bill summary rows.
        viewHolder.priceView.setText(DisplayFormatter.formatPriceAdjusted(boostModel.price, false));
        return convertView;
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_boost_item;
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {

    }

    final class BillSummaryBoostViewHolder {
        final View rootView;

        final TextView labelView;

        final TextView dateView;

        final TextView priceView;

        public BillSummaryBoostViewHolder(View rootView) {
            this.rootView = rootView;
            // The label text goes into the view whose id is boost_button.
            this.labelView = (TextView) rootView.findViewById(R.id.boost_button);
            this.dateView = (TextView) rootView.findViewById(R.id.boost_date);
            this.priceView = (TextView) rootView.findViewById(R.id.boost_price);
        }
    }

}
