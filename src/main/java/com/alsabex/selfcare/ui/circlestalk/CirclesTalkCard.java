/*
 * Wraps the boost add-on card in a titled card that holds a ListView. The top-up list from
 * CirclesTalkDataModel is sorted with BoostAddonOrderComparator both at construction and on each
 * bindData with a new model. refresh then sets the title and a fresh adapter holding one
 * BoostAddonCard, and resizes the list to fit. Whether top-up is enabled comes from the model's
 * mAppUsageModel.isRequired and is read each time an adapter is built.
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
import com.alsabex.selfcare.ui.dashboard2.BoostAddonOrderComparator;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class CirclesTalkCard extends DashboardItem {
    private TalkCardHolder holder;
    private final Context context;
    CommonActionDialog.ActionListener listener;
    CirclesTalkDataModel talkModel;
    private List<BoostAddonModel> topupList;

    public CirclesTalkCard(Context context, CirclesTalkDataModel talkDataModel, CommonActionDialog.ActionListener actionListener) {
        this.context = context;
        this.listener = actionListener;
        this.talkModel = talkDataModel;
        this.topupList = talkDataModel.mTopupList;
        // Collections.sort reorders the model's own mTopupList in place, so any other holder of
        // that list also sees the sorted order.
        Collections.sort(this.topupList, new BoostAddonOrderComparator());
    }

    @Override
    public void bindData(BaseDataModel baseDataModel) {
        // Models of any other type are ignored and the card keeps its current data.
        if (baseDataModel instanceof CirclesTalkDataModel) {
            this.talkModel = (CirclesTalkDataModel) baseDataModel;
            this.topupList = this.talkModel.mTopupList;
            Collections.sort(this.topupList, new BoostAddonOrderComparator());
            refresh();
        }
    }

    @Override
    public View getView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View talkView = view;
        if (talkView == null) {
            talkView = layoutInflater.inflate(R.layout.cardshape_list_layout, viewGroup, false);
            this.holder = new TalkCardHolder(talkView);
            talkView.setTag(this.holder);
        } else {
            Object tag = talkView.getTag();
            if (tag == null || !(tag instanceof TalkCardHolder)) {
                this.holder = new TalkCardHolder(talkView);
                talkView.setTag(this.holder);
            } else {
                this.holder = (TalkCardHolder) tag;
            }
        }
        // Runs on every getView, so a recycled view always shows this card's current list and
        // title.
        refresh();
        return talkView;
    }

    @Override
    public int getType() {
        return R.layout.cardshape_list_layout;
    }

    private String getTitle() {
        return this.context.getString(R.string.circlestalk_topup_title);
    }

    /**
     * Builds a new adapter on each call instead of updating the old one.
     * fitListViewHeightNoPadding runs after setAdapter, so it works from the new adapter's items.
     */
    private void refresh() {
        this.holder.title.setText(getTitle());
        BoostAddonAdapter addonAdapter = new BoostAddonAdapter(this.context, this.topupList);
        this.holder.list.setAdapter(addonAdapter);
        ViewUtils.fitListViewHeightNoPadding(this.holder.list);
    }

    /**
     * Always holds exactly one item. It reads talkModel and listener from the enclosing card when
     * it is built, so each refresh picks up the latest top-up flag.
     */
    public final class BoostAddonAdapter extends DashboardListAdapter {
        public BoostAddonAdapter(Context context, List<BoostAddonModel> boostAddonList) {
            super(context);
            boolean topupEnabled = talkModel.mAppUsageModel.isRequired;
            addItem(new BoostAddonCard(context, boostAddonList, topupEnabled, listener));
        }
    }

    /**
     * Looks up the card's list and title once per inflated view and keeps them for reuse.
     */
    final class TalkCardHolder {
        final ListView list;
        final View root;
        final TextView title;

        public TalkCardHolder(View view) {
            this.root = view;
            this.list = (ListView) view.findViewById(R.id.home_container);
            this.title = (TextView) view.findViewById(R.id.title);
        }
    }
}
