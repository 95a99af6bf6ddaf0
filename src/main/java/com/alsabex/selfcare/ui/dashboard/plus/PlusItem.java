/*
 * Renders one add-on row in the plus list: a title built from the add-on's title and a price line,
 * plus a second price line shown only when the add-on has a discount. getView inflates a new row
 * or reuses one, keeps a PlusItemHolder in the view's tag and fills it through the private
 * bindData. The public bindData from DashboardItem does nothing, so a row is filled only from the
 * add-on given to the constructor.
 */
package com.alsabex.selfcare.ui.dashboard.plus;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public class PlusItem extends DashboardItem {
    private final Context context;

    private static final String TAG = "b";

    private GeneralAddonModel addon;

    /**
     * Points to the holder of the view most recently returned by getView and is reassigned on
     * every call.
     */
    private PlusItemHolder holder;

    public PlusItem(Context context, GeneralAddonModel addon) {
        this.context = context;
        this.addon = addon;
    }

    @Override
    public int getType() {
        return R.layout.plus_list_item;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        // With no convertView, a fresh view is inflated and bound.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plus_list_item, parent, false);
            holder = new PlusItemHolder(convertView);
            convertView.setTag(holder);

            Log.d(TAG, "getView called");
            bindData();
        } else {
            // A recycled view carries the holder stored in its tag when it was inflated, and it is
            // rebound with this item's add-on.
            holder = (PlusItemHolder) convertView.getTag();

            Log.d(TAG, "getView called");
            bindData();
        }
        return holder.root;
    }

    /**
     * A null price counts as 0 and so is shown as free.
     */
    private static double priceValue(PriceModel price) {
        return price != null ? price.getDiscountedValue() : 0;
    }

    @Override
    public void bindData(BaseDataModel model) {
    }

    private void bindData() {
        final Context context = this.context;
        final GeneralAddonModel addon = this.addon;

        final String title = context.getString(R.string.added_data_label, addon.mTitle);

        holder.titleText.setText(title);

        final PriceModel price = addon.mPrice;
        String actualPrice = "";

        int textColorId = R.color.secondary_text_color;
        String priceText;
        // A discounted value of 0 shows the free text in green. Otherwise the formatted price is
        // shown in the secondary color, and a recurrent add-on gets the monthly_postfix string
        // appended with no space between them.
        if (priceValue(price) == 0) {
            priceText = context.getString(R.string.free);
            textColorId = R.color.green;
        } else {
            priceText = DisplayFormatter.formatPriceAdjusted(price, true);
            if (addon.mRecurrent) {
                priceText = priceText + context.getString(R.string.monthly_postfix);
            }
        }

        // The second line is filled only when hasDiscount holds. The monthly postfix is added to
        // it, after a space, only when the shown price is free and the add-on is recurrent.
        if (hasDiscount(price)) {
            actualPrice = DisplayFormatter.formatPriceAdjusted(price, false);
            if (priceValue(price) == 0 && addon.mRecurrent) {
                actualPrice = actualPrice + " " + context.getString(R.string.monthly_postfix);
            }
        }

        // An empty actualPrice hides the second line, so an add-on without a discount shows a
        // single price.
        final boolean hasDiscountPrice = !TextUtils.isEmpty(actualPrice);

        holder.actualPriceText.setVisibility(hasDiscountPrice ? View.VISIBLE : View.GONE);

        holder.actualPriceText.setText(actualPrice);

        holder.priceText.setText(priceText);
        holder.priceText.setTextColor(context.getResources().getColor(textColorId));
    }

    private static boolean hasDiscount(PriceModel price) {
        // Requires a non-null price whose discount and value are both above zero.
        return price != null && price.mDiscount > 0 && price.mValue > 0;
    }

    final class PlusItemHolder {
        final View root;
        final TextView priceText;
        final TextView titleText;
        final TextView actualPriceText;

        public PlusItemHolder(View root) {
            this.root = root;

            this.titleText = (TextView) root.findViewById(R.id.plus_addon_title);
            this.priceText = (TextView) root.findViewById(R.id.plus_addon_price);
            this.actualPriceText = (TextView) root.findViewById(R.id.plus_actual_price);

            // Only the title gets the app font; the two price views keep the typeface set in the
            // layout.
            this.titleText.setTypeface(GeneralUtils.getAppFont(true));



        }
    }
}
