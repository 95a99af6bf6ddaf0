/*
 * Shows a card listing a bill's call or SMS usage records under a title that states their count.
 * The records come from a BillUsageRecordDataModel at construction and again on each bindData.
 * getView inflates or reuses the card layout and stores its holder. bindContent then builds a
 * fresh UsageRecordAdapter over the records, sizes the ListView to its rows and sets the title.
 * The addon type given at construction picks the title string and is also passed to each
 * UsageRecordItem.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.UsageDetail;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.BillUsageRecordDataModel;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.timeline.UsageRecordItem;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.List;

public final class BillUsageRecordCard extends DashboardItem {

    /**
     * Caches the card's title and record list views, stored as the view tag so a reused view skips
     * the lookups.
     */
    final class BillUsageViewHolder {
        final TextView titleView;
        final ListView recordList;
        final View root;

        public BillUsageViewHolder(View v) {
            root = v;
            recordList = (ListView) v.findViewById(R.id.home_container);
            titleView = (TextView) v.findViewById(R.id.title);
        }
    }
    /**
     * Inner rather than static so each row can read the card's current addonType; a null or empty
     * record list leaves the adapter with no items.
     */
    final class UsageRecordAdapter extends DashboardListAdapter {

        public UsageRecordAdapter(Context context, List<UsageDetail> recordList) {
            super(context);
            if (GeneralUtils.isListEmpty(recordList)) {
                return;
            }
            for (UsageDetail r : recordList) {
                addItem(new UsageRecordItem(context, r, addonType));
            }
        }
    }

    private BillUsageViewHolder viewHolder;
    private BillUsageRecordDataModel dataModel;
    private List<UsageDetail> records;
    private Context context;
    AddonType addonType;

    public BillUsageRecordCard(Context context, BillUsageRecordDataModel model, AddonType addonType) {
        this.context = context;
        dataModel = model;
        records = model.mUsageRecordHistoryList;
        this.addonType = addonType;
    }

    /**
     * Builds the title from the record count: for calls with 3 records it formats
     * bill_usage_call_records with "3". SMS uses its own string, any other addon type yields an
     * empty title, and null records count as 0.
     */
    private String buildCountText() {
        String plusText = "";
        int size = 0;
        if (records != null) {
            size = records.size();
        }
        if (addonType == AddonType.calls) {
            plusText = context.getString(R.string.bill_usage_call_records,
                    Integer.valueOf(size).toString());
        } else if (addonType == AddonType.sms) {
            plusText = context.getString(R.string.bill_usage_sms_records,
                    Integer.valueOf(size).toString());
        }
        return plusText;
    }

    @Override
    public void bindData(BaseDataModel model) {
        // Replaces the records and rebinds, using the holder left by the latest getView call.
        dataModel = (BillUsageRecordDataModel)model;
        records = dataModel.mUsageRecordHistoryList;
        bindContent();
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cardshape_list_layout, parent, false);
            viewHolder = new BillUsageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BillUsageViewHolder) convertView.getTag();
        }
        bindContent();
        return convertView;
    }

    private void bindContent() {
        viewHolder.recordList.setDividerHeight(2);
        viewHolder.recordList.setAdapter(new UsageRecordAdapter(context, records));
        // Runs after the adapter is set so the height is measured from the new rows.
        ViewUtils.fitListViewHeightNoPadding(viewHolder.recordList);
        viewHolder.titleView.setText(buildCountText());
    }

    @Override
    public int getType() {
        return R.layout.cardshape_list_layout;
    }

}
