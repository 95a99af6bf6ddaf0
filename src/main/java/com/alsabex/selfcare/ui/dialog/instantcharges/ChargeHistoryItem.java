/*
 * Draws one row of the charge history list: the charge's name, its formatted amount, and its date.
 * getView either inflates the row layout and attaches a holder, or reuses a recycled view through
 * its tag. Both branches then call fillViews to write the fields. bindData is empty, so the row's
 * data comes only from the charge passed to the constructor.
 */
package com.alsabex.selfcare.ui.dialog.instantcharges;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.DisplayFormatter;

import java.util.Date;

public class ChargeHistoryItem extends DashboardItem {

    private static final String TAG = "a";
    /**
     * Replaced on every getView, so it always points at the view this item filled last.
     */
    private ChargeItemHolder holder;
    private com.alsabex.api.model.account.ChargeItem charge;
    private Context context;

    public ChargeHistoryItem(Context context, com.alsabex.api.model.account.ChargeItem charge) {
        this.charge = charge;
        this.context = context;
    }

    @Override
    public final void bindData(BaseDataModel model) {
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // With no recycled view, a fresh view is inflated and filled.
        if (convertView == null) {
            // getType returns the row layout id, so the same value serves as the view type and the
            // layout to inflate.
            convertView = inflater.inflate(getType(), parent, false);
            holder = new ChargeItemHolder(convertView);
            convertView.setTag(holder);
            Log.d(TAG, "getView called");
            fillViews();
        } else {
            // The cast assumes the recycled view was inflated and tagged by this getView.
            holder = (ChargeItemHolder) convertView.getTag();
            Log.d(TAG, "getView called");
            fillViews();
        }
        // The same view as convertView, whether it was inflated or reused.
        return holder.root;
    }

    private void fillViews() {
        holder.button.setText(charge.name);
        // The amount is a price.
        holder.price.setText(DisplayFormatter.formatPriceAdjusted(charge.amount, false));

        Date date = charge.date;
        // Stays empty when the charge has no date, which clears any date a recycled row still
        // showed.
        String dateText = "";
        if (date != null) {
            // Today's charges show the localized "today" string. Other dates show as day and
            // month.
            if (DateUtils.isToday(date.getTime())) {
                dateText = context.getString(R.string.today);
            } else {
                dateText = GeneralUtils.formatDayMonth(date);
            }
        }
        holder.date.setText(dateText);
    }

    @Override
    public final int getType() {
        return R.layout.bill_summary_boost_item;
    }

    final class ChargeItemHolder {
        final View root;
        final TextView button;
        final TextView price;
        final TextView date;

        public ChargeItemHolder(View root) {
            this.root = root;
            // This view shows the charge name. The app font is set once, when the row is inflated.
            button = (TextView) root.findViewById(R.id.boost_button);
            date = (TextView) root.findViewById(R.id.boost_date);
            price = (TextView) root.findViewById(R.id.boost_price);
            button.setTypeface(GeneralUtils.getAppFont(true));
        }
    }
}
