/*
 * Shows the account's devices as a list of plan items, with pull-to-refresh, an empty state and
 * retry on error. Loading starts in onStart, after an account listener is registered with the
 * fragment's handler; onStop removes it. loadDetails resets state, shows progress and fires the
 * device details request. The reply arrives in dataListener.showNotice. On success it posts
 * DeviceDetailsRunnable to build the adapter; on failure it shows an error whose form depends on
 * whether data is already on screen.
 */
package com.alsabex.selfcare.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.ui.dashboard2.BaseDashboardFragment;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.deviceplan.DevicePlanItem;
import com.alsabex.selfcare.ui.widget.EmptyStateView;

import java.util.List;

public class DeviceDetailsFragment extends BaseDashboardFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "r";
    /**
     * Package-visible so DeviceDetailsRunnable can replace it; it stays null until the first
     * successful load is bound.
     */
    DeviceDetailsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        views = new DashboardViews(inflater.inflate(R.layout.fragment_base_layout, container, false));
        views.refreshLayout.setOnRefreshListener(this);
        views.addHeaderFooter(inflater);
        // This view is shown through showEmpty when the returned device list is empty.
        EmptyStateView emptyView = new EmptyStateView(getActivity(), R.drawable.ic_device_plan_empty, R.string.device_plan_empty_message);
        views.emptyLayout.addView(emptyView);
        views.markListReady();
        return views.root;
    }

    @Override
    public final void onRefresh() {
        loadDetails(true);
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final String getTitle() {
        return AmApplication.getInstance().getString(R.string.screen_device_details);
    }

    @Override
    public final String getAnalyticsName() {
        return "Device";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered before loadDetails, so the reply to the request issued there reaches
        // dataListener.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(dataListener, handler);
        loadDetails(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(dataListener);
    }

    private void loadDetails(boolean reqInvoked) {
        resetState();
        // dataLoaded tells showProgress whether content is already on screen.
        views.showProgress(dataLoaded);
        // The spinner shows only when the user pulled to refresh; onStart and retry pass false.
        setRefreshing(reqInvoked);
        // Start time for delayTimer.getRemainingDelay, which the success path uses to hold back
        // the first display.
        delayTimer.startTime = System.currentTimeMillis();
        AmApplication.getInstance().getControllerService().getControllers().getAccountController().requestDeviceDetails();
    }

    private void setRefreshing(boolean reqInvoked) {
        views.refreshLayout.setRefreshing(reqInvoked);
    }

    private DashboardViews.RetryListener refreshListener = new DashboardViews.RetryListener() {
        @Override
        public void onRetry() {
            loadDetails(false);
        }
    };

    private ScreenView dataListener = new ScreenView.ScreenViewAdapter() {

        @Override
        public void showNotice(InternalOperationResult result, final List<DeviceModel> deviceDetailsDataModel) {
            if (result.success) {
                long delay = delayTimer.getRemainingDelay();
                // Once data has been shown, refreshes display at once; only the first load waits
                // out the remaining delay.
                delay = (dataLoaded ? 0 : delay);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.logDebug(TAG, "onDeviceDetailsDataReceived deviceDetailsDataModel " + deviceDetailsDataModel);
                        DeviceDetailsFragment.super.onDataShown(views.refreshLayout, true);
                        // dataLoaded is set inside the posted runnable, so a failure that arrives
                        // before it runs still treats the screen as empty.
                        dataLoaded = true;
                        views.hideAllStates();
                        setRefreshing(false);
                        // The adapter is rebuilt in a second post, 200 ms after the states are
                        // hidden.
                        handler.postDelayed(new DeviceDetailsRunnable(DeviceDetailsFragment.this, deviceDetailsDataModel), 200L);
                    }
                }, delay);
            } else {
                // When an adapter exists, its emptiness overrides dataLoaded; e.g. an adapter with
                // zero items makes hasData false, so the full error state is shown.
                boolean hasData = dataLoaded;
                if (adapter != null) {
                    hasData = !adapter.isEmpty();
                }
                dataLoaded = hasData;
                views.showError(refreshListener, hasData, result);
                setRefreshing(false);
                if (hasData) {
                    // With data visible, the error goes to the messages instead; missing exception
                    // details fall back to HTTP code 0 and error code -1.
                    DeviceDetailsFragment.super.showHttpError(views.refreshLayout, result.exception != null ? result.exception.httpCode : 0);
                    DeviceDetailsFragment.super.showError(result.exception != null ? result.exception.errorCode : -1, result.exception);
                }
            }
        }
    };

    public final class DeviceDetailsAdapter extends DashboardListAdapter {

        protected DeviceDetailsAdapter(Context context, List<DeviceModel> deviceDetailsDataModel) {
            super(context);
            // Adds one DevicePlanItem per model, in list order; the list must not be null.
            for (DeviceModel model : deviceDetailsDataModel) {
                addItem(new DevicePlanItem(context, model));
            }
        }
    }
}
