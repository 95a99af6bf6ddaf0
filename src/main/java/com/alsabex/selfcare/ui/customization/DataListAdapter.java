/*
 * Shows one fixed row in the customization list: a title and a formatted quantity, both drawn in
 * one colour resource. Every value is final and comes from the constructor. bindData ignores its
 * model, so the row's content never changes after construction. getView reuses a recycled view
 * only when it carries this class's holder; otherwise it inflates a new one.
 */
package com.alsabex.selfcare.ui.customization;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.UnitType;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;

public final class DataListAdapter extends DashboardItem {
    private final UnitType unit;
    private final double value;
    private final Context context;
    private final String title;
    private final int colorRes;

    private DataViewHolder holder;

    public DataListAdapter(Context context, String title, double value, UnitType unit,
                           int colorResource) {
        this.context = context;
        this.value = value;
        this.unit = unit;
        this.title = title;
        this.colorRes = colorResource;
    }
    @Override
    public void bindData(BaseDataModel dataModel) {}

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // A recycled view that is missing, untagged or tagged with another holder type is inflated
        // afresh, so the cast below only ever sees a DataViewHolder.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DataViewHolder)) {
            convertView = inflater.inflate(R.layout.customize_data_list_item, parent, false);
            holder = new DataViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DataViewHolder) convertView.getTag();
        }

        holder.titleView.setText(title);
        holder.valueView.setText(DisplayFormatter.formatQuantity(value, unit));

        // The colour resource is resolved on every bind and applied to both the title and the
        // value.
        int color = context.getResources().getColor(colorRes);
        holder.titleView.setTextColor(color);
        holder.valueView.setTextColor(color);
        return convertView;
    }

    @Override
    public int getType() {
        return R.layout.customize_data_list_item;
    }

    public final class DataViewHolder {
        final View rootView;
        final TextView titleView;
        final TextView valueView;

        public DataViewHolder(View view) {
            rootView = view;
            // Disabling the root and removing its click listener keeps this row from responding to
            // taps.
            rootView.setEnabled(false);
            rootView.setOnClickListener(null);
            titleView = (TextView) view.findViewById(R.id.title);
            valueView = (TextView) view.findViewById(R.id.value);
        }
    }
}
