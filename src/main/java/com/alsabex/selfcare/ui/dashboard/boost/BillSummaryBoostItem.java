/*
 * Builds one row of the boost history list from a single boost add-on. getView either inflates a
 * new row and caches its three text views in a holder stored as the view's tag, or takes that
 * holder back from a recycled row. In both cases it then calls bindAddon, which writes the label,
 * the price and the date through the holder. The label is built in stages, and each later rule
 * wraps or replaces the text from the earlier ones. getType returns the row's layout id.
 */
package com.alsabex.selfcare.ui.dashboard.boost;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.BoostAddonComboModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.Date;
import java.util.List;

public class BillSummaryBoostItem extends DashboardItem {

    private static final String TAG = "b";

    private BoostAddonModel addon;
    /**
     * Replaced on every getView call, so bindAddon always writes to the row being returned;
     * bindAddon must only run after this field is set.
     */
    private BillBoostItemHolder holder;
    private Context context;

    public BillSummaryBoostItem(Context context, BoostAddonModel addon) {
        this.context = context;
        this.addon = addon;
    }

    @Override
    public View getView(View rowView, LayoutInflater inflater, ViewGroup parent) {
        // A new row is inflated and bound whenever there is no recycled view.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.bill_summary_boost_item, parent, false);

            holder = new BillBoostItemHolder(rowView);

            rowView.setTag(holder);

            Log.d(TAG, "getView called");
            bindAddon();
        } else {
            holder = (BillBoostItemHolder) rowView.getTag();
            Log.d(TAG, "getView called");
            bindAddon();
        }

        // holder.root is the same view as rowView, whether that view was just inflated or
        // recycled.
        return holder.root;
    }

    /**
     * Label order: combo text if the combo list has entries, otherwise quantity plus unit;
     * unlimited replaces that text; auto wraps it; a non-blank description is appended;
     * added_data_label wraps the result. For example, an unlimited auto boost with description D
     * becomes added_data_label(auto(unlimited) + " (D)").
     */
    private void bindAddon() {
        String text = null;
        List<BoostAddonComboModel> comboList = addon.boostComboList;
        if (!GeneralUtils.isListEmpty(comboList)) {
            text = DisplayFormatter.formatBoostAddons(comboList);
        } else {
            text = DisplayFormatter.formatQuantity(addon.mValue, addon.mUnitType);
        }

        if (addon.isUnlimited) {
            text = this.context.getString(R.string.boost_unlimited_added_text);
        }

        if (addon.mIsAuto) {
            text = this.context.getString(R.string.dashboard_boost_history_auto_boost, text);
        }

        String boostDesc = addon.shortDescription;
        if (!GeneralUtils.isBlank(boostDesc)) {
            text += " (" + boostDesc + ")";
        }

        text = context.getString(R.string.added_data_label, text);
        holder.button.setText(text);

        text = DisplayFormatter.formatPriceAdjusted(addon.mPrice, false);
        int colorId = R.color.secondary_text_color;
        // Only an exact zero price shows the free text in green; a null price keeps the formatted
        // text and the secondary color.
        if (addon.mPrice != null && addon.mPrice.mValue == 0) {
            text = context.getString(R.string.free);
            colorId = R.color.green;
        }

        holder.price.setText(text);
        holder.price.setTextColor(context.getResources().getColor(colorId));

        Date date = addon.mDate;
        // A missing date clears the field, so a recycled row never shows the previous add-on's
        // date.
        text = "";
        if (date != null) {
            if (DateUtils.isToday(date.getTime())) {
                text = GeneralUtils.formatTimeOfDay(date);
            } else {
                text = GeneralUtils.formatDayMonth(date);
            }
        }
        holder.date.setText(text);
    }

    @Override
    public int getType() {
        return R.layout.bill_summary_boost_item;
    }

    @Override
    public void bindData(BaseDataModel data) {

    }

    final class BillBoostItemHolder {
        final View root;

        final TextView button;
        final TextView date;
        final TextView price;

        public BillBoostItemHolder(final View root) {
            this.root = root;

            button = (TextView) root.findViewById(R.id.boost_button);
            date = (TextView) root.findViewById(R.id.boost_date);
            price = (TextView) root.findViewById(R.id.boost_price);

            button.setTypeface(GeneralUtils.getAppFont(true));
        }
    }
}
