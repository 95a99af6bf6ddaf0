package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.InternalLayerException;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.util.DialogHelper;

/**
 * Base of the app's screens: a support Fragment with one main-thread handler, the app's controller
 * component, the base layout (loading, content and error states) that createContentView wraps a
 * screen's content in, error dialogs, and the hooks the host activities read (tag, title,
 * analytics name, menu, back handling, new arguments).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Retry hook of the base layout: called when the user taps retry on the error state or pulls
     * to refresh.
     */
    public interface BaseFragmentListener {
        void refresh();
    }

    /** The main-thread handler every screen posts its UI work and callbacks on. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** The app's controller component (AmApplication.getControllerService()). */
    protected final ControllerComponent applicationController = AmApplication.getControllerService();

    /** Views of the base layout, set by createContentView. */
    protected DashboardViews mItemHolder;

    /** Set by a screen once its data has been shown, so later errors go to a dialog. */
    protected boolean dataLoaded;

    private Bundle newArguments;
    private BaseFragmentListener baseListener;
    private Snackbar errorBar;

    public final ControllerComponent getApplicationController() {
        return applicationController;
    }

    /** The application context, valid while the fragment is detached too. */
    public final Context getAppContext() {
        return AmApplication.getAppContext();
    }

    public final boolean isDataLoaded() {
        return dataLoaded;
    }

    public final void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    /** True when the fragment has no activity or its activity is finishing. */
    public final boolean isFinishing() {
        final Activity activity = getActivity();
        return activity == null || activity.isFinishing();
    }

    // ---- hooks read by the hosts ----

    /** Tag under which the host adds this fragment. */
    public String getFragmentTag() {
        return getClass().getName();
    }

    /** Toolbar title; null keeps the host's. */
    public String getTitle() {
        return null;
    }

    /** Title shown by hosts that keep a separate screen title (defaults to getTitle). */
    public String getScreenTitle() {
        return getTitle();
    }

    public String getSubtitle() {
        return null;
    }

    /** Screen name used for logging and tracking. */
    public String getScreenName() {
        return getFragmentTag();
    }

    /** Name under which the screen view is tracked; null tracks nothing. */
    public String getAnalyticsName() {
        return null;
    }

    public boolean isTrackingEnabled() {
        return getAnalyticsName() != null;
    }

    /** Menu inflated into the options menu; 0 for none. */
    public int getMenuResId() {
        return 0;
    }

    public boolean shouldShowBackButton() {
        return true;
    }

    /** Back press offered to the screen first; true when it consumed it. */
    public boolean onBackPressed() {
        return false;
    }

    // ---- arguments ----

    /** Arguments handed on by the host to a screen that is already shown. */
    public final void onNewArguments(Bundle args) {
        newArguments = args;
        onArgumentsChanged();
    }

    /** The latest arguments: those handed on by onNewArguments, else the fragment's own. */
    public final Bundle getArgs() {
        if (newArguments != null) return newArguments;
        final Bundle arguments = getArguments();
        return arguments != null ? arguments : new Bundle();
    }

    /** Called after onNewArguments; getArgs returns the new arguments. */
    public void onArgumentsChanged() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final int menuResId = getMenuResId();
        if (menuResId != 0) inflater.inflate(menuResId, menu);
        super.onCreateOptionsMenu(menu, inflater);
        onCreateOptionsMenu(menu);
    }

    /** Called once the screen's menu is inflated: screens look up their menu items here. */
    public void onCreateOptionsMenu(Menu menu) {
    }

    // ---- base layout ----

    /**
     * Inflates the base layout, puts content into its content container and returns the base
     * layout's root. With refreshable, pull to refresh calls listener.refresh(); so does retry on
     * the error state.
     */
    protected final View createContentView(LayoutInflater inflater, View content, ViewGroup container,
                                           boolean refreshable, BaseFragmentListener listener) {
        final View root = inflater.inflate(R.layout.fragment_base_layout, container, false);
        mItemHolder = new DashboardViews(root);
        baseListener = listener;
        mItemHolder.contentContainer.addView(content);
        mItemHolder.refreshLayout.setEnabled(refreshable);
        mItemHolder.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (baseListener != null) baseListener.refresh();
            }
        });
        return root;
    }

    /** Shows the loading state of the base layout. */
    protected final void showLoading() {
        if (mItemHolder != null) mItemHolder.showProgress(false);
    }

    /** Hides loading and error states of the base layout, and marks the data as shown. */
    protected final void showContent() {
        dataLoaded = true;
        if (mItemHolder != null) {
            mItemHolder.refreshLayout.setRefreshing(false);
            mItemHolder.hideAllStates();
        }
    }

    /**
     * A failed load: before any data was shown, the base layout shows the error state with retry;
     * after that, an error dialog.
     */
    protected void showError(InternalOperationResult result) {
        if (mItemHolder != null) mItemHolder.refreshLayout.setRefreshing(false);
        if (!dataLoaded && mItemHolder != null) {
            mItemHolder.showError(new DashboardViews.RetryListener() {
                @Override
                public void onRetry() {
                    showLoading();
                    if (baseListener != null) baseListener.refresh();
                }
            }, false, result);
        } else if (result != null) {
            showError(result.status, result.exception);
        }
    }

    /**
     * A refresh failed while data is on screen: the refresh stops and a bar over the list says the
     * data could not be updated (no connection for HTTP code 0); the data stays.
     */
    public final void showHttpError(SwipeRefreshLayout refreshLayout, int httpCode) {
        if (refreshLayout == null || isFinishing()) return;
        refreshLayout.setRefreshing(false);
        if (errorBar != null) errorBar.dismiss();
        errorBar = Snackbar.make(refreshLayout, httpCode == 0 ? R.string.dialog_error_message_no_connection
                : R.string.data_loading_error_message_title, Snackbar.LENGTH_INDEFINITE);
        errorBar.show();
    }

    /**
     * New data is shown: the refresh stops and the error bar of an earlier failed refresh goes,
     * at once when not animated.
     */
    public final void onDataShown(SwipeRefreshLayout refreshLayout, boolean animated) {
        if (refreshLayout != null) refreshLayout.setRefreshing(false);
        if (errorBar != null) {
            if (!animated) errorBar.getView().setVisibility(View.GONE);
            errorBar.dismiss();
            errorBar = null;
        }
    }

    /**
     * Before a new load: the error bar of an earlier failed refresh goes, so it does not stay over
     * the data the load brings.
     */
    protected final void resetState() {
        if (errorBar != null) {
            errorBar.dismiss();
            errorBar = null;
        }
    }

    /**
     * Shows the error dialog for a failed request: the server's texts when the exception has them,
     * else the local texts for the status code. Nothing is shown once the screen is gone.
     */
    public final void showError(int status, InternalLayerException exception) {
        if (isFinishing() || !isAdded()) return;
        if (exception != null) {
            DialogHelper.createExceptionDialog(getActivity(), exception).show();
        } else {
            DialogHelper.createErrorDialogForCode(getActivity(), status).show();
        }
    }
}
