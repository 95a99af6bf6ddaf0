/*
 * Shows one bonus usage entry in a bill summary as a row with its name and its value formatted
 * with its unit. getView reuses a recycled row through the holder stored in its tag and inflates
 * the layout only when no view is given. Both texts are set again on every call, so a reused row
 * never keeps another entry's content.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.UsageValue;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;

public final class BillSummaryBonusItemView extends DashboardItem  {

    private Context context;

    /**
     * Read on every getView call for the name, value and unit.
     */
    private UsageValue bonusModel;

    private BillSummaryBonusViewHolder viewHolder;

    public BillSummaryBonusItemView(Context context, UsageValue bonusModel) {
        this.context = context;
        this.bonusModel = bonusModel;

    }

    @Override
    public final View getView(View convertView, LayoutInflater vi, ViewGroup parent) {
        if (convertView == null) {
            View view = vi.inflate(R.layout.bill_summary_bonus_item,parent, false);
            viewHolder = new BillSummaryBonusViewHolder(view);
            view.setTag(viewHolder);
            convertView = view;
        } else {
            viewHolder = ((BillSummaryBonusViewHolder)convertView.getTag());
        }
        viewHolder.titleView.setText(bonusModel.name);
        viewHolder.valueView.setText(DisplayFormatter.formatQuantity(bonusModel.value, bonusModel.unit));
        return convertView;
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {

    }
    final class BillSummaryBonusViewHolder {
        final View rootView;

        final TextView titleView;

        final TextView valueView;

        public BillSummaryBonusViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.bill_summary_bonus_title);
            this.valueView = (TextView) rootView.findViewById(R.id.bill_summary_bonus_value);
        }
    }

    @Override
    public final int getType() {
        // Matches the layout that getView inflates.
        return R.layout.bill_summary_bonus_item;
    }

}
