/*
 * Builds the settings screen as a list of sections. SettingsAdapter holds one SettingCategoryItem
 * per section, and each wraps an inner MenuAdapter whose items carry numeric ids. Taps reach
 * onItemClick and toggles reach onItemCheck, which either act locally or hand the id to the host
 * activity's MenuCallbacks. onCreateView creates the preference stores before the adapter, because
 * the menus read them while being built, then registers three listeners that onDestroy removes.
 * Listener callbacks arrive on handler, update shared fields such as unlimitedData, addonMenu and
 * circlesSwitchSection, and schedule delayed list refreshes.
 */
package com.alsabex.selfcare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PortInState;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.FeatureRegistry;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.core.controller.internal.listeners.impl.ListenerHubImpl;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.core.controller.internal.presenter.DialogView;
import com.alsabex.selfcare.data.db.dao.NotificationDao;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.data.model.PortInStatusModel;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;
import com.alsabex.selfcare.data.prefs.DebugSettings;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.data.settings.ServerSettings;
import com.alsabex.selfcare.data.settings.SystemSettings;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.geofence.PersistentServiceController;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.network.model.AutoBoostEntry;
import com.alsabex.selfcare.network.model.BillingAddressEntry;
import com.alsabex.selfcare.network.model.Boost;
import com.alsabex.selfcare.network.model.CreditCardDetail;
import com.alsabex.selfcare.network.model.PortNumberEntry;
import com.alsabex.selfcare.network.model.ResetDefaultEntry;
import com.alsabex.selfcare.network.model.ShareEntry;
import com.alsabex.selfcare.ui.activity.DashBoardActivity;
import com.alsabex.selfcare.ui.adapter.menu.MenuAdapter;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2;
import com.alsabex.selfcare.ui.adapter.menu.MenuItem2.ItemClickListener;
import com.alsabex.selfcare.ui.adapter.menu.SettingsMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.SettingsValueMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.SocialMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.SwitchMenuItem;
import com.alsabex.selfcare.ui.adapter.menu.flag.MenuFlagAdapter;
import com.alsabex.selfcare.ui.customization.CustomizedPlanObserver;
import com.alsabex.selfcare.ui.customization.CustomizeAddonItem.ControllerCallback;
import com.alsabex.selfcare.ui.dashboard2.DashboardItem;
import com.alsabex.selfcare.ui.dashboard2.DashboardListAdapter;
import com.alsabex.selfcare.ui.dashboard2.DashboardViews;
import com.alsabex.selfcare.ui.dialog.action.CommonActionDialog;
import com.alsabex.selfcare.ui.settings.SettingAddonItem;
import com.alsabex.selfcare.ui.settings.SettingAddonMenuItem;
import com.alsabex.selfcare.ui.settings.SettingCategoryItem;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;
import com.alsabex.selfcare.ui.tooltip.TooltipRequest;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.DialogHelper;
import com.alsabex.selfcare.util.DisplayFormatter;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ViewUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * One instance serves as both the item listener and the dialog action listener passed into
 * SettingsAdapter, so every menu on the screen reports back here.
 */
public class SettingsFragment extends ShareFragment implements ItemClickListener, CommonActionDialog.ActionListener {

    // whether the current plan has unlimited data
    private boolean unlimitedData = false;

    /**
     * Decides at construction which sections appear and in what order. The switch section comes
     * first, and only when the user flag is set and no switch is in progress. Roaming and boost
     * appear only for accounts that are not CirclesZero, and share only when its feature is
     * registered. Profile, privacy, about and an untitled footer are always added. Only the switch
     * section changes afterwards, when the port-in listener adds, rebinds or removes it.
     */
    public final class SettingsAdapter extends DashboardListAdapter {

        private final SettingCategoryItem profileSection;

        public SettingsAdapter(Context context, ItemClickListener listener,
                CommonActionDialog.ActionListener dialogListener, ControllerCallback customizationListener) {
            super(context);

            // The flag alone is not enough: a user whose port-in status is IN_PROGRESS or
            // WAITING_RETRY gets no switch section here, though the port-in listener may change
            // that later.
            boolean isCirclesSwitch = UserPreferences.getInstance().getBoolean(
                    "is_circles_switch_user", false)
                    && !isCirclesSwitchInProgress();
            if (isCirclesSwitch) {
                circlesSwitchMenu = new CirclesSwitchMenu(context, listener);
                // Storing the section in the fragment field marks it as added, so the port-in
                // listener rebinds it instead of inserting a second copy.
                circlesSwitchSection = new SettingCategoryItem(context, R.string.settings_category_circles_switch,
                        circlesSwitchMenu);
                addItem(circlesSwitchSection);
            }

            //roaming/idd section
            roamingSection = new SettingCategoryItem(context, R.string.settings_category_roaming_idd,
                    new RoamingMenu(context, listener, dialogListener, customizationListener));

            // hide Roaming/IDD sections for CirclesZero customers
            boolean isCirclesZero = CredentialsPreferences.getInstance().isCirclesZero();
            if (!isCirclesZero) {
                addItem(roamingSection);
            }

            //profile section
            profileSection = new SettingCategoryItem(context, R.string.setting_category_profile,
                    new ProfileMenu(context, listener));
            addItem(profileSection);

            //boost section
            if (!isCirclesZero) {
                // Boost is hidden for the same CirclesZero accounts as roaming, so
                // findPositionById returns -1 for the boost title for them.
                addItem(new SettingCategoryItem(context, R.string.settings_category_boost,
                        new BoostMenu(context, listener)));
            }
            //share section
            FeatureRegistry registry = FeatureRegistry.INSTANCE;
            if (FeatureRegistry.isFeaturePresent(ShareEntry.class)) {
                // Share is controlled only by the feature registry, independently of the
                // CirclesZero check.
                addItem(new SettingCategoryItem(context, R.string.setting_category_share, new ShareMenu(context,
                        listener)));
            }
            //privacy section
            addItem(new SettingCategoryItem(context, R.string.setting_category_privacy, new PrivacyMenu(context,
                    listener)));

            //about section
            addItem(new SettingCategoryItem(context, R.string.setting_category_other, new AboutMenu(context, listener)));

            //footer section
            addItem(new SettingCategoryItem(context, 0, new AccountMenu(context, listener)));

        }

        /**
         * Performs a linear scan comparing each section's title resource id, and returns -1 when
         * no section has that title. Each item is cast to SettingCategoryItem, so only such items
         * may be placed in this adapter.
         */
        public final int findPositionById(int id) {
            for (int i = 0; i < getCount(); i++) {
                final SettingCategoryItem item = (SettingCategoryItem) getItemAt(i);
                if (item.titleResId == id) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Despite its name this method inserts at the top rather than testing membership. The
         * port-in listener relies on this to put the switch section first, and it avoids a double
         * insert by checking circlesSwitchSection for null.
         */
        public final void containsItem(final DashboardItem item) {
            insertItemAtTop(item);
        }

        /**
         * A null section is ignored. The list is not notified here; the port-in listener posts
         * refreshAdapter afterwards.
         */
        public final void removeSection(final DashboardItem item) {
            if (item != null) {
                items.remove(item);
            }
        }

    }

    /**
     * Created in onCreateView. The scroll runnables and dialogListener read it, so they assume the
     * view exists.
     */
    private DashboardViews viewHolder;

    /**
     * Set in onAttach only when the activity implements ControllerCallback, otherwise null. It is
     * passed down to the roaming addon item, so it must be set before onCreateView builds the
     * adapter.
     */
    private ControllerCallback customizationListener;

    SettingsAdapter adapter;

    /**
     * Receives every item id that onItemClick does not handle itself.
     */
    private MenuFragment.MenuCallbacks listener;

    @Override
    public final String getTitle() {
        // A localized title read from resources, whereas getScreenName returns a fixed string.
        return AmApplication.getInstance().getString(R.string.menu_settings);
    }

    @Override
    public final String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_layout, container, false);
        viewHolder = new DashboardViews(root);

        initShareProviders();

        // disable pull to refresh
        viewHolder.refreshLayout.setEnabled(false);

        // Get user preferences controller
        store = new UserPreferences(AmApplication.getInstance());
        // Both stores must exist before the adapter is built, because PrivacyMenu and BoostMenu
        // read store and preferences from their constructors.
        preferences = new ServerSettings(AmApplication.getInstance());

        // This fragment is passed twice, once as item listener and once as dialog action listener.
        adapter = new SettingsAdapter(getActivity(), this, this, customizationListener);
        adapter.notifyDataSetChanged();

        viewHolder.listView.setAdapter(adapter);

        // Paired with registerListeners(false) in onDestroy; every callback is delivered on
        // handler.
        registerListeners(true);

        final UserGuide userGuide = new UserGuide(AmApplication.getAppContext());
        // At most one tip scroll runs, and the autoboost tip takes precedence over the porting
        // reminder.
        if (userGuide.shouldShowAutoboostTip()) {
            // The 400 ms delay gives the list time to lay out its sections before scrolling. The
            // adapter is read back from the list view rather than from the field.
            viewHolder.listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    int pos = ((SettingsAdapter) viewHolder.listView.getAdapter())
                            .findPositionById(R.string.settings_category_boost);
                    // The result is -1 when the boost section was left out, for instance for
                    // CirclesZero accounts, and then no scroll happens.
                    if (pos != -1) {
                        viewHolder.listView.smoothScrollToPosition(pos);
                    }
                }
            }, 400);
        } else if (userGuide.shouldShowPortingAppReminder()) {
            viewHolder.listView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // scroll to profile section
                    final int pos = ((SettingsAdapter) viewHolder.listView.getAdapter())
                            .findPositionById(R.string.setting_category_profile);
                    if (pos != -1) {
                        viewHolder.listView.smoothScrollToPosition(pos);
                    }
                }
            }, 400);
        }

        return viewHolder.root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MenuFragment.MenuCallbacks; any other activity makes
        // this cast throw ClassCastException.
        listener = (MenuFragment.MenuCallbacks) activity;
        if (activity instanceof ControllerCallback) {
            this.customizationListener = (ControllerCallback) activity;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen asks the dashboard and the account
        // controller for fresh data, which the registered listeners then receive.
        AmApplication.getControllerService().getControllers().getDashboardView().refresh();
        refreshState();
    }

    /**
     * Asks the account controller to refresh plans and then the account, then calls its onStop.
     * onStart and onDismissed both use this sequence.
     */
    private static void refreshState() {
        final AccountView controller = AmApplication.getControllerService().getControllers().getAccountController();
        controller.refreshPlans();
        controller.refreshAccount();
        controller.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three listeners added in onCreateView so their callbacks stop reaching this
        // fragment.
        registerListeners(false);
    }

    /**
     * Receives results for values changed from this screen, keyed by a service string. setValue
     * handles successes, and setParam handles failures for the same two keys.
     */
    private TransportCallback settingsListener = new TransportCallback.TransportCallbackAdapter() {
        @Override
        public void setValue(String service, Object value) {
            // The value must be an Integer; any other type under a known key is ignored.
            if (service.equals("autoboost_limit")
                    && value instanceof Integer) {
                // The stored value is always written, but the switch refresh and the analytics
                // update depend on autoBoostItem, which is null when BoostMenu did not create it.
                store.autoboostLimitSetting.storeValue((Integer) value);
                if (autoBoostItem != null) {
                    autoBoostItem.refresh(true);
                    AmApplication.getControllerService().getControllers().getAnalytics()
                            .setEnabled(autoBoostItem.isChecked());
                }
            } else if (service.equals("roaming_cap_notification_amount")
                    && value instanceof Integer) {
                Integer amount = (Integer) value;
                store.roamingCapNotificationSetting.setValue(amount.intValue());
                // The list refresh is delayed 400 ms through SettingsRefreshTask. That task calls
                // refreshAdapter, which does nothing once the fragment is inactive.
                handler.postDelayed(new SettingsRefreshTask(SettingsFragment.this), 400);
                AmApplication.getControllerService().getControllers().getAnalytics()
                        .onCountChanged(amount);
            }
        }

        @Override
        public void setParam(String service, int value) {
            if (service.equals("autoboost_limit")) {
                Toast.makeText(getContext(), R.string.setting_auto_boost_update_failed_message, Toast.LENGTH_LONG)
                        .show();
                // The failed save clears the saving flag before the switch is refreshed and the
                // analytics state is resynchronised from it.
                store.autoboostLimitSetting.saving = false;
                if (autoBoostItem != null) {
                    autoBoostItem.refresh(true);
                    AmApplication.getControllerService().getControllers().getAnalytics()
                            .setEnabled(autoBoostItem.isChecked());
                }
            } else if (service.equals("roaming_cap_notification_amount")) {
                // A failed roaming notification amount only shows a toast; the stored value and
                // the list are left as they are.
                Toast.makeText(getContext(), R.string.setting_roaming_notification_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void setParams(Map<String, Object> values) {
            super.setParams(values);
            // Bulk updates are not inspected; the list is simply redrawn 400 ms later.
            handler.postDelayed(new SettingsRefreshTask(SettingsFragment.this), 400);
        }
    };

    @Override
    public final void onItemClick(int id, Bundle args) {
        switch (id) {

            case 3005:
                // The dialog is created in a later handler pass, not inside the click callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.createDialog(getActivity(),
                                R.string.setting_reset_dialog_title,
                                R.string.setting_reset_dialog_message,
                                new Runnable() {
                                    public void run() {
                                        final AmApplication app = AmApplication.getInstance();

                                        // reset user preferences
                                        store = new UserPreferences(app);
                                        // autoboosting is true when the boost display setting was
                                        // off before the reset, and it is captured before the
                                        // setting is forced back to true. Example: the setting is
                                        // false, so autoboosting is true, and 50 ms later the
                                        // addon listener receives true.
                                        final boolean autoboosting = !store.boostDisplayAlwaysSetting.get();
                                        store.boostDisplayAlwaysSetting.set(true);
                                        store.googleAnalyticsSetting.set(true);
                                        store.locationBasedMarketingSetting
                                                .set(true);

                                        // The notification count and the addon notification run 50
                                        // ms later, after this runnable has finished resetting the
                                        // other settings.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                new NotificationDao(NotificationEntity.MAPPER).count();
                                                if (autoboosting) {
                                                    ListenerHubImpl.SingletonHolder.getInstance().getAuthService()
                                                            .getAddonListener()
                                                            .handleAction(autoboosting);
                                                }
                                            }
                                        }, 50);

                                        // reset debug settings
                                        DebugSettings.getInstance().reset();

                                        // reset security option
                                        final SecurityDetails security = new SecurityDetails(app);
                                        security.reset();
                                        // Redraws the sections after all the resets above have
                                        // been applied.
                                        adapter.notifyDataSetChanged();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {

                                    }
                                }, R.string.reset,
                                R.string.cancel)
                                .show();
                    }
                });
                break;

            case 3006:
                // primaryShare and secondaryShare are inherited from ShareFragment; a null
                // provider makes the tap do nothing.
                if (primaryShare != null) {
                    primaryShare.likePage(this);
                }
                break;

            case 3007:
                if (secondaryShare != null) {
                    secondaryShare.likePage(this);
                }
                break;

            case 3008:
                if (primaryShare != null) {
                    primaryShare.shareApp(this);
                }
                break;

            default:
                if (listener != null) {
                    listener.navigateTo(id, false, args);
                }
                break;
        }
    }

    /**
     * Adds or removes the same three listeners: settingsListener and dataListener on the session
     * service, and dialogListener on the auth service. Each add passes handler, so callbacks run
     * on that handler's thread. Removal needs the same instances, which is why the listeners are
     * kept in fields.
     */
    private void registerListeners(boolean shouldRegister) {
        final ServiceAccess service = AmApplication.getControllerService().getInternalSender();
        if (shouldRegister) {
            service.getSessionService().addDataListener(settingsListener,
                    handler);
            service.getAuthService().addAddonListener(dialogListener, handler);
            service.getSessionService().addAccountListener(dataListener, handler);
        } else {
            service.getSessionService().removeDataListener(settingsListener);
            service.getAuthService().removeAddonListener(dialogListener);
            service.getSessionService().removeAccountListener(dataListener);
        }
    }

    /**
     * Receives account data: the roaming addon model, the user plan and the port-in status. UI
     * work is posted through handler with a delay, and the list is redrawn only via
     * refreshAdapter.
     */
    private ScreenView dataListener = new ScreenView.ScreenViewAdapter() {

        @Override
        public void showData(InternalOperationResult result, final CustomizeDataModel model) {
            // On failure the addon item is flagged as failed and, if its view item exists, told to
            // show the data error. Nothing else is updated, and the method returns.
            if (!result.success) {
                if (addonMenu != null) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            SettingAddonMenuItem item = addonMenu;
                            item.failed = true;
                            if (item.addonItem != null) {
                                item.addonItem.markDataError();
                            }
                        }
                    }, 200);
                }
                return;
            }

            // A success with a null model changes nothing. Otherwise the model is stored on the
            // addon item, the plan addon is extracted from it, and both are bound to the item's
            // view before the list is refreshed.
            if (addonMenu != null && model != null) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        SettingAddonMenuItem item = addonMenu;
                        item.customizeData = model;
                        GeneralAddonModel addon = GeneralUtils.getPlanAddon(item.customizeData);
                        CustomizedPlanObserver addonItem = new CustomizedPlanObserver(item.customizeData);
                        if (item.addonItem != null) {
                            item.addonItem.bindModel(addon, addonItem);
                        }
                        // failed is cleared so an earlier error does not persist after a later
                        // success.
                        item.failed = false;
                        refreshAdapter();
                    }
                }, 200);
            }
        }

        @Override
        public void showData(InternalOperationResult result, UserPlanModel userPlan) {
            // unlimitedData decides which autoboost confirmation onItemCheck shows. A failed
            // result resets it to false, while a success without a basic plan keeps the previous
            // value.
            if (result.success) {
                if (userPlan != null && userPlan.mBasicPlan != null) {
                    unlimitedData = userPlan.mBasicPlan.mUnlimitedData;
                }
            } else {
                unlimitedData = false;
            }
        }

        @Override
        public void showData(InternalOperationResult result, PortInStatusModel portInStatus) {
            // Requires a successful result that carries a state. The raw status string is saved
            // first, so isCirclesSwitchInProgress and CirclesSwitchMenu read the new value.
            if (result.success && portInStatus != null) {
                PortInState portInState = portInStatus.portInState;
                if (portInState == null) {
                    return;
                }
                UserPreferences.getInstance().putString("portin_status", portInState.status);

                boolean isCirclesSwitchUser =
                        UserPreferences.getInstance().getBoolean("is_circles_switch_user", false);
                if (isCirclesSwitchUser) {
                    // Example: status WAITING is not in progress, so the menu is rebuilt, here
                    // with the cancel item because CirclesSwitchMenu does not treat WAITING as
                    // retryable. Status IN_PROGRESS removes the section instead.
                    boolean isCirclesSwitchInProgress = isCirclesSwitchInProgress();
                    if (!isCirclesSwitchInProgress) {
                        Activity activity;
                        // The menu needs a live activity as its context; a detached or finishing
                        // fragment skips both the update and the refresh.
                        if ((activity = getActivity()) == null || activity.isFinishing()) {
                            return;
                        }
                        circlesSwitchMenu = new CirclesSwitchMenu(activity,
                                SettingsFragment.this);
                        // if circlesSwitchSection is not null it added already
                        if (circlesSwitchSection == null) {
                            circlesSwitchSection = new SettingCategoryItem(activity,
                                    R.string.settings_category_circles_switch,
                                    circlesSwitchMenu);
                            // Added at the top so it appears first, matching the order the
                            // constructor uses.
                            adapter.containsItem(circlesSwitchSection);
                        } else {
                            // An existing section keeps its position and only receives the rebuilt
                            // menu.
                            circlesSwitchSection.bindAdapter(circlesSwitchMenu);
                        }
                    } else if (circlesSwitchSection != null) {
                        adapter.removeSection(circlesSwitchSection);
                    }
                    // The refresh runs for any switch user, whether the section was added,
                    // rebound, removed or left unchanged.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapter();
                        }
                    }, 200);
                }
            }
        }
    };

    /**
     * Shows tooltip requests only when the activity is alive, the fragment is resumed and the
     * target view lies inside this fragment's view; any other request returns without effect.
     */
    private BoostCardListener dialogListener = new BoostCardListener.BoostCardListenerAdapter() {
        @Override
        public void handleAction(View target, String title, String message, TooltipDismissListener listener) {
            final Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            final View root = getView();
            if (!isResumed() || !ViewUtils.isDescendantOf(target, root)) {
                return;
            }

            // The request is built with the tooltip layout from viewHolder. The dialog view queues
            // it, and startQueue begins processing the queue.
            TooltipRequest request = new TooltipRequest(600,
                    message, title, target,
                    viewHolder.getTooltipLayout(),
                    listener, getActivity());

            DialogView view = getApplicationController().getControllers().getDialogView();
            view.enqueue(request);
            view.startQueue();
        }
    };

    @Override
    public final boolean onItemCheck(int id, final boolean checked) {
        switch (id) {
            case 3003:
                AppLogger.logDebug(TAG, "Google analytics setting changed : " + String.valueOf(checked));

                // Turning the setting off deletes the cached location file before analytics is
                // updated.
                if (!checked) {
                    // Clear cached location file
                    AmApplication.getAppContext().deleteFile("location_list.data");
                }
                // update analytics settings
                AmApplication.getControllerService().getControllers().getAnalytics()
                        .setLoading(checked);

                return true;

            case 3018:
                AppLogger.logDebug(TAG, "Location based marketing setting changed : " + String.valueOf(checked));

                AmApplication.getControllerService().getControllers().getAnalytics()
                        .trackEvent("promoNearbyToggled", "Settings",
                                checked ? "Promo Nearby Toggled On" : "Promo Nearby Toggled Off",
                                "Promo Nearby", 0);
                store.locationBasedMarketingSetting.set(checked);

                // update analytics on current screen
                if (UserPreferences.getInstance().googleAnalyticsSetting.get()) {
                    DashBoardActivity.logLocationSetting(true);
                }
                // Turning the setting on checks the fine location permission with request code 1;
                // turning it off stops the persistent service.
                if (checked) {
                    checkLocationPermission(1);
                } else {
                    PersistentServiceController.stopPersistentService(getContext());
                }
                return true;

            case 3013:
                AppLogger.logDebug(TAG, "Show roaming card: " + String.valueOf(checked));

                // After 300 ms the addon listener is notified with false, whatever the new switch
                // state is.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                                .handleAction(false);
                    }
                }, 300);

                // update analytics
                AmApplication.getControllerService().getControllers().getAnalytics()
                        .setVisible(checked);

                // Only turning the setting on checks location, with request code 2, and that code
                // never starts the geofence.
                if (checked) {
                    checkLocationPermission(2);
                }
                return true;

            case 3011: {
                // The listener receives the new checked state 300 ms later; checked is final so
                // the runnable can capture it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListenerHubImpl.SingletonHolder.getInstance().getAuthService().getAddonListener()
                                .handleAction(checked);
                    }
                }, 300);
                AppLogger.logDebug(TAG, "Boost setting changed : " + String.valueOf(checked));
                ControllerCallbacks tracker = AmApplication.getControllerService().getControllers()
                        .getAnalytics();
                if (!checked) {
                    tracker.trackEvent("settingsShowBoostOff", "Settings", "Smart Boost Off", "", 0);
                } else {
                    tracker.trackEvent("settingsShowBoostOn", "Settings", "Smart Boost On", "", 0);
                }
                return true;
            }

            case 3012:
                AppLogger.logDebug(TAG, "Set Auto boost limit");
                // A confirmation dialog appears only when the change runs against the plan:
                // switching off with limited data, or switching on with unlimited data. Example:
                // with unlimitedData true and checked true, the on dialog is shown and nothing is
                // stored until its action runs. In the other cases the value is stored at once.
                // Every path returns false.
                if (!checked) {
                    if (!unlimitedData) {
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                store.autoboostLimitSetting.setChecked(checked);
                                // Id 3012 belongs only to autoBoostItem, so the item exists
                                // whenever this runs.
                                autoBoostItem.refresh(true);
                            }
                        };
                        DialogHelper.createAutoboostOffDialog(getContext(), action).show();
                        return false;
                    }
                } else {
                    if (unlimitedData) {
                        Runnable action = new Runnable() {
                            @Override
                            public void run() {
                                store.autoboostLimitSetting.setChecked(checked);
                                autoBoostItem.refresh(true);
                            }
                        };
                        DialogHelper.createAutoboostOnDialog(getContext(), action).show();
                        return false;
                    }
                }
                store.autoboostLimitSetting.setChecked(checked);
                autoBoostItem.refresh(true);
                return false;
        }
        return false;
    }

    /**
     * The port number item appears only for port-in users whose feature is registered. Email is
     * always listed, and billing address and credit card appear only when their features are
     * registered.
     */
    public final class ProfileMenu extends MenuAdapter {

        private SettingsMenuItem portNumberItem = new SettingsMenuItem(
                2009, 0, R.string.port_number_subtitle, true);

        private SettingsMenuItem creditCardItem;

        public ProfileMenu(Context context, ItemClickListener listener) {
            super(context, listener);

            UserPreferences preference = new UserPreferences(AmApplication.getAppContext());
            if (preference.isPortIn()) {
                FeatureRegistry registry = FeatureRegistry.INSTANCE;
                if (FeatureRegistry.isFeaturePresent(PortNumberEntry.class)) {
                    addItem(portNumberItem);
                }
            }
            addItem(new SettingsMenuItem(
                    2006, 0, R.string.screen_update_email_address, true));
            FeatureRegistry registry = FeatureRegistry.INSTANCE;
            if (FeatureRegistry.isFeaturePresent(BillingAddressEntry.class)) {
                addItem(new SettingsMenuItem(
                        2005, 0, R.string.screen_update_billing_address,
                        true));
            }
            // The title switches between update and add depending on whether a card is stored, and
            // the stored card number becomes the subtitle. Both are fixed when the menu is built.
            creditCardItem = new SettingsMenuItem(
                    2004,
                    getString(UserPreferences.getInstance().hasCreditCard() ? R.string.screen_update_credit_card
                            : R.string.screen_add_credit_card),
                    UserPreferences.getInstance().getCreditCardNumber());
            registry = FeatureRegistry.INSTANCE;
            if (FeatureRegistry.isFeaturePresent(CreditCardDetail.class)) {
                addItem(creditCardItem);
            }
        }

    }

    public final class PrivacyMenu extends MenuAdapter {

        public PrivacyMenu(Context context, ItemClickListener listener) {
            super(context, listener);

            addItem(new SettingsMenuItem(
                    3010, 0, R.string.screen_security_setting,
                    true));

            // The switch reads and writes store.googleAnalyticsSetting, and toggling it reaches
            // onItemCheck as id 3003.
            addItem(new SwitchMenuItem(3003, R.string.setting_google_analytics_title,
                    R.string.setting_google_analytics_enabled_subtitle,
                    R.string.setting_google_analytics_disabled_subtitle, false, new MenuFlagAdapter(
                            store.googleAnalyticsSetting)));

            // The location-based marketing switch appears only when this server setting is true;
            // it defaults to false when absent.
            if (preferences.getBoolean("settings_location_based_service_enable", false)) {
                addItem(new SwitchMenuItem(3018, R.string.setting_location_based_marketing_title,
                        R.string.setting_location_based_marketing_subtitle,
                        R.string.setting_location_based_marketing_subtitle, false, new MenuFlagAdapter(
                        store.locationBasedMarketingSetting)));
            }
        }

    }

    public final class BoostMenu extends MenuAdapter {

        public BoostMenu(Context context, ItemClickListener listener) {
            super(context, listener);

            SystemSettings systemSettings = new SystemSettings(getAppContext());
            final int amount = systemSettings.getBoostSectionValue();
            String boostDisplaySubtitle = getString(R.string.setting_boostcard_display_enable_subtitle_default);

            // Example: a section value of 512 puts the kilobyte quantity formatted by
            // DisplayFormatter into the subtitle, while 0 or a negative value keeps the default
            // subtitle.
            if (amount > 0) {
                boostDisplaySubtitle = getString(R.string.setting_boostcard_display_enable_subtitle,
                        DisplayFormatter.formatQuantity(amount, UnitType.kilobyte));
            }

            // This defaults to true, so the autoboost switch shows unless the server setting turns
            // it off, and even then only if its feature is registered.
            if (preferences.getBoolean("show_autoboost_limit", true)) {
                FeatureRegistry registry = FeatureRegistry.INSTANCE;
                if (FeatureRegistry.isFeaturePresent(AutoBoostEntry.class)) {
                    // The switch is created once and reused if this menu is rebuilt, so
                    // settingsListener and onItemCheck always refresh a single instance.
                    if (autoBoostItem == null) {
                        autoBoostItem = new SwitchMenuItem(3012,
                                R.string.setting_auto_boost_display_title,
                                R.string.setting_auto_boost_display_subtitle,
                                R.string.setting_auto_boost_display_subtitle,
                                false, store.autoboostLimitSetting);
                    }
                    addItem(autoBoostItem);
                }
            }
            FeatureRegistry registry = FeatureRegistry.INSTANCE;
            if (FeatureRegistry.isFeaturePresent(Boost.class)) {
                addItem(new SwitchMenuItem(boostDisplaySubtitle,
                        new MenuFlagAdapter(store.boostDisplayAlwaysSetting)));
            }

        }
    }

    /**
     * Null until BoostMenu creates it. It stays null for CirclesZero accounts, or when the server
     * setting or the feature registry hides it.
     */
    private SwitchMenuItem autoBoostItem;

    public final class ShareMenu extends MenuAdapter {

        public ShareMenu(Context context, ItemClickListener listener) {
            super(context, listener);
            // Ids 3006 and 3007 are routed to the primary and secondary share providers in
            // onItemClick.
            addItem(new SocialMenuItem(
                    3006, R.string.settings_share_facebook_page,
                    R.drawable.ic_share_facebook));
            addItem(new SocialMenuItem(
                    3007, R.string.settings_share_twitter_page,
                    R.drawable.ic_share_twitter));
        }
    }

    public final class AboutMenu extends MenuAdapter {

        public AboutMenu(Context context, ItemClickListener listener) {
            super(context, listener);
            addItem(new SettingsMenuItem(
                    3002, 0, R.string.menu_about, true));
        }
    }

    public final class RoamingMenu extends MenuAdapter {

        private SettingsValueMenuItem roamingCapItem;

        /**
         * Returns the menu item itself, obtained through getItemAt.
         */
        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        public RoamingMenu(Context context,
                ItemClickListener listener, CommonActionDialog.ActionListener dialogListener,
                ControllerCallback customizationListener) {
            super(context, listener);

            // Assigns the fragment-wide addonMenu, which dataListener later fills with
            // customization data; addonListener resizes the roaming section when the item retries.
            addonMenu = new SettingAddonMenuItem(context, dialogListener, customizationListener, addonListener);
            addItem(addonMenu);

            UserPreferences roamingSetting = new UserPreferences(getAppContext());
            // Formats stored amounts: 0 gives Off and 25 gives $25. The same formatter serves both
            // roaming value items.
            final SettingsValueMenuItem.ValueFormatter dollarFormatter = new SettingsValueMenuItem.ValueFormatter() {
                @Override
                public String formatValue(Integer value) {
                    if (value == 0) {
                        return "Off";
                    }
                    return "$" + String.valueOf(value);
                }
            }
            ;
            addItem(new SettingsValueMenuItem(3015,
                    R.string.setting_roaming_notification_title,
                    R.string.setting_roaming_notification_description,
                    dollarFormatter,
                    roamingSetting.roamingCapNotificationSetting));

            roamingCapItem = (new SettingsValueMenuItem(3016,
                    R.string.setting_roaming_set_title,
                    R.string.setting_roaming_set_description,
                    dollarFormatter,
                    roamingSetting.roamingCapSetSetting));
            addItem(roamingCapItem);

            addItem(new SettingsMenuItem(5003, R.string.setting_rate_display_title,
                    R.string.setting_rate_display_subtitle));

            // Id 3013 is handled in onItemCheck, which may request location permission.
            addItem(new SwitchMenuItem(3013, R.string.setting_roaming_info_title,
                    R.string.setting_roaming_info_subtitle,
                    R.string.setting_roaming_info_subtitle, false, new MenuFlagAdapter(store.roamingInfoSetting)));
        }

        @Override
        public final MenuItem2 getItemAt(int index) {
            MenuItem2 item = super.getItemAt(index);
            if (getActivity() != null && !getActivity().isFinishing()) {
                return item;
            }

            return item;
        }
    }

    public final class CirclesSwitchMenu extends MenuAdapter {

        /**
         * Shows a single item with id 3020. It offers retry when the stored port-in status is
         * anything other than WAITING or WAITING_APPROVE, and cancel otherwise. Building the menu
         * also sends the matching analytics event.
         */
        public CirclesSwitchMenu(Context context, ItemClickListener listener) {
            super(context, listener);

            UserPreferences userPreferences = UserPreferences.getInstance();
            Date terminationDate = userPreferences.getPlanTerminationDate();
            final String portinStatus = userPreferences.getPortinStatus();
            // getPortinStatus must not return null here, since equals is called on its result.
            boolean canRetry = !portinStatus.equals("WAITING") && !portinStatus.equals("WAITING_APPROVE");

            if (canRetry) {
                String subtitle = context.getString(R.string.settings_circles_switch_retry_subtitle_default);
                // With a termination date, the remaining milliseconds are converted to day text,
                // and a past date gives a negative difference that is passed on unchanged. Without
                // a date the default subtitle is kept.
                if (terminationDate != null) {
                    Date currentDate = Calendar.getInstance().getTime();
                    long differenceMs = terminationDate.getTime() - currentDate.getTime();

                    String days = GeneralUtils.getUpgradeDaysText(differenceMs);

                    subtitle = context.getString(R.string.settings_circles_switch_retry_subtitle, days);
                }

                addItem(new SettingsMenuItem(
                        3020,
                        context.getString(R.string.settings_circles_switch_retry_title),
                        subtitle
                ));
                AmApplication.getControllerService().getControllers().getAnalytics()
                        .trackEvent("circlesSwitchSettingsRetryPortin", "Circles Switch", "Settings Port In Retry Tapped", "", 0);
            } else {
                addItem(new SettingsMenuItem(
                        3020,
                        R.string.settings_circles_switch_cancel_title,
                        R.string.settings_circles_switch_cancel_subtitle
                ));
                AmApplication.getControllerService().getControllers().getAnalytics()
                        .trackEvent("circlesSwitchSettingsCancelPortin", "Circles Switch", "Settings Port In Cancel", "", 0);
            }

        }
    }

    public final class AccountMenu extends MenuAdapter {

        public AccountMenu(Context context, ItemClickListener listener) {
            super(context, listener);

            FeatureRegistry registry = FeatureRegistry.INSTANCE;
            // Restore (3005) is handled in onItemClick, while the logout and debug ids below go to
            // navigateTo.
            if (FeatureRegistry.isFeaturePresent(ResetDefaultEntry.class)) {
                addItem(new SettingsMenuItem(
                    3005, 0, R.string.setting_restore, true));
            }

            addItem(new SettingsMenuItem(
                    3001, 0, R.string.setting_logout, true));

            addItemAt(new SettingsMenuItem(3014, 0, R.string.setting_debug_setting, true),
                -1, true);
        }

    }

    /**
     * Used as both the fragment tag and the logging tag.
     */
    public static final String TAG = "com.alsabex.selfcare.ui.fragment.aq";

    //------------------- settings data model
    UserPreferences store;

    /**
     * Server-provided flags read by PrivacyMenu and BoostMenu; created in onCreateView.
     */
    private ServerSettings preferences;

    /**
     * Rebuilt by the port-in listener each time the status is not in progress.
     */
    private CirclesSwitchMenu circlesSwitchMenu;

    /**
     * Null until the section is first created, either in the adapter or by the port-in listener.
     */
    private SettingCategoryItem circlesSwitchSection;

    /**
     * In progress means the stored status is IN_PROGRESS or WAITING_RETRY; both statuses keep the
     * switch section out of the constructor.
     */
    private static boolean isCirclesSwitchInProgress() {
        return UserPreferences.getInstance().getPortinStatus()
                .equals("IN_PROGRESS") || UserPreferences.getInstance().getPortinStatus()
                .equals("WAITING_RETRY");
    }

    private SettingCategoryItem roamingSection;

    /**
     * On retry the roaming section's inner list view is resized by fitListViewHeightNoPadding; a
     * null section skips this.
     */
    private SettingAddonItem.RetryCallback addonListener = new SettingAddonItem.RetryCallback() {
        @Override
        public void onRetry() {
            if (roamingSection != null) {
                ViewUtils.fitListViewHeightNoPadding(roamingSection.holder.listView);
            }
        }
    };

    /**
     * Posted tasks call this after delays, so it redraws only while the adapter exists and both
     * the activity and the fragment are still active.
     */
    public final void refreshAdapter() {
        if (adapter != null && ActivityUtils.isActivityAndFragmentActive(getActivity(), this)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onDismissed() {
        refreshState();
    }

    // request code 1: location based marketing, 2: roaming info
    private boolean checkLocationPermission(final int requestCode) {
        // Maps the request code to a dialog title; any other code gives 0.
        int titleResId;
        if (requestCode == 1) {
            titleResId = R.string.setting_turning_on_location_based_marketing_title;
        } else if (requestCode == 2) {
            titleResId = R.string.setting_turning_on_roaming_info_title;
        } else {
            titleResId = 0;
        }

        // Returns true only when permission is already granted and location is enabled, and for
        // code 1 that path also starts the geofence. Without permission it asks, showing the
        // rationale dialog first when Android suggests one; the answer arrives in
        // onRequestPermissionsResult with the same code.
        boolean success = false;
        final boolean hasPermissionGranted = ContextCompat.checkSelfPermission(getContext(),
                "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
        if (!hasPermissionGranted) {
            final Runnable action = new Runnable() {
                @Override
                public void run() {
                    requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, requestCode);
                }
            };

            if (shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")) {
                showPermissionRationale(action);
            } else {
                action.run();
            }

        } else {
            if (PersistentServiceController.isEnabled(getContext())) {
                if (requestCode == 1) {
                    startGeofence();
                }
                success = true;
            } else {
                // Permission is granted but location is disabled, so a dialog offers the system
                // location settings and success stays false.
                showLocationSettingsDialog(titleResId);
            }
        }
        return success;
    }

    private void showPermissionRationale(final Runnable action) {
        DialogHelper.createLocationRequiredDialog(getContext(), action).show();
    }

    /**
     * The dialog's action opens the system location source settings screen.
     */
    private void showLocationSettingsDialog(int titleResId) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        };
        DialogHelper.createLocationPermissionDialog(getContext(), titleResId, action).show();
    }

    /**
     * Starts the persistent service only if the controller considers it enabled.
     */
    public final void startGeofence() {
        PersistentServiceController.startIfEnabled(getContext());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Builds a follow-up action per request code. Code 1 opens location settings when location
        // is disabled and otherwise starts the geofence; code 2 only opens settings when disabled.
        // Unknown codes return.
        Runnable action;
        switch (requestCode) {
            case 1:
                action = new Runnable() {
                    @Override
                    public void run() {
                        if (!PersistentServiceController.isEnabled(getActivity())) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        } else {
                            startGeofence();
                        }
                    }
                };
                break;
            case 2:
                action = new Runnable() {
                    @Override
                    public void run() {
                        if (!PersistentServiceController.isEnabled(getActivity())) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    }
                };
                break;
            default:
                return;
        }

        // The follow-up runs whenever the result array is non-empty. An empty array, which Android
        // delivers for an interrupted request, does nothing.
        if (grantResults.length > 0) {
            action.run();
        }
    }

    /**
     * Set by RoamingMenu's constructor and read by dataListener; it stays null until the adapter
     * is built.
     */
    SettingAddonMenuItem addonMenu;

    @Override
    public final String getScreenName() {
        return "Settings";
    }
}
