/*
 * Renders one usage record as a list row. getView either inflates the row and caches a ViewHolder
 * in the view's tag, or reuses a recycled row's holder. It then fills in the recipient, date,
 * time, price and country, plus a duration for call records. The record and its addon type come
 * only from the constructor, and bindData ignores the model it receives, so a row always shows the
 * values it was built with.
 */
package com.alsabex.selfcare.ui.timeline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.UsageDetail;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.ParcelableEntry;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.StringResourceLoader;

public final class UsageRecordItem extends DashboardItem {
    private final Context context;
    private AddonType addonType;
    private UsageDetail record;
    /**
     * Reassigned on every getView call, so it points at whichever row view was bound most
     * recently.
     */
    private ViewHolder holder;

    public UsageRecordItem(Context parent, UsageDetail record, AddonType type) {
        this.context = parent;
        this.record = record;
        this.addonType = type;
    }

    @Override
    public final int getType() {
        return R.layout.bill_usage_record_list_item;
    }

    @Override
    public final void bindData(BaseDataModel data) {

    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        View myView;
        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its holder is stored as the tag; a recycled row already carries its holder.
        if (convertView == null) {
            myView = inflater.inflate(R.layout.bill_usage_record_list_item, parent, false);
            holder = new ViewHolder(myView);
            myView.setTag(holder);

        } else {
            myView = convertView;
            holder = (ViewHolder) myView.getTag();
        }
        String recipientNumber = this.record.recipientNumber;
        this.holder.recipientView.setText(recipientNumber);
        // Both the date text and the time text come from the same record.date value, formatted two
        // ways.
        this.holder.usageDateView.setText(GeneralUtils.formatDayMonth(this.record.date));
        this.holder.usageTimeView.setText(GeneralUtils.formatTimeOfDay(this.record.date));
        // Only call records carry a duration
        if (this.addonType == AddonType.calls) {
            this.holder.durationView.setText(DisplayFormatter.formatDuration(this.record.duration, true));
        } else {
            // GONE also removes the view's space, so non-call rows lay out without an empty
            // duration slot.
            this.holder.durationView.setVisibility(View.GONE);
        }
        this.holder.priceView.setText(DisplayFormatter.formatPriceAdjusted(this.record.price, false));
        // When the loader finds no entry for the ISO code it returns null, and the raw code is
        // shown instead; for example a code of "SE" with no entry displays as "SE".
        ParcelableEntry country = StringResourceLoader.loadStringResource(this.context, this.record.isoCode);
        String countryName = country != null ? country.countryName : this.record.isoCode;
        this.holder.usageCountryView.setText(countryName);
        return myView;
    }

    /**
     * Looks up the six text views once per inflated row, so recycled rows skip repeated
     * findViewById calls.
     */
    final class ViewHolder {
        final View rootView;
        final TextView recipientView;
        final TextView usageDateView;
        final TextView usageTimeView;
        final TextView priceView;
        final TextView durationView;
        final TextView usageCountryView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.recipientView = (TextView) convertView.findViewById(R.id.recipient_number);
            this.usageDateView = (TextView) convertView.findViewById(R.id.usage_date);
            this.usageTimeView = (TextView) convertView.findViewById(R.id.usage_time);
            this.priceView = (TextView) convertView.findViewById(R.id.price);
            this.durationView = (TextView) convertView.findViewById(R.id.duration);
            this.usageCountryView = (TextView) convertView.findViewById(R.id.usage_country);
        }
    }
}
