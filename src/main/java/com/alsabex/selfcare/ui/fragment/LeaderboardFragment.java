/*
 * Shows the leaderboard with two tabs, top referrers and golden circle, along with
 * pull-to-refresh, retry on error and an info menu. onStart registers dataListener and starts a
 * load through the account controller. A successful showData stores the screen data, enables the
 * menu when the referral list has entries and posts LeaderboardRunnable. That runnable builds the
 * section presenter on first show and only updates its headers after that. The other two listener
 * callbacks reload on success, and the host activity must implement LeaderboardCallback, which is
 * handed to the presenter.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.LeaderBoardModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.LeaderBoardScreenData;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.leaderboard.LeaderBoardSectionAdapter;
import com.alsabex.selfcare.ui.leaderboard.LeaderBoardCardItem.OnTabChangeListener;
import com.alsabex.selfcare.ui.widget.LeaderboardEmptyView;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.GeneralUtils;

public class LeaderboardFragment extends BaseDashboardFragment implements SwipeRefreshLayout.OnRefreshListener, OnTabChangeListener {

    public static final String TAG = "v";
    /**
     * Set in onAttach; LeaderboardRunnable passes it to LeaderBoardSectionAdapter.
     */
    LeaderboardCallback callback;
    /**
     * Package-visible so LeaderboardRunnable can create it once and reuse it; while it is null,
     * the next data builds a new one.
     */
    LeaderBoardSectionAdapter presenter;
    /**
     * Latest successful data, read by onTabChanged; it is null until the first success arrives.
     */
    private LeaderBoardScreenData leaderBoardData;
    /**
     * Count of referral entries from the last non-empty list; it stays -1 otherwise.
     */
    private int rankCount = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        // A new view (e.g. Back from a later page) gets its list built again.
        presenter = null;
        views.refreshLayout.setOnRefreshListener(this);
        views.addHeaderFooter(inflater);
        views.markListReady();
        // LeaderboardEmptyView receives the empty container as an argument as well as being added
        // to it.
        LeaderboardEmptyView emptyView = new LeaderboardEmptyView(getActivity(), views.emptyLayout);
        views.emptyLayout.addView(emptyView);
        return views.root;
    }

    @Override
    public final void onRefresh() {
        loadProfile(true);
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.screen_leaderboard);
    }

    @Override
    public final String getAnalyticsName() {
        return "Leaderboard";
    }

    @Override
    public final int getMenuResId() {
        return R.menu.menu_leaderboard;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The info icon opens the help center only while both activity and fragment are active;
        // other items, and the icon otherwise, go to the superclass.
        if (item.getItemId() == R.id.menu_leaderboard_info_icon && ActivityUtils.isActivityAndFragmentActive(getActivity(), this)) {
            SupportManager.getInstance().openHelpCenter(getContext(), "", "206510968");
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before loadProfile, so the reply to its request reaches dataListener; onStop
        // removes it.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(dataListener, handler);
        loadProfile(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(dataListener);
    }

    private void loadProfile(boolean reqInvoked) {
        // dataLoaded tells showProgress whether content is already on screen; the refresh spinner
        // below shows only for a user pull.
        views.showProgress(dataLoaded);
        resetState();
        setRefreshing(reqInvoked);
        // Start time for delayTimer.getRemainingDelay, which the success path uses.
        delayTimer.startTime = System.currentTimeMillis();
        // The load is started through the account controller's onStart, and its leaderboard result
        // is handled in dataListener.showData.
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws at attach time if the host cannot receive leader selections, so callback is set
        // once attach completes.
        if (!(activity instanceof LeaderboardCallback)) {
            throw new ClassCastException(activity.toString() + " must implement " + LeaderboardCallback.class.getSimpleName());
        }
        callback = (LeaderboardCallback) activity;
    }

    private void setRefreshing(boolean reqInvoked) {
        views.refreshLayout.setRefreshing(reqInvoked);
    }

    private DashboardViews.RetryListener refreshListener = new DashboardViews.RetryListener() {
        @Override
        public void onRetry() {
            loadProfile(false);
        }
    };

    private ScreenView dataListener = new ScreenView.ScreenViewAdapter() {

        @Override
        public void showData(InternalOperationResult result, final LeaderBoardScreenData leaderBoardData) {
            if (result.success) {
                // Stored before the null check below, so a null payload also replaces earlier
                // data.
                LeaderboardFragment.this.leaderBoardData = leaderBoardData;
                // The menu (info icon) is shown only once the referral list has entries.
                if (leaderBoardData != null && !GeneralUtils.isListEmpty(leaderBoardData.leaderBoardList)) {
                    rankCount = leaderBoardData.leaderBoardList.size();
                    setHasOptionsMenu(true);
                }
                // Unlike DeviceDetailsFragment, dataLoaded is set right away, and the remaining
                // delay applies even to later refreshes.
                dataLoaded = true;
                long delay = delayTimer.getRemainingDelay();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.logDebug(TAG, "onProfileDataReceived profileDataModel " + leaderBoardData);
                        LeaderboardFragment.super.onDataShown(views.refreshLayout, true);

                        setRefreshing(false);
                        views.hideAllStates();
                        // Presenter work runs in a second post, 200 ms after the states are
                        // hidden.
                        handler.postDelayed(new LeaderboardRunnable(LeaderboardFragment.this, leaderBoardData), 200L);
                    }
                }, delay);
            } else {
                // dataLoaded decides between a full-screen error and the message form below; a
                // missing exception falls back to HTTP code 0, and result.status is passed as the
                // error code.
                views.showError(refreshListener, dataLoaded, result);
                setRefreshing(false);
                if (dataLoaded) {
                    LeaderboardFragment.super.showHttpError(views.refreshLayout, result.exception != null ? result.exception.httpCode : 0);
                    LeaderboardFragment.super.showError(result.status, result.exception);
                }
            }
        }

        // Any successful progress or card update triggers a fresh load without the pull spinner,
        // so the leaderboard reflects the change.
        @Override
        public void showProgress(InternalOperationResult result) {
            if (result.success) {
                loadProfile(false);
            }
        }

        @Override
        public void showData(InternalOperationResult result, String scratchCardId, boolean isConfirmed, boolean success, boolean isUpdate) {

            if (result.success) {
                loadProfile(false);
            }
        }
    };

    @Override
    public final void onTabChanged(int rowId) {
        if (rowId == R.id.leaderboard_details_cardview_tabs_top_referrers) {
            // The empty state follows the list of the tab just chosen, so leaderBoardData must
            // have been set by a successful load first; an analytics event named for the tab is
            // then sent through showToast.
            views.showEmpty(leaderBoardData.leaderBoardList.isEmpty());
            AmApplication.getInstance().getControllerService().getControllers().getAnalytics().showToast(
                    "Leaderboard Referral Viewed");
        } else if (rowId == R.id.leaderboard_details_cardview_tabs_golden_circle) {
            views.showEmpty(leaderBoardData.goldenCircleLeaderBoardList.isEmpty());
            AmApplication.getInstance().getControllerService().getControllers().getAnalytics().showToast(
                    "Leaderboard Golden Circle Viewed");
        }
    }

    /**
     * Holds no items of its own; LeaderboardRunnable attaches it to the list after the presenter
     * has been given the list view.
     */
    public final class LeaderboardAdapter extends DashboardListAdapter {
        protected LeaderboardAdapter(Context context) {
            super(context);
        }
    }

    /**
     * The host activity must implement this, and onAttach enforces it.
     */
    public interface LeaderboardCallback {
        public void onLeaderSelected(LeaderBoardModel leaderBoardModel, boolean isGoldenCircle);
    }
}
