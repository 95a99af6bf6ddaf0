/*
 * Shows a titled card listing past boost purchases, one PurchaseItemCard per entry, in the order
 * given by AddonDateStrictComparator. The list comes from the usage model's boostAddons. It is
 * sorted in place when the card is built and again on each bindData with a new model. Each bind
 * builds a fresh PurchaseListAdapter from the current list and sets it on the inner ListView.
 */
package com.alsabex.selfcare.ui.circlestalk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.CirclesTalkDataModel;
import com.alsabex.selfcare.ui.dashboard2.AddonDateStrictComparator;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class PastPurchasesCard extends DashboardItem {
    private PastPurchasesViewHolder holder;
    List<BoostAddonModel> purchases;
    private final Context context;

    public PastPurchasesCard(Context context, CirclesTalkDataModel dataModel) {
        this.context = context;
        // Needs a non-null usage model, which the section list guarantees before creating this
        // card. The list is kept by reference, so sorting reorders the model's list too.
        this.purchases = dataModel.mAppUsageModel.boostAddons;

        Collections.sort(purchases, new AddonDateStrictComparator());
    }

    @Override
    public final void bindData(BaseDataModel dataModel) {
        if (dataModel instanceof CirclesTalkDataModel) {
            purchases = ((CirclesTalkDataModel) dataModel).mAppUsageModel.boostAddons;
            // The new list is sorted the same way before rebinding, so every adapter receives
            // sorted entries.
            Collections.sort(purchases, new AddonDateStrictComparator());

            bindData();
        }
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.cardshape_list_layout,
                    parent,
                    false);
            holder = new PastPurchasesViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            Object viewHolder = convertView.getTag();
            if (viewHolder != null && viewHolder instanceof PastPurchasesViewHolder) {
                holder = (PastPurchasesViewHolder) viewHolder;
            } else {
                holder = new PastPurchasesViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        // Rebinds on every getView, so a recycled view always gets an adapter for the current
        // list.
        bindData();
        return convertView;
    }

    private String getTitle() {
        return context.getString(R.string.circlestalk_past_purchase_title);
    }

    private void bindData() {
        holder.title.setText(getTitle());
        PurchaseListAdapter adapter = new PurchaseListAdapter(this.context);
        holder.list.setAdapter(adapter);
        ViewUtils.fitListViewHeightNoPadding(holder.list);
    }

    @Override
    public final int getType() {
        return R.layout.cardshape_list_layout;
    }

    final class PastPurchasesViewHolder {
        final ListView list;
        final TextView title;
        final View root;

        public PastPurchasesViewHolder(View rootView) {
            this.root = rootView;
            this.list = (ListView) rootView.findViewById(
                    R.id.home_container);
            this.title = (TextView) rootView.findViewById(R.id.title);
        }
    }

    public final class PurchaseListAdapter extends DashboardListAdapter {
        public PurchaseListAdapter(Context context) {
            super(context);

            // Reads the outer card's purchases field at construction, so each adapter reflects the
            // list that was current at bind time; an empty list gives no rows.
            for (BoostAddonModel purchase : purchases) {
                addItem(new PurchaseItemCard(context, purchase));
            }
        }
    }
}
