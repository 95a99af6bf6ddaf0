/*
 * Dashboard row showing a title, an optional subtitle and a current value, with setValue() to
 * change the value after the row is shown. getView() inflates the row once and caches the holder,
 * as the other port-in rows do, then binds the three texts.
 */
package com.alsabex.selfcare.ui.portin;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;

public final class SelectInputItem extends DashboardItem {
    private Context context;
    private SelectInputHolder holder;
    private String subtitle;
    private String title;
    private String value;

    final class SelectInputHolder {
        final View root;
        final TextView subtitleView;
        final TextView titleView;
        final TextView valueView;

        public SelectInputHolder(View view) {
            this.root = view;
            this.titleView = (TextView) view.findViewById(R.id.text_view);
            this.subtitleView = (TextView) view.findViewById(R.id.text_view_subtitle);
            this.valueView = (TextView) view.findViewById(R.id.value_view);
        }
    }

    public SelectInputItem(Context context, String title, String value) {
        // Both constructors leave subtitle null, so getView() hides the subtitle view.
        this(context, title, value, (byte) 0);
    }

    private SelectInputItem(Context context, String title, String value, byte b) {
        this.context = context;
        this.title = title;
        this.value = value;
        this.subtitle = null;
    }

    @Override
    public final View getView(View convertView, LayoutInflater layoutInflater, ViewGroup parent) {
        // A null convertView inflates the row only while no holder exists; a recycled view yields
        // its holder from the tag.
        if (convertView == null) {
            if (this.holder == null) {
                convertView = layoutInflater.inflate(R.layout.port_in_select_input, parent, false);
                this.holder = new SelectInputHolder(convertView);
                convertView.setTag(this.holder);
            }
        } else {
            this.holder = (SelectInputHolder) convertView.getTag();
        }
        this.holder.titleView.setText(this.title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the subtitle view.
        if (TextUtils.isEmpty(this.subtitle)) {
            this.holder.subtitleView.setVisibility(View.GONE);
        } else {
            this.holder.subtitleView.setVisibility(View.VISIBLE);
            this.holder.subtitleView.setText(this.subtitle);
        }
        this.holder.valueView.setText(this.value);
        return this.holder.root;
    }

    /**
     * Stores the value as well, so a later getView() binds the new text again. Throws if called
     * before getView(), because holder is still null.
     */
    public final void setValue(String value) {
        this.value = value;
        this.holder.valueView.setText(value);
    }

    @Override
    public final int getType() {
        return R.layout.port_in_select_input;
    }

    @Override
    public final void bindData(BaseDataModel item) {
    }
}
