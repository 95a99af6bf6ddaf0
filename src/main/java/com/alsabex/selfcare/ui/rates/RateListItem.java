/*
 * Renders one rate as a name and price row, optionally prefixed with a label and optionally
 * highlighted when the rate is marked selected. getView inflates or recycles the row and calls
 * bindRate, which writes the text and colours through the view holder. The holder's constructor
 * applies the fixed row height, text size and padding when each row view is first created. Unlike
 * the card's formatting, a zero price gets no special FREE handling here.
 */
package com.alsabex.selfcare.ui.rates;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.RateModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

/**
 * Represents rate info.
 */
public class RateListItem extends DashboardItem {
    private static final String TAG = "b";
    private boolean highlightSelected;
    private Context context;
    private RateModel rateModel;
    private RateListItemViewHolder holder;

    private boolean showLabel;
    private int minHeight;
    private int textSize;

    private String prefix;

    public RateListItem(Context context, RateModel rateModel, String prefix,
                        boolean highlightSelected) {
        this.context = context;
        this.rateModel = rateModel;
        this.prefix = prefix;
        this.showLabel = true;
        // Row height is in dp and text size is in the TextView's default unit, scaled pixels. The
        // holder applies each only when it is above zero, so 0 would keep the layout's values.
        this.minHeight = 24;
        this.textSize = 12;
        this.highlightSelected = highlightSelected;
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup container) {
        // With no view to recycle, a fresh view is inflated and bound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rates_listitem, container, false);
            holder = new RateListItemViewHolder(convertView);
            convertView.setTag(holder);
            Log.d(TAG, "getView called");
            bindRate();
        } else {
            // The recycled view's holder replaces the field, so bindRate writes into the views
            // that are actually returned.
            holder = (RateListItemViewHolder) convertView.getTag();
            Log.d(TAG, "getView called");
            bindRate();
        }
        return holder.rootView;
    }

    private void bindRate() {
        String nameText = rateModel.title;
        // Example: prefix Intl and title Calls show "Intl: Calls"; an empty or null prefix leaves
        // the title alone.
        if (!TextUtils.isEmpty(prefix)) {
            nameText = prefix + ": " + nameText;
        }
        holder.nameText.setText(nameText);

        String formattedPrice = DisplayFormatter.formatPriceAdjusted(rateModel.price, false);
        String formattedUnit = null;
        if (!TextUtils.isEmpty(rateModel.unit)) {
            // Only these exact spellings map to localized unit strings. Any other unit is shown as
            // a slash plus the raw unit, for example "/MB".
            if (rateModel.unit.equals("minutes") || rateModel.unit.equals("minute") || rateModel
                    .unit.equals("min")) {
                formattedUnit = context.getString(R.string.quantity_type_per_minutes);
            } else if (rateModel.unit.equals("sms") || rateModel.unit.equals("SMS")) {
                formattedUnit = context.getString(R.string.quantity_type_per_sms);
            } else {
                formattedUnit = "/" + rateModel.unit;
            }
        } else {
            // With no unit, the price is shown alone.
            formattedUnit = "";
        }
        holder.priceText.setText(TextUtils.isEmpty(formattedUnit) ? formattedPrice
                : formattedPrice + " " + formattedUnit);
        // When highlighting is off, colours stay as the holder set them: the name in the primary
        // colour and the price as the layout defines it.
        if (highlightSelected) {
            if (rateModel.isSelected) {
                holder.nameText.setTypeface(GeneralUtils.getAppFont(true));
                holder.nameText.setTextColor(context.getResources().getColor(R.color
                        .primary_text_color));
                holder.priceText.setTextColor(context.getResources().getColor(R.color
                        .primary_text_color));
            } else {
                holder.nameText.setTypeface(GeneralUtils.getAppFont(false));
                holder.nameText.setTextColor(context.getResources().getColor(R.color
                        .secondary_text_color));
                holder.priceText.setTextColor(context.getResources().getColor(R.color
                        .secondary_text_color));
            }
        }
    }

    @Override
    public final int getType() {
        return R.layout.rates_listitem;
    }

    @Override
    public final void bindData(BaseDataModel model) {

    }

    final class RateListItemViewHolder {
        final View rootView;

        final TextView nameText;
        final TextView priceText;

        public RateListItemViewHolder(View rootView) {
            this.rootView = rootView;
            nameText = (TextView) rootView.findViewById(R.id.rates_listitem_name);
            priceText = (TextView) rootView.findViewById(R.id.rates_litsitem_price);

            if (minHeight > 0) {
                // Needs layout params on the row, which inflating with a parent container
                // supplies. The value is assigned as the exact height of the row.
                ViewGroup.LayoutParams lp = rootView.getLayoutParams();
                lp.height = ViewUtils.dpToPx(context, minHeight);
                rootView.setLayoutParams(lp);
            }

            if (textSize > 0) {
                nameText.setTextSize(textSize);
                nameText.setTextColor(context.getResources().getColor(R.color.primary_text_color));
                priceText.setTextSize(textSize);
                // Only the right padding is cleared; left, top and bottom padding keep the
                // layout's values.
                rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                        0, rootView.getPaddingBottom());
            }
        }
    }
}
