/*
 * Applies new leaderboard data to LeaderboardFragment after its posted delay, and does nothing
 * when the activity is gone or finishing or the data is null. An existing presenter only has its
 * headers updated. Otherwise a new LeaderBoardSectionAdapter is built with the fragment's callback
 * and the fragment as tab listener and is given the list view; the list then gets an empty
 * LeaderboardAdapter.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;

import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.data.model.LeaderBoardScreenData;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.ui.leaderboard.LeaderBoardSectionAdapter;

final class LeaderboardRunnable implements Runnable {

    final LeaderBoardScreenData data;
    final LeaderboardFragment fragment;

    LeaderboardRunnable(LeaderboardFragment fragment, LeaderBoardScreenData data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public final void run() {
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing() && data != null) {
            // onCreateView clears presenter, so a recreated view takes the else branch and builds
            // its list again.
            if (fragment.presenter != null) {
                fragment.presenter.updateHeaders(data);
            } else {
                // First time the leaderboard is shown
                UserGuide userGuide = new UserGuide(activity);
                // Runs once per install: the first view records that the screen was shown and
                // lets the menu and the dashboard redraw (no dashboard reload).
                if (!userGuide.isLeaderboardScreenShown()) {
                    userGuide.putBoolean(UserGuide.leaderboardScreenShown, true);
                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener().handleRefresh(false);
                }

                fragment.presenter = new LeaderBoardSectionAdapter(activity, data, fragment.callback,fragment);
                // The list view is handed to the presenter before the adapter is set.
                fragment.presenter.setListView(fragment.views.listView);
                fragment.views.listView.setAdapter(fragment.new LeaderboardAdapter(activity));
            }
        }

    }

}
