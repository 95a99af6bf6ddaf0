/*
 * Builds the side navigation menu as a list whose rows appear and disappear with feature settings
 * and account state, and forwards row taps to the host activity. onCreateView prepares
 * SystemSettings and UserGuide, builds the inner MenuAdapter, registers three listeners with the
 * controller services, and schedules an account refresh 1.5 seconds later. Each listener callback
 * calls MenuAdapter.notifyDataSetChanged, sometimes after storing a visibility flag in
 * SystemSettings first. That method inserts or removes optional rows at fixed positions before the
 * base adapter redraws, and getItemAt recomputes badge text each time a row is fetched. The
 * listeners are removed in onDestroy, and the support listener is held only between onStart and
 * onStop.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alsabex.api.model.account.AppType;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.OtherUsageModel;
import com.alsabex.api.model.account.UsageAppModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.core.controller.internal.presenter.SubscriptionListView;
import com.alsabex.selfcare.core.support.SupportCallbacks;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.settings.SystemSettings;
import com.alsabex.selfcare.network.model.BillsPageEntry;
import com.alsabex.selfcare.network.model.BonusPage;
import com.alsabex.selfcare.network.model.CustomizePage;
import com.alsabex.selfcare.ui.StringResultListener;
import com.alsabex.selfcare.ui.adapter.menu.EmptyMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.MenuEnum;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;
import com.alsabex.selfcare.ui.adapter.menu.SettingsMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.UserMenuItem;
import com.alsabex.selfcare.util.GeneralUtils;

import java.util.List;

/**
 * Main Left-Menu Fragment
 */
public class MenuFragment extends BaseFragment implements SupportCallbacks.ContextProvider, MenuItem2.ItemClickListener {

    private static final String TAG = "y";

    /**
     * Assigned in onCreateView and null before that, which is why every callback checks it before
     * refreshing.
     */
    public MenuAdapter menuAdapter;
    private ViewHolder viewHolder;
    private MenuCallbacks listener;
    /**
     * Holds the show/hide switches the adapter reads. It must be assigned before MenuAdapter is
     * constructed, because the constructor reads it.
     */
    private SystemSettings featureFlags;
    /**
     * Badge flags for the settings, customize and timeline rows, written and read inside
     * getItemAt.
     */
    private UserGuide planState;
    /**
     * Supplies the notification row's counter through getCount, read again each time that row is
     * fetched.
     */
    private SubscriptionListView accountSession;

    /** SupportCallbacks.ContextProvider is served by Fragment.getContext (the host activity). */
    public Context getActivityContext() {
        return getActivity();
    }

    @Override
    public String getTitle() {
        return "Side Menu";
    }


    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // MenuCallbacks, so every hosting activity has to implement it.
        listener = (MenuCallbacks)activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new ViewHolder(inflater.inflate(R.layout.fragment_menu,  container, false));

        featureFlags = new SystemSettings(AmApplication.getInstance());
        planState = new UserGuide(AmApplication.getInstance());

        accountSession = AmApplication.getControllerService().getControllers().getSubscriptionListView();

        // When isCirclesZero is true, both the customize and bills rows are switched off. These
        // flags are written here so the adapter constructor below already sees them.
        final boolean isCirclesZero = CredentialsPreferences.getInstance().isCirclesZero();
        featureFlags.setCustomizeShown(!isCirclesZero);
        featureFlags.setBillsShown(!isCirclesZero);

        // Built only after featureFlags, planState and accountSession are assigned, since the
        // constructor and getItemAt depend on them.
        menuAdapter = new MenuAdapter(getActivity(), this);

        // First visibility pass. Rows the constructor already added stay where they are, and the
        // early-upgrade row, which the constructor never adds, is appended here if the user
        // qualifies.
        menuAdapter.notifyDataSetChanged();
        viewHolder.listView.setAdapter(menuAdapter);

        // Each add below has a matching remove in onDestroy, not onDestroyView. A null controller
        // service skips both the adds and the removes.
        final ControllerComponent serverApi = AmApplication.getControllerService();
        if (serverApi != null) {
            serverApi.getInternalSender().getCacheService().addSettingsListener(usageListener);
            serverApi.getInternalSender().getSessionService().addAccountListener(dashboardListener, new Handler());
            serverApi.getInternalSender().getAuthService().addAddonListener(menuListener);
        }

        // Reload the account details after a short delay
        handler.postDelayed(new Runnable() {
            // The account controller is looked up when the task runs, 1500 ms after the view is
            // created. Tracking, refresh, save and device-detail requests are then issued in that
            // order.
            public void run() {
                AccountView accountView = AmApplication.getControllerService().getControllers().getAccountController();
                accountView.trackLoginSource(null);
                accountView.refreshAccount();
                accountView.onSave();
                accountView.requestDeviceDetails();
            }
        }, 1500);

        return viewHolder.rootView;
    }

    @Override
    public void onItemClick(int itemId, Bundle inData) {
        // Taps are routed to the host by menu id alone. The Bundle is not passed on, and the
        // action bar update flag is always true.
        if (listener != null) {
            listener.navigateTo(itemId, true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the visibility pass on return, so settings changed while the fragment was away
        // are reflected.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop clears it again.
        SupportManager.getInstance().setListener(this);

        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in onCreateView, so their callbacks stop reaching this
        // fragment.
        ControllerComponent serverApi = AmApplication.getControllerService();
        if (serverApi != null) {
            serverApi.getInternalSender().getCacheService().removeSettingsListener(usageListener);
            serverApi.getInternalSender().getSessionService().removeAccountListener(dashboardListener);
            serverApi.getInternalSender().getAuthService().removeAddonListener(menuListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SupportManager.getInstance().clearListener(this);
    }

    @Override
    public boolean onItemCheck(int itemId, boolean isChecked) {
        // Returns false for every id, so no menu row is treated as checkable.
        return false;
    }

    /**
     * Implemented by the host activity and obtained by the cast in onAttach. Row taps call
     * navigateTo.
     */
    public interface MenuCallbacks extends StringResultListener {
        BaseFragment navigateTo(int menuId, boolean updateActionBar, Bundle params);
        BaseFragment navigateTo(int menuId, boolean updateActionBar);
        void closeMenu();
    }

    final class ViewHolder {
        final View rootView;
        final ListView listView;
        ViewHolder(View rootView) {
            this.rootView = rootView;
            listView = (ListView)rootView.findViewById(R.id.home_container);
        }
    }

    /**
     * Keeps references to each optional row so the row can be found, removed and re-inserted by
     * identity. The constructor adds the fixed rows plus the optional rows whose flags are on.
     * Later calls to notifyDataSetChanged reconcile the list with current conditions.
     */
    public final class MenuAdapter extends com.alsabex.selfcare.ui.adapter.menu.MenuAdapter {
        private SettingsMenuItem timelineItem;
        private SettingsMenuItem promoItem;
        private SettingsMenuItem settingsItem;
        private SettingsMenuItem customizePlanItem;
        private SettingsMenuItem circlesTalkItem;
        public SettingsMenuItem devicesItem;
        public MenuItem2 earlyUpgradeItem;
        private SettingsMenuItem notificationItem;

        /**
         * Starting order is the user header, a spacer, dashboard (1001) and notifications (2002).
         * Customize, discover and timeline follow when enabled, then support (1005). Circles Talk
         * and devices follow when enabled, promo when BonusPage is present, and settings (1007)
         * comes last.
         */
        public MenuAdapter(Context context, MenuItem2.ItemClickListener itemCallback) {
            super(context, itemCallback);

            addItem(new UserMenuItem());
            addItem(new EmptyMenuItem());
            addItem(new SettingsMenuItem(1001, R.drawable.ic_menu_dashboard, R.string.screen_dash_board, false));

            notificationItem = new SettingsMenuItem(2002, R.drawable.ic_menu_notifications, R.string.menu_notification, false);
            addItem(notificationItem);

            // Created even when hidden, so getItemAt's identity checks and later insertion always
            // have an instance to work with.
            customizePlanItem = getCustomizePlanItem();
            if (FeatureRegistry.isFeaturePresent(CustomizePage.class) && featureFlags.isCustomizeShown()) {
                addItem(customizePlanItem);
            }
            if (featureFlags.isDiscoverShown()) {
                addItem(getDiscoverItem());
            }

            timelineItem = getTimelineItem();
            if (FeatureRegistry.isFeaturePresent(BillsPageEntry.class) && featureFlags.isBillsShown()) {
                addItem(timelineItem);
            }

            addItem(new SettingsMenuItem(1005, R.drawable.ic_menu_support, R.string.screen_customer_support, false));

            if (featureFlags.isCirclesTalkShown()) {
                addItem(getCirclesTalkItem());
            }
            if (featureFlags.isDevicePlanShown()) {
                addItem(getDevicesItem());
            }

            // Like customize, promo is created regardless of whether BonusPage exists, so
            // getItemAt can compare against a non-null reference.
            promoItem = new SettingsMenuItem(2007, R.drawable.ic_menu_promo_code, R.string.menu_promo_code, false);
            if (FeatureRegistry.isFeaturePresent(BonusPage.class)) {
                addItem(promoItem);
            }

            settingsItem = new SettingsMenuItem(1007, R.drawable.ic_menu_settings_white, R.string.menu_settings, false);
            addItem(settingsItem);
        }

        /**
         * Lazily creates one instance and returns it on every later call. containsItem and
         * removeItem therefore always see the same object.
         */
        private SettingsMenuItem getCustomizePlanItem() {
            if (customizePlanItem == null) {
                customizePlanItem = new SettingsMenuItem(1003, R.drawable.ic_menu_customize, R.string.screen_customize_plan, false);
            }
            return customizePlanItem;
        }

        private SettingsMenuItem getTimelineItem() {
            if (timelineItem == null) {
                timelineItem = new SettingsMenuItem(1004, R.drawable.ic_menu_timeline, R.string.screen_uses_timeline, false);
            }
            return timelineItem;
        }

        private SettingsMenuItem getDevicesItem() {
            if (devicesItem == null) {
                devicesItem = new SettingsMenuItem(1009, R.drawable.ic_menu_devices, R.string.menu_devices, false);
            }
            return devicesItem;
        }

        private SettingsMenuItem getCirclesTalkItem() {
            if (circlesTalkItem == null) {
                circlesTalkItem = new SettingsMenuItem(1006, R.drawable.ic_menu_circlestalk, R.string.screen_circles_talk, false);
            }
            return circlesTalkItem;
        }

        private SettingsMenuItem discoverItem;

        private SettingsMenuItem getDiscoverItem() {
            if (discoverItem == null) {
                // Id 10008 is forwarded like other rows, but this row installs its own click
                // handler so it can also log an analytics event.
                discoverItem = new SettingsMenuItem(10008, R.drawable.ic_menu_discover, R.string.screen_discover, false){
                    @Override
                    public View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
                        view = super.bindView(view, inflater, parent);
                        view.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // The analytics event is tracked only when a listener is present,
                                // right after the click is forwarded.
                                if (listener != null) {
                                    listener.onItemClick(id, null);

                                    AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("discoverLeftMenuTapped",
                                            "Discover", "Discover Left Menu Tapped",
                                            "", 0);
                                }
                            }
                        });
                        return view;
                    }
                };
            }
            return discoverItem;
        }

        @Override
        public void notifyDataSetChanged() {
            discoverItem = getDiscoverItem();
            if (featureFlags.isDiscoverShown()) {
                if (!containsItem(discoverItem)) {
                    insertItem(discoverItem, 4);
                }
            } else {
                if (containsItem(discoverItem)) {
                    removeItem(discoverItem);
                }
            }

            customizePlanItem = getCustomizePlanItem();
            if (FeatureRegistry.isFeaturePresent(CustomizePage.class) && featureFlags.isCustomizeShown()) {
                if (!containsItem(customizePlanItem)) {
                    insertItem(customizePlanItem, 5);
                }
            } else {
                if (containsItem(customizePlanItem)) {
                    removeItem(customizePlanItem);
                }
            }

            timelineItem = getTimelineItem();
            if (FeatureRegistry.isFeaturePresent(BillsPageEntry.class) && featureFlags.isBillsShown()) {
                if (!containsItem(timelineItem)) {
                    insertItem(timelineItem, 6);
                }
            } else {
                if (containsItem(timelineItem)) {
                    removeItem(timelineItem);
                }
            }

            circlesTalkItem = getCirclesTalkItem();
            if (featureFlags.isCirclesTalkShown()) {
                if (!containsItem(circlesTalkItem)) {
                    insertItem(circlesTalkItem, 7);
                }
            } else {
                if (containsItem(circlesTalkItem)) {
                    removeItem(circlesTalkItem);
                }
            }

            devicesItem = getDevicesItem();
            if (featureFlags.isDevicePlanShown()) {
                if (!containsItem(devicesItem)) {
                    insertItem(devicesItem, 8);
                }
            } else {
                if (containsItem(devicesItem)) {
                    removeItem(devicesItem);
                }
            }

            // Built on first use only. It inflates its own layout when no recycled view is given,
            // and logs a separate analytics event on tap.
            if (earlyUpgradeItem == null) {
                earlyUpgradeItem = new MenuItem2(1010) {
                    @Override
                    public MenuEnum getType() {
                        return MenuEnum.EARLY_UPGRADE_ITEM;
                    }

                    @Override
                    public View bindView(View view, LayoutInflater inflater, ViewGroup parent) {
                        if (view == null) {
                            view = inflater.inflate(MenuEnum.EARLY_UPGRADE_ITEM.layoutId, parent, false);
                        }
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onItemClick(id, null);
                                    AmApplication.getControllerService().getControllers().getAnalytics().trackEvent("circlesSwitchEarlyUpgradeLeftMenuTapped",
                                            "Circles Switch", "Early Upgrade Left Menu Tapped",
                                            "", 0);
                                }
                            }
                        });
                        return view;
                    }
                };
            }

            earlyUpgradeItem = earlyUpgradeItem;
            // Shown only when both the is_circles_switch_user preference (default false) and the
            // upgrade banner flag are true. It is inserted at getCount(), which places it after
            // every existing row.
            if (UserPreferences.getInstance().getBoolean("is_circles_switch_user", false) &&
                    UserPreferences.getInstance().isUpgradeBannerAvailable()) {
                if (!containsItem(earlyUpgradeItem)) {
                    insertItem(earlyUpgradeItem, getCount());
                }
            } else {
                if (containsItem(earlyUpgradeItem)) {
                    removeItem(earlyUpgradeItem);
                }
            }

            // The base redraw runs last, so the list reflects the insertions and removals above.
            super.notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            // Routed through getItemAt so generic adapter lookups also receive freshly computed
            // badge values.
            return getItemAt(position);
        }

        @Override
        public MenuItem2 getItemAt(int position) {
            // Badge data is recomputed on every fetch, choosing the branch by comparing the row
            // with the kept references by identity.
            MenuItem2 item = super.getItemAt(position);
            if (item instanceof SettingsMenuItem) {
                SettingsMenuItem menuItem = (SettingsMenuItem)item;
                if (menuItem == notificationItem) {
                    notificationItem.counterText = "";
                    notificationItem.counterValue = accountSession.getCount();
                } else if (menuItem == promoItem) {
                    promoItem.counterText = "";
                    // Example: 2 unread bonus entries plus 0 unread referral entries gives 2 > 0,
                    // so the badge shows; 0 and 0 hide it.
                    int unreadCount = NotificationPreferences.getInstance().getBonusHistoryUnreadCount();
                    int referralUnread = NotificationPreferences.getInstance().getBonusHistoryReferralsUnreadCount();
                    promoItem.showBadge = unreadCount + referralUnread > 0;
                } else if (menuItem == settingsItem) {
                    // Copies the is_plan_upgraded preference (default false) into planState and
                    // then reads it back, so the "new" label follows that preference.
                    planState.setRoamingAddonBadgeShow(UserPreferences.getInstance().getBoolean("is_plan_upgraded", false));
                    String label = planState.isRoamingAddonBadgeShow() ? getString(R.string.new_text) : "";
                    settingsItem.counterValue = 0;
                    settingsItem.counterText = label;
                } else if (menuItem == customizePlanItem) {
                    planState.setCustomizeUpgradeBadgeShow(UserPreferences.getInstance().getBoolean("is_plan_upgraded", false));
                    String label = planState.isCustomizeUpgradeBadgeShow() ? getString(R.string.new_text) : "";
                    customizePlanItem.counterValue = 0;
                    customizePlanItem.counterText = label;
                } else if (menuItem == timelineItem) {
                    // Unlike the settings and customize branches, this flag is only read here,
                    // never set.
                    String label = planState.isBillPageRevampBadgeShow() ? getString(R.string.new_text) : "";
                    timelineItem.counterValue = 0;
                    timelineItem.counterText = label;
                } else if (menuItem == discoverItem) {
                    // The discover row always carries the beta label and a zero counter.
                    String betaLabel = getString(R.string.beta);
                    discoverItem.counterValue = 0;
                    discoverItem.counterText = betaLabel;
                } else {
                    // Any other settings row, such as dashboard or support, gets a zero counter.
                    // The settings and promo text is also blanked in this branch.
                    settingsItem.counterText = "";
                    promoItem.counterText = "";
                    menuItem.counterValue = 0;
                }
            }
            return item;
        }
    }

    /**
     * Turns dashboard, data-screen and device results into stored visibility flags, then reruns
     * the adapter's visibility pass.
     */
    private ScreenView dashboardListener = new ScreenView.ScreenViewAdapter() {

        @Override
        public void showData(InternalOperationResult result, final DashboardDataModel model) {
            // Failed results are ignored. Circles Talk is shown when any app usage entry has type
            // gentwo; the flag is stored and the menu refreshed 1500 ms later.
            if (result.success) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OtherUsageModel other = model.mUsageModel;
                        // Without a usage model, the stored flag is left unchanged but the menu is
                        // still refreshed.
                        if (other != null) {
                            List<UsageAppModel> list = other.mAppsUsage;
                            UsageAppModel item = null;
                            for (UsageAppModel usage : list) {
                                if (usage.mAppType == AppType.gentwo) {
                                    item = usage;
                                    // The first gentwo entry is enough to decide, so the scan
                                    // stops there.
                                    break;
                                }
                            }
                            boolean isShow = item != null;
                            new SystemSettings(AmApplication.getInstance()).putBoolean(SystemSettings.showCirclesTalkKey, isShow);
                        }
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1500);
            }
        }

        @Override
        public void showData(InternalOperationResult result, final DataScreenPageModel model) {
            if (result.success) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (model != null) {
                            // Discover is shown only when the data screen list is non-empty. A
                            // null model leaves the stored flag unchanged.
                            boolean isShow = !GeneralUtils.isListEmpty(model.mDataScreenModelList);
                            new SystemSettings(AmApplication.getInstance()).putBoolean(SystemSettings.showDiscoverKey, isShow);
                        }
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                }, 1500);

            }
        }

        @Override
        public void showData(InternalOperationResult result, String msisdn, boolean complete, boolean hasRoaming,
                             boolean isLowData) {
            // Only a complete load triggers a refresh, and it runs immediately whatever
            // result.success is.
            if (complete) {
                if (menuAdapter != null) {
                    menuAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void showNotice(InternalOperationResult result, final List<DeviceModel> mnpList) {
            if (result.success) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The devices row is shown when the device list is non-empty; this
                        // callback waits only 400 ms.
                        boolean isShow = !GeneralUtils.isListEmpty(mnpList);
                        new SystemSettings(AmApplication.getInstance()).putBoolean(SystemSettings.showDevicePlanKey, isShow);

                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                }, 400);
            }
        }

        @Override
        public void hideDialog(InternalOperationResult result) {
            // Unlike the other callbacks, this one tolerates a null result, and its refresh is
            // posted with no delay.
            if (result != null && result.success) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    /**
     * A cache-service reset refreshes the menu after 50 ms.
     */
    private ItemCallback usageListener = new ItemCallback.ItemCallbackAdapter() {

        @Override
        public void reset() {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (menuAdapter != null) {
                        menuAdapter.notifyDataSetChanged();
                    }
                }
            }, 50);
        }
    };

    /**
     * Every add-on callback refreshes the menu directly, without posting to the handler.
     */
    private BoostCardListener menuListener = new BoostCardListener.BoostCardListenerAdapter() {
        @Override
        public void handleReset(boolean autoRenew) {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void handleReset() {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void handleRefresh(boolean uponRelaunch) {
            if (menuAdapter != null) {
                menuAdapter.notifyDataSetChanged();
            }
        }
    };
}
