/*
 * Renders one past purchase as its formatted price, its date and a bracketed type label. The
 * purchase is fixed at construction and bindData ignores new data, so each getView redraws the row
 * from the same model.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;

public final class PurchaseItemCard extends DashboardItem {
    private final Context context;
    private BoostAddonModel purchase;
    private PurchaseViewHolder holder;

    public PurchaseItemCard(Context context, BoostAddonModel addon) {
        this.context = context;
        this.purchase = addon;
    }

    @Override
    public final void bindData(BaseDataModel dataModel) {
        // no-op
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.circlestalk_purchase_item,
                    parent, false);
            holder = new PurchaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view keeps its holder only if the tag is this card's holder type;
            // otherwise a new holder is made over the same view.
            Object viewHolder = convertView.getTag();
            if (viewHolder != null && viewHolder instanceof PurchaseViewHolder) {
                holder = (PurchaseViewHolder) viewHolder;
            } else {
                holder = new PurchaseViewHolder(convertView);
                convertView.setTag(holder);
            }
        }

        // All three texts are overwritten on each call, so a recycled view keeps nothing from its
        // previous row.
        holder.priceView.setText(DisplayFormatter.formatPriceAdjusted(purchase.mPrice, false));
        holder.dateView.setText(GeneralUtils.formatDayMonthYear(purchase.mDate));

        // Only AddonType.credits gets the credits label; every other type, null included, gets the
        // subscription label. A credits purchase therefore shows the credits string in
        // parentheses.
        String type = purchase.mAddonType == AddonType.credits ?
                context.getString(R.string.circlestalk_history_credits) :
                context.getString(R.string.circlestalk_history_subscription);
        holder.typeView.setText("(" + type + ")");
        return convertView;
    }

    @Override
    public final int getType() {
        return R.layout.circlestalk_purchase_item;
    }

    final class PurchaseViewHolder {
        final View root;
        final TextView priceView;
        final TextView dateView;
        final TextView typeView;

        /**
         * Looks up the three views once per inflated view so later binds skip the lookups.
         */
        public PurchaseViewHolder(View rootView) {
            this.root = rootView;

            this.priceView = (TextView) rootView.findViewById(R.id.purchase_price);
            this.dateView = (TextView) rootView.findViewById(R.id.purchase_date);
            this.typeView = (TextView) rootView.findViewById(R.id.purchase_type);
        }
    }
}
