/*
 * Shows the user's notifications in a list, fed by a ReloadingDataLoader that is started in
 * onActivityCreated and stopped in onDestroyView. Loaded data arrives in onLoaded, which swaps the
 * adapter's data source on the handler and then toggles the empty state and the refresh spinner. A
 * tap on an item opens a full-image dialog or a deeplink, and an action tap opens the boost
 * purchase dialog; each of these sends an analytics event. An account listener is registered in
 * onStart and removed in onStop. The basket view is paused in onStart and unpaused only in
 * onDestroyView.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.database.common.data.DataSource;
import com.alsabex.database.common.loader.LoaderHelper;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.LayerAccess;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.loader.ReloadingDataLoader;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.ui.adapter.list.NotificationListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator;
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator2;
import com.alsabex.selfcare.ui.dialog.boost.BoostPurchaseDialog;
import com.alsabex.selfcare.ui.dialog.FullImageDialog;
import com.alsabex.selfcare.ui.widget.EmptyStateView;
import com.alsabex.selfcare.util.ActivityUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Notification List fragment.
 *
 * Displays a list of the user's notifications.
 */

public class NotificationFragment extends BaseFragment  implements
        SwipeRefreshLayout.OnRefreshListener,
        LoaderHelper.LoaderListener,
        NotificationListAdapter.EmptyMarker,
        NotificationListAdapter.NotificationActionListener,
        FullImageDialog.LinkListener {

    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = "aa";

    private DashboardViews layout;
    private NotificationListAdapter adapter;
    private ReloadingDataLoader loader;
    private MenuFragment.MenuCallbacks hostListener;
    private DeeplinkNavigator.NavigationHost deeplinkListener;
    /**
     * Headlines already reported by onItemViewed; entries are only ever added, so each headline is
     * reported at most once for the life of this fragment instance.
     */
    private HashSet<String> seenIds = new HashSet<>();

    /**
     * The arguments choose the analytics source in onViewCreated: a null bundle tracks "Default",
     * otherwise NAVIGATION_SOURCE and title are read.
     */
    public static NotificationFragment newInstance(Bundle args) {
        NotificationFragment instance = new NotificationFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only set when the host implements NavigationHost; otherwise it stays null and is passed
        // as null to DeeplinkNavigator2.open.
        if (context instanceof DeeplinkNavigator.NavigationHost) {
            deeplinkListener = (DeeplinkNavigator.NavigationHost) context;
        }
    }

    /**
     * The fragment passes itself as the LoaderListener, so results come back through onLoaded and
     * onReset; onDestroyView calls onPreStop then stop, the reverse of the start then onPreLoad
     * order used here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        loader = new ReloadingDataLoader(activity, activity.getSupportLoaderManager(), this, handler);
        loader.start();
        loader.onPreLoad();
    }

    /**
     * The heading depends on the account type stored in CredentialsPreferences.
     */
    @Override
    public final String getTitle() {
        if (CredentialsPreferences.getInstance().isNonCircles()) {
            return "Non Circles - Notifications";
        } else {
            return "Notifications";
        }
    }

    /**
     * The adapter receives this fragment as both EmptyMarker and NotificationActionListener, so
     * item taps, action taps and item views come back to onItemClick, onActionClick and
     * onItemViewed; the empty-state view added to emptyLayout is shown or hidden later by
     * layout.showEmpty in onLoaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_base_layout, container, false);
        layout = new DashboardViews(fragmentView);
        layout.refreshLayout.setOnRefreshListener(this);

        layout.markListReady();
        layout.addHeaderFooter(inflater);
        FragmentActivity activity = getActivity();
        EmptyStateView emptyStateView = new EmptyStateView(activity, 0, R.string.empty_notification_message);
        emptyStateView.setPrimaryTextSize(16);
        layout.emptyLayout.addView(emptyStateView);

        activity.getTheme();
        adapter = new NotificationListAdapter(activity, this, this);
        layout.listView.setAdapter(adapter);

        return layout.root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();

        Activity notificationListActivity = getActivity();
        // The view event is tracked only when the activity exists, is not finishing and the
        // fragment is added.
        boolean canEvent = notificationListActivity != null && !notificationListActivity.isFinishing() && isAdded();
        if (canEvent) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                AmApplication.getInstance().
                        getControllerService().
                        getControllers().
                        getAnalytics().
                        trackEvent("notificationListViewed",
                                "Notification", "Default", "", 0);
            } else {
                // The origin defaults to empty, and an empty or unrecognised origin sends no
                // event; for example, an origin of "Other" tracks nothing.
                String origin = bundle.getString("NAVIGATION_SOURCE", "");
                if (!TextUtils.isEmpty(origin)) {

                    if ("Notification Dialog".equals(origin)) {
                        String title = bundle.getString("title", "");
                        AmApplication.getInstance().
                                getControllerService().
                                getControllers().
                                getAnalytics().
                                trackEvent("notificationListViewed",
                                        "Notification", "Notification Dialog", title, 0);

                    } else if ("Deeplink".equals(origin)) {
                        AmApplication.getInstance()
                                .getControllerService()
                                .getControllers()
                                .getAnalytics()
                                .trackEvent("notificationListViewed",
                                        "Notification", "Deeplink", "", 0);
                    }
                }
            }
        }
    }

    /** Shows the progress state until the loader delivers the first list. */
    private void setupViews() {
        layout.showProgress(false);
    }

    /**
     * hostListener is set only when the host implements MenuCallbacks and otherwise stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MenuFragment.MenuCallbacks) {
            hostListener = (MenuFragment.MenuCallbacks)activity;
        }
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public final void onRefresh() {
        // The spinner is turned off either by loaderCallback.showData or when onLoaded posts
        // new data for loader 20.
        layout.refreshLayout.setRefreshing(true);
        AmApplication.getInstance().
                getControllerService().
                getControllers().
                getAccountController().
                trackLoginSource((String) null);
    }

    @Override
    public final String getScreenTitle() {
        if (CredentialsPreferences.getInstance().isNonCircles()) {
            return AmApplication.getInstance().getString(R.string.ncl_screen_notification_details);
        } else {
            return AmApplication.getInstance().getString(R.string.screen_notification_details);
        }
    }

    /**
     * The listener is registered in onStart and removed in onStop, so showData is delivered only
     * while the fragment is started.
     */
    private ScreenView loaderCallback = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, List<ContactRecord> data) {
            if (result.success) {
                onDataShown(layout.refreshLayout, true);
            } else {
                // When a failure carries no exception, 0 is passed to showHttpError as the error
                // code.
                int errorCode = result.exception != null ? result.exception.httpCode : 0;
                showHttpError(layout.refreshLayout, errorCode);
                showError(result.status, result.exception);
            }
            // The spinner is stopped after both success and failure.
            layout.refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The handler is passed along with the listener so that account callbacks are delivered
        // through it.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(loaderCallback, handler);
        // Unpausing happens in onDestroyView rather than onStop, so the basket view stays paused
        // between onStop and the destruction of the view.
        AmApplication.getInstance().
                getControllerService().
                getControllers().
                getBasketView().
                setPaused(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(loaderCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AmApplication.getInstance().
                getControllerService().
                getControllers().
                getBasketView().
                setPaused(false);
        // The loader is still null if the view is destroyed before onActivityCreated has run.
        if (loader != null) {
            loader.onPreStop();
            loader.stop();
        }
        final LayerAccess layerAccess = AmApplication.getInstance().
                getControllerService().
                getControllers();
        // After the basket is cleared, a subscription list refresh is scheduled 100 ms later, and
        // only when that list has items; the runnable holds layerAccess and does not touch this
        // fragment's destroyed views.
        layerAccess.getBasketView().clearAll();
        if (layerAccess.getSubscriptionListView().getCount() > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layerAccess.getSubscriptionListView().refresh();
                }
            }, 100);
        }
    }

    @Override
    public final void onLoaded(int id, final DataSource dataSource) {
        // Only loader id 20 feeds the list, and every other id is ignored.
        if(id == 20) {
            // The update waits 400 ms while the adapter has no rows, as on the first delivery, and
            // runs at once (0 ms) when rows are already shown.
            int delay = adapter.isEmpty() ? 400 : 0;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The data source is read when the runnable runs, not when onLoaded is
                    // called.
                    adapter.dataSource = dataSource;
                    adapter.notifyDataSetChanged();

                    // The empty state is evaluated after the data swap, so it reflects the newly
                    // delivered source.
                    final boolean hasEmpty = adapter.isEmpty();
                    layout.showEmpty(hasEmpty);
                    layout.refreshLayout.setRefreshing(false);
                }
            }, delay);
        }
    }

    @Override
    public final void onReset(int id) {
        // Dropping the data source keeps the adapter from reading from a source the loader has
        // reset.
        if(id == 20) {
            adapter.dataSource = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActionClick(NotificationEntity notificationData) {
        FragmentActivity activity = getActivity();

        // The dialog opens only for a live activity, but the analytics calls below run either way.
        if (activity != null && !activity.isFinishing()) {
            new BoostPurchaseDialog.BoostDialogLauncher().show(activity);
        }
        // productId becomes "" when the entity or its notification is null.
        String productId = (notificationData != null && notificationData.notification != null ? notificationData.notification.reference : "");
        AmApplication.getInstance().
                getControllerService().
                getControllers().
                getAnalytics().
                trackEvent("notificationItemTapped",
                        "Notification", "Boost", productId, 0);

        AmApplication.getInstance().
                getControllerService().
                getControllers().
                getAnalytics().
                onWarning(getString(R.string.boost_dialog_title));
    }

    @Override
    public final void onItemViewed(NotificationEntity notificationData) {
        // This requires notificationData and its notification to be non-null, and the headline is
        // the deduplication key.
        if(!seenIds.contains(notificationData.notification.headline)){
            seenIds.add(notificationData.notification.headline);
            AmApplication.getInstance().
                    getControllerService().
                    getControllers().
                    getAnalytics().
                    onError(notificationData.notification.reference);
        }

    }

    /**
     * A non-empty imageUrl takes precedence and opens the full-image dialog; reference opens a
     * deeplink only when there is no image, and when both are empty nothing opens. Both of these
     * actions require an active activity and fragment.
     */
    public final void showNotificationAction(String imageUrl, String headLine, String reference) {
        if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this)) {

            if (!TextUtils.isEmpty(imageUrl)) {
                FullImageDialog dialog = new FullImageDialog(this);
                dialog.showImage(getActivity(), imageUrl, reference, headLine);
                AmApplication.getInstance().
                        getControllerService().
                        getControllers().
                        getAnalytics().
                        trackEvent("notificationItemTapped",
                                "Notification", "Image Dialog", headLine, 0);

            } else if (!TextUtils.isEmpty(reference)) {
                DeeplinkNavigator2.open(getContext(), deeplinkListener, reference);
                AmApplication.getInstance()
                        .getControllerService()
                        .getControllers()
                        .getAnalytics()
                        .trackEvent("notificationItemTapped",
                                "Notification", "Deeplink", reference, 0);
            }
        }
        // The headline warning is sent whenever the headline is non-empty, even if the activity
        // check above failed.
        if (!TextUtils.isEmpty(headLine)) {
            AmApplication.getInstance().
                    getControllerService().
                    getControllers().
                    getAnalytics().
                    onWarning(headLine);
        }

    }

    @Override
    public final void onItemClick(NotificationEntity notificationData) {
        // Passes imageUrl, reference and footer, in that order, as the imageUrl, headLine and
        // reference parameters.
        showNotificationAction(notificationData.notification.imageUrl,
                notificationData.notification.reference,
                notificationData.notification.footer);
    }

    @Override
    public final void onLinkClick(String reference, String reportScreenTitle ) {
        if (ActivityUtils.isActivityAndFragmentActive(getActivity(), this)) {
            DeeplinkNavigator2.open(getContext(), deeplinkListener, reference);
            AmApplication.getInstance()
                    .getControllerService()
                    .getControllers()
                    .getAnalytics()
                    .trackEvent("notificationItemTapAction",
                            "Notification", "Image Dialog Deeplink", reference, 0);

            AmApplication.getInstance().
                    getControllerService().
                    getControllers().
                    getAnalytics().
                    showDialog(reportScreenTitle);
        }
    }
}
