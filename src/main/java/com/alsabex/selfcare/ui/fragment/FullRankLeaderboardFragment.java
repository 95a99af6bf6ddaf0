/*
 * Shows one leaderboard entry in full on its own screen, with the tab bar hidden. newInstance
 * packs the model and a golden-ticket flag into the arguments. onCreateView reads them back and,
 * when the model is present and the activity live, fills the list with a single group item and
 * fits the list height. getTitle depends on the model read in onCreateView, so before that it
 * returns the plain title.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alsabex.api.model.account.LeaderBoardModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.leaderboard.LeaderBoardGroupItem;
import com.alsabex.selfcare.util.ViewUtils;

public class FullRankLeaderboardFragment extends BaseFragment {

    public static final String TAG = "w";
    private FullRankViewHolder viewHolder;
    /**
     * Null when the arguments held no model; the list then stays empty and getTitle omits the
     * position.
     */
    private LeaderBoardModel leaderModel;
    private boolean isFromGoldenTicket;

    public static FullRankLeaderboardFragment newInstance(LeaderBoardModel leaderBoardModel, boolean fromGoldenTicketEntry) {
        FullRankLeaderboardFragment fragment = new FullRankLeaderboardFragment();
        Bundle bundle = new Bundle();
        // These keys must match the getters in onCreateView.
        bundle.putSerializable("leader_model", leaderBoardModel);
        bundle.putBoolean("is_from_golden_ticket_entry", fromGoldenTicketEntry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new FullRankViewHolder(inflater.inflate(R.layout.fragment_fullrank_leaderboard, container, false));

        if (getArguments() != null) {
            leaderModel = (LeaderBoardModel) getArguments().getSerializable("leader_model");
            isFromGoldenTicket = getArguments().getBoolean("is_from_golden_ticket_entry");
        }

        populateLeaderboardDetails(leaderModel, isFromGoldenTicket);

        return viewHolder.rootView;
    }

    private void populateLeaderboardDetails(LeaderBoardModel leaderModel, boolean isFromGoldenTicket) {
        Activity activity = getActivity();
        if (leaderModel != null && activity != null && !activity.isFinishing()) {
            FullRankAdapter adapter = new FullRankAdapter(activity, leaderModel, isFromGoldenTicket);
            viewHolder.listView.setAdapter(adapter);
            // Called after setAdapter, so the adapter is in place when the list height is fitted.
            ViewUtils.fitListViewHeightNoPadding(viewHolder.listView);
        }

    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final String getTitle() {
        String title = getString(R.string.screen_leaderboard);
        if (leaderModel == null) {
            return title;
        }
        // The title combines the plain leaderboard title and the entry's position through a format
        // resource.
        return getString(R.string.leaderboard_title_user_in_ranking, title, leaderModel.position);
    }

    @Override
    public final String getAnalyticsName() {
        return "Leaderboard Full";
    }

    public final class FullRankViewHolder {

        final View rootView;
        final ListView listView;
        final RadioGroup tabs;

        public FullRankViewHolder(View rootView) {
            this.rootView = rootView;
            listView = (ListView) rootView.findViewById(R.id.leaders_list_view);
            tabs = (RadioGroup) rootView.findViewById(R.id.leaderboard_details_cardview_tabs);
            // The tabs from the layout are hidden because this screen shows a single group.
            tabs.setVisibility(View.GONE);
        }
    }

    public final class FullRankAdapter extends DashboardListAdapter {

        public FullRankAdapter(Context context, LeaderBoardModel detailsModel, boolean isGoldenCircle) {
            super(context);
            // isGoldenCircle receives the golden-ticket flag given to newInstance.
            addItem(new LeaderBoardGroupItem(context, detailsModel, isGoldenCircle));
        }
    }

}
