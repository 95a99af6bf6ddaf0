/*
 * Builds the rows of the bill history list. populate copies and sorts the bills, drops a pending
 * bill that sorts to the head, and wraps each remaining bill as a pending or regular history view,
 * stopping after maxItems rows. getItemViewType then picks a view type for each position from the
 * viewTypeIds flag set during populate and from each history item's pay-now price.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;

import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.BillType;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView.BillHistoryListener;
import com.alsabex.selfcare.ui.timeline.PendingBillItemView;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillHistoryAdapter extends DashboardListAdapter {
    private int maxItems;
    /**
     * Starts at 1 and becomes 2 once populate adds any pending bill after the head;
     * getItemViewType reads it only for position 0.
     */
    private int viewTypeIds = 1;

    public BillHistoryAdapter(Context context, List<BillHistoryModel> billHistoryList, BillHistoryListener billHistoryListener, int maxItems) {
        super(context);
        this.maxItems = maxItems;
        // Works on a copy, so the sort and the head removal leave the caller's list unchanged.
        populate(context, new ArrayList(billHistoryList), billHistoryListener);
    }

    private void populate(Context context, List<BillHistoryModel> billHistoryList, BillHistoryListener billHistoryListener) {
        if (!GeneralUtils.isListEmpty(billHistoryList)) {
            BillHistoryItemView itemView;
            // Sorts by BillHistoryModel's natural ordering, which decides which bill lands at
            // index 0 and can be dropped.
            Collections.sort(billHistoryList);
            // A pending bill at the head of the sorted list is not shown
            if (((BillHistoryModel) billHistoryList.get(0)).mBillType == BillType.pending) {
                billHistoryList.remove(0);
                // Returns early when the dropped pending bill was the only entry, which leaves the
                // adapter with no items.
                if (GeneralUtils.isListEmpty(billHistoryList)) {
                    return;
                }
            }
            int size = billHistoryList.size();
            for (int i = 0; i < size; i++) {
                BillHistoryModel billHistoryModel = (BillHistoryModel) billHistoryList.get(i);
                if (billHistoryModel.mBillType == BillType.pending) {
                    itemView = new PendingBillItemView(context, billHistoryModel);
                    if (viewTypeIds == 1) {
                        viewTypeIds++;
                    }
                } else {
                    itemView = new BillHistoryItemView(context, billHistoryModel, billHistoryListener);
                }
                addItem(itemView);
                // A maxItems of zero or less means no limit. With maxItems 3, the loop returns
                // right after adding the item at i = 2, which gives three rows; i counts entries
                // after any head removal.
                if (maxItems > 0 && i + 1 >= maxItems) {
                    return;
                }
            }
        }
    }

    @Override
    public final int getViewTypeCount() {
        // Item view types run up to 3, so the count must cover 0..3
        return 4;
    }

    @Override
    public final int getItemViewType(int position) {
        if (position == 0) {
            // Type 1 is chosen whenever viewTypeIds reached 2 during populate, meaning some
            // pending item was added; the check does not look at which item sits at position 0.
            if (viewTypeIds == 2) {
                return 1;
            }
            return resolveViewType(position);
        }
        return resolveViewType(position);
    }

    private int resolveViewType(int position) {
        DashboardItem dashboardItem = getItemAt(position);
        if ((dashboardItem instanceof BillHistoryItemView)) {
            PriceModel payNowPrice = ((BillHistoryItemView) dashboardItem).billHistory.mPayNowPrice;
            // A missing or non-positive pay-now price gives type 2. For example, an mValue of 12.5
            // gives type 3, and 0.0 gives type 2.
            if (payNowPrice != null && payNowPrice.mValue > 0.0d) {
                return 3;
            }
        }
        return 2;
    }
}
