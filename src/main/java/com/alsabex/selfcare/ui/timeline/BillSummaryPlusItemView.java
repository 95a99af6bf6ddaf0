/*
 * Shows one plus add-on in a bill summary: its label, the date it is valid until as day and month,
 * and its price. The view holder stored in the row's tag lets reused rows skip inflation. All
 * three texts are set again on every getView call, so no content carries over between items.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.DatedPrice;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class BillSummaryPlusItemView extends DashboardItem {
    private Context context;

    /**
     * Supplies the label, validUntil and price on each bind.
     */
    private DatedPrice plusModel;

    private BillSummaryPlusViewHolder viewHolder;

    public BillSummaryPlusItemView(Context context, DatedPrice plusModel) {
        this.context = context;
        this.plusModel = plusModel;
    }

    @Override
    public final View getView(View convertView, LayoutInflater vi, ViewGroup parent) {
        if (convertView == null) {
            View view = vi.inflate(R.layout.bill_summary_plus_item, parent, false);
            viewHolder = new BillSummaryPlusViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = ((BillSummaryPlusViewHolder)convertView.getTag());
        }
        viewHolder.titleView.setText(plusModel.label);
        viewHolder.dateView.setText(GeneralUtils.formatDayMonth(plusModel.validUntil));
        // Price formatting matches the other bill summary rows: formatPriceAdjusted with false.
        viewHolder.priceView.setText(DisplayFormatter.formatPriceAdjusted(plusModel.price, false));
        return convertView;
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_plus_item;
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {

    }

    final class BillSummaryPlusViewHolder {
        final View rootView;

        final TextView titleView;

        final TextView dateView;

        final TextView priceView;

        /**
         * Looks up the three text views once per inflated row.
         */
        public BillSummaryPlusViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.plus_title);
            this.dateView = (TextView) rootView.findViewById(R.id.plus_date);
            this.priceView = (TextView) rootView.findViewById(R.id.plus_price);
        }
    }

}
