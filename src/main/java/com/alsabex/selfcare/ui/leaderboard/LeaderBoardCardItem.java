/*
 * Shows a card with a two-tab leaderboard, top referrers and golden circle, whose list is rebuilt
 * from the current LeaderBoardScreenData on each tab change and each bind. LeaderBoardListAdapter
 * sorts the models and turns each one into a LeaderBoardGroupItem, and the card reports the active
 * tab to an OnTabChangeListener. The card inflates at most one view; new data passed to bindData
 * is applied at once if that view exists, otherwise on the next getView.
 */
package com.alsabex.selfcare.ui.leaderboard;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alsabex.api.model.account.LeaderBoardModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.data.model.BaseDataModel;
import com.alsabex.selfcare.data.model.LeaderBoardScreenData;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.fragment.LeaderboardFragment;
import com.alsabex.selfcare.ui.widget.HomeListView;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Collections;
import java.util.List;

public final class LeaderBoardCardItem extends DashboardItem {
    Context context;
    LeaderboardFragment.LeaderboardCallback listener;
    OnTabChangeListener tabListener;
    private LeaderBoardScreenData screenData;
    CardViewHolder viewHolder;

    public interface OnTabChangeListener {
        /**
         * Receives the checked RadioButton id, which RadioGroup gives as -1 when neither tab is
         * checked during a bind.
         */
        void onTabChanged(int tabId);
    }

    public final class LeaderBoardListAdapter extends DashboardListAdapter {
        /**
         * Collections.sort reorders the caller's list in place by LeaderBoardModel's natural
         * order; an empty list gives an adapter with no items, and goldenCircle is passed to every
         * row.
         */
        public LeaderBoardListAdapter(Context context, List<LeaderBoardModel> list, LeaderboardFragment.LeaderboardCallback leaderboardCallback, boolean goldenCircle) {
            super(context);
            if (!GeneralUtils.isListEmpty(list)) {
                Collections.sort(list);
                for (LeaderBoardModel model : list) {
                    addItem(new LeaderBoardGroupItem(context, model, leaderboardCallback, goldenCircle));
                }
            }
        }
    }

    public LeaderBoardCardItem(Context context, LeaderBoardScreenData leaderBoardScreenData, LeaderboardFragment.LeaderboardCallback leaderboardCallback, OnTabChangeListener onTabChangeListener) {
        this.context = context;
        screenData = leaderBoardScreenData;
        listener = leaderboardCallback;
        tabListener = onTabChangeListener;
    }

    @Override
    public final void bindData(BaseDataModel baseDataModel) {
        // Models of other types are ignored; without a view yet, the data is only stored and bound
        // by the next getView.
        if (baseDataModel instanceof LeaderBoardScreenData) {
            screenData = (LeaderBoardScreenData) baseDataModel;
            if (viewHolder != null) {
                bindData(screenData);
            }
        }
    }

    @Override
    public final View getView(View view, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (view == null) {
            // A card that already built its view is not inflated again for a null convertView; its
            // existing root is returned instead.
            if (viewHolder == null) {
                view = layoutInflater.inflate(R.layout.leaderboard_details_cardview, viewGroup, false);
                viewHolder = new CardViewHolder(view);
                view.setTag(viewHolder);
                bindData(screenData);
            }
        } else {
            viewHolder = (CardViewHolder) view.getTag();
            bindData(screenData);
        }
        return viewHolder.root;
    }

    /**
     * The tab listener below captures data, so later tab switches show the lists from this bind
     * until the next one.
     */
    private void bindData(LeaderBoardScreenData data) {
        LeaderBoardListAdapter adapter;
        // If neither tab is checked, the list keeps its previous adapter and only the height fit
        // and the tab report run.
        if (viewHolder.tabGroup.getCheckedRadioButtonId() == R.id.leaderboard_details_cardview_tabs_top_referrers) {
            adapter = new LeaderBoardListAdapter(context, data.leaderBoardList, listener, false);
            viewHolder.list.setAdapter(adapter);
        } else if (viewHolder.tabGroup.getCheckedRadioButtonId() == R.id.leaderboard_details_cardview_tabs_golden_circle) {
            adapter = new LeaderBoardListAdapter(context, data.goldenCircleLeaderBoardList, listener, true);
            viewHolder.list.setAdapter(adapter);
        }
        ViewUtils.fitListViewHeightNoPadding(viewHolder.list);
        // Reported on every bind, not only on user taps, so the listener also learns the tab after
        // a data refresh.
        tabListener.onTabChanged(viewHolder.tabGroup.getCheckedRadioButtonId());
        // Replaces any listener set by an earlier bind; the checked tab gets white text and the
        // other tab blue.
        viewHolder.tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.leaderboard_details_cardview_tabs_golden_circle:
                        viewHolder.goldenCircleButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                        viewHolder.topReferrersButton.setTextColor(ContextCompat.getColor(context, R.color.blue));
                        viewHolder.list.setAdapter(new LeaderBoardListAdapter(context, data.goldenCircleLeaderBoardList, listener, true));
                        tabListener.onTabChanged(R.id.leaderboard_details_cardview_tabs_golden_circle);
                        // Runs after the adapter swap, in the same order as in the initial bind.
                        ViewUtils.fitListViewHeightNoPadding(viewHolder.list);
                        break;
                    case R.id.leaderboard_details_cardview_tabs_top_referrers:
                        viewHolder.goldenCircleButton.setTextColor(ContextCompat.getColor(context, R.color.blue));
                        viewHolder.topReferrersButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                        viewHolder.list.setAdapter(new LeaderBoardListAdapter(context, data.leaderBoardList, listener, false));
                        tabListener.onTabChanged(R.id.leaderboard_details_cardview_tabs_top_referrers);
                        ViewUtils.fitListViewHeightNoPadding(viewHolder.list);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public final int getType() {
        return R.layout.leaderboard_details_cardview;
    }

    /**
     * Looks up the list, the tab group and both tab buttons once per inflated card.
     */
    final class CardViewHolder {
        final View root;
        final HomeListView list;
        final RadioGroup tabGroup;
        final RadioButton topReferrersButton;
        final RadioButton goldenCircleButton;

        public CardViewHolder(View view) {
            root = view;
            list = view.findViewById(R.id.leaders_list_view);
            tabGroup = view.findViewById(R.id.leaderboard_details_cardview_tabs);
            topReferrersButton = view.findViewById(R.id.leaderboard_details_cardview_tabs_top_referrers);
            goldenCircleButton = view.findViewById(R.id.leaderboard_details_cardview_tabs_golden_circle);
        }
    }
}
