/*
 * Shows a dashboard card with the most recent bills and an optional "show all" footer. getView and
 * bindData both end in refresh, which sets the title and builds a new BillHistoryAdapter from the
 * current BillSummary's history, limited to maxVisible rows. refresh then swaps the footer and
 * resizes the list to fit its rows. Tapping the footer hands the full history to
 * DashBoardActivity. refresh reads the holder that getView stores, so getView must run before
 * bindData can refresh.
 */
package com.alsabex.selfcare.ui.timeline.actions;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alsabex.api.model.account.BillSummary;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.TimelineDataModel;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView;
import com.alsabex.selfcare.ui.timeline.BillHistoryItemView.BillHistoryListener;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.ArrayList;

public class BillHistoryCard extends DashboardItem {
    private static final String TAG = "b";
    /**
     * Set by getView. refresh dereferences it, so it must exist before bindData triggers a
     * refresh.
     */
    public ViewHolder holder;
    protected final Context context;
    protected BillSummary billHistoryContainer;
    protected BillHistoryListener listener;
    protected TimelineDataModel timelineData;
    private BillHistoryAdapter adapter;
    private View footerView;
    /**
     * Used both as the adapter's maxItems and as the threshold for showing the footer.
     */
    private int maxVisible = 3;

    protected final class ViewHolder {
        public final View extraInfoImage;
        public final ListView listView;
        public final View headerLayout;
        public final TextView titleView;
        public final View rootView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            this.listView = (ListView) this.rootView.findViewById(R.id.home_container);
            this.titleView = (TextView) this.rootView.findViewById(R.id.title);
            this.extraInfoImage = this.rootView.findViewById(R.id.extra_info_image);
            this.headerLayout = this.rootView.findViewById(R.id.header_layout);
        }
    }

    public BillHistoryCard(Context context, TimelineDataModel timelineDataModel, BillHistoryListener billHistoryListener) {
        this.context = context;
        this.timelineData = timelineDataModel;
        // Read eagerly, so the constructor needs a non-null TimelineDataModel.
        this.billHistoryContainer = this.timelineData.mBillHistoryContainer;
        this.listener = billHistoryListener;
    }

    @Override
    public final void bindData(BaseDataModel data) {
        // Other model types are ignored and leave the card as it is.
        if (data instanceof TimelineDataModel) {
            this.timelineData = (TimelineDataModel) data;
            this.billHistoryContainer = this.timelineData.mBillHistoryContainer;
            refresh();
        }
    }

    @Override
    public final View getView(View convertView, LayoutInflater inflater, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cardshape_list_layout, parent, false);
            this.holder = new ViewHolder(convertView);
            convertView.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) convertView.getTag();
        }
        refresh();
        return convertView;
    }

    @Override
    public final int getType() {
        return R.layout.cardshape_list_layout;
    }

    private String getTitle() {
        return this.context.getString(R.string.timeline_bill_history_title);
    }

    private void refresh() {
        this.holder.titleView.setText(getTitle());
        // A fresh adapter on each refresh rebuilds every row from the current history list.
        this.adapter = new BillHistoryAdapter(this.context, this.billHistoryContainer.history, this.listener, this.maxVisible);
        this.holder.listView.setAdapter(this.adapter);
        this.holder.listView.setDividerHeight(2);
        // The footer is swapped before the height is fitted, so the fit runs on the list with its
        // footer already attached.
        updateFooter();
        ViewUtils.fitListViewHeightNoPadding(this.holder.listView);
    }

    // Adds a "show all" footer when there are more bills than fit in the card
    private void updateFooter() {
        // Removes the previous footer first, so repeated refreshes do not stack footers;
        // footerView always holds the one added last.
        if (this.footerView != null) {
            this.holder.listView.removeFooterView(this.footerView);
        }
        // Compares the raw history size, before the adapter drops any pending head, against
        // maxVisible. For example, 4 bills with a maxVisible of 3 shows the footer, and 3 bills
        // does not.
        if (this.billHistoryContainer.history.size() > this.maxVisible) {
            this.footerView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer_view, null, false);
            TextView textView = (TextView) this.footerView.findViewById(R.id.text_label);
            ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
            // -1 is MATCH_PARENT, so the label spans the full width and the centre gravity centres
            // the text across the card.
            layoutParams.width = -1;
            textView.setLayoutParams(layoutParams);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(this.context.getResources().getColor(R.color.blue));
            textView.setText(this.context.getString(R.string.timeline_bill_history_show_all));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The tap does nothing unless the context is a DashBoardActivity. The list is
                    // copied into an ArrayList because Bundle.putSerializable needs a Serializable
                    // value.
                    if (BillHistoryCard.this.context instanceof DashBoardActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bill_history_list", new ArrayList(BillHistoryCard.this.billHistoryContainer.history));
                        ((DashBoardActivity) BillHistoryCard.this.context).navigateTo(2027, false, bundle);
                    }
                }
            });
            this.footerView.setBackgroundResource(R.color.gray_light);
            this.holder.listView.addFooterView(this.footerView);
            this.holder.listView.setFooterDividersEnabled(false);
        }
    }

    /**
     * Passes the flag to the row's setActionEnabled and ignores a null row.
     */
    public static void setLoading(boolean expanded, BillHistoryItemView billHistoryItemView) {
        if (billHistoryItemView != null) {
            billHistoryItemView.setActionEnabled(expanded);
        }
    }
}
