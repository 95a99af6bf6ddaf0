package com.alsabex.selfcare.ui.widget;

import android.content.Context;
import android.view.ViewGroup;

import com.alsabex.discover.R;

/**
 * The empty state of the leaderboard: a message that no one is ranked yet, sized to fill the
 * empty layout it is placed in.
 */
public final class LeaderboardEmptyView extends EmptyStateView {

    public LeaderboardEmptyView(Context context, ViewGroup parent) {
        super(context, 0, R.string.leaderboard_empty_message);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
