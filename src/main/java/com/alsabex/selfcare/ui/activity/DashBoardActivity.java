package com.alsabex.selfcare.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import com.alsabex.api.model.account.LeaderBoardModel;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.callbacks.ErrorCodeListener;
import com.alsabex.selfcare.callbacks.SimpleCallback;
import com.alsabex.selfcare.circlesswitch.OnEarlyUpgradeSuccessListener;
import com.alsabex.selfcare.circleszero.ui.dashboard.DashboardRefreshListener;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.DeeplinkData;
import com.alsabex.selfcare.data.model.PortInStatusModel;
import com.alsabex.selfcare.geofence.PromoDetailsFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.LikedPostsFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.NCLFilterFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.NclRewardFragment;
import com.alsabex.selfcare.noncircles.ui.NCLFragmentNavigator;
import com.alsabex.selfcare.noncircles.ui.fragment.EmailVerificationFragment;
import com.alsabex.selfcare.noncircles.ui.fragment.ProfileEditFragment;
import com.alsabex.selfcare.ui.StringResultListener;
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator;
import com.alsabex.selfcare.ui.deeplink.DeeplinkNavigator2;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.ui.dialog.AppDialogs;
import com.alsabex.selfcare.ui.dialog.RatingDialog;
import com.alsabex.selfcare.util.GeneralUtils;
import com.zopim.android.sdk.api.ZopimChat;
import com.alsabex.selfcare.ui.fragment.AboutFragment;
import com.alsabex.selfcare.ui.fragment.BaseFragment;
import com.alsabex.selfcare.ui.fragment.AddressEditFragment;
import com.alsabex.selfcare.ui.fragment.BillHistoryFragment;
import com.alsabex.selfcare.ui.fragment.BillsTimelineFragment;
import com.alsabex.selfcare.ui.fragment.BonusCodeFragment;
import com.alsabex.selfcare.ui.fragment.BonusFragment;
import com.alsabex.selfcare.ui.fragment.CircleSwitchUpgradeFragment;
import com.alsabex.selfcare.ui.fragment.CirclesZeroUpgradeFragment;
import com.alsabex.selfcare.ui.fragment.SubPlusAddonListFragment;
import com.alsabex.selfcare.ui.circlestalk.CirclesTalkFragment;
import com.alsabex.selfcare.ui.customization.CustomizeAddonItem;
import com.alsabex.selfcare.ui.fragment.CreditCardWarningFragment;
import com.alsabex.selfcare.ui.fragment.CustomerSupportFragment;
import com.alsabex.selfcare.ui.fragment.CustomizePlanFragment;
import com.alsabex.selfcare.ui.fragment.DashboardFragment;
import com.alsabex.selfcare.ui.fragment.DebugSettingFragment;
import com.alsabex.selfcare.ui.fragment.DeviceDetailsFragment;
import com.alsabex.selfcare.ui.fragment.DiscoverFragment;
import com.alsabex.selfcare.ui.fragment.GuidedTourFragment;
import com.alsabex.selfcare.ui.fragment.FullRankLeaderboardFragment;
import com.alsabex.selfcare.ui.fragment.LeaderboardFragment;
import com.alsabex.selfcare.ui.fragment.LicensesFragment;
import com.alsabex.selfcare.ui.fragment.MenuFragment;
import com.alsabex.selfcare.ui.fragment.NetworkStatisticsFragment;
import com.alsabex.selfcare.ui.fragment.NotificationFragment;
import com.alsabex.selfcare.ui.fragment.PortInFragment;
import com.alsabex.selfcare.ui.fragment.PortInOptionFragment;
import com.alsabex.selfcare.ui.fragment.ProfileFragment;
import com.alsabex.selfcare.ui.fragment.ReferralCodeFragment;
import com.alsabex.selfcare.ui.fragment.ReportDataFragment;
import com.alsabex.selfcare.ui.fragment.ReportDataFragmentDetails;
import com.alsabex.selfcare.ui.fragment.ReportDataFragmentDone;
import com.alsabex.selfcare.ui.fragment.ReportDataFragmentLocation;
import com.alsabex.selfcare.ui.fragment.RoamingAlertFragment;
import com.alsabex.selfcare.ui.fragment.CountryRatesFragment;
import com.alsabex.selfcare.ui.fragment.RoamingCapFragment;
import com.alsabex.selfcare.ui.fragment.SecurityOptionsFragment;
import com.alsabex.selfcare.ui.fragment.SettingsFragment;
import com.alsabex.selfcare.ui.fragment.TabbedPagerFragment;
import com.alsabex.selfcare.ui.fragment.UpdateCreditCardFragment;
import com.alsabex.selfcare.ui.fragment.WallBottomSheetFragment;
import com.alsabex.selfcare.ui.fragment.ZendeskTicketsFragment;
import com.alsabex.selfcare.ui.fragment.intro.CountryFragment;
import com.alsabex.selfcare.ui.fragment.intro.CountryFragment2;
import com.alsabex.selfcare.ui.fragment.intro.CountryListFragment;
import com.alsabex.selfcare.ui.onboarding.OnboardingNavigator;
import com.alsabex.selfcare.ui.reportdata.form.ReportDataComplaints;
import com.alsabex.selfcare.ui.reportdata.form.ReportDataModelType;
import com.alsabex.selfcare.util.DialogHelper;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The subscriber home: hosts every subscriber screen by numeric id (the left menu's
 * MenuFragment.MenuCallbacks.navigateTo and the deep links' NavigationHost.openScreen), with the
 * dashboard (1001) at the bottom of the back stack. It also keeps the answers of the data-issue
 * report (2023-2026) and the speed-test result attached to it until the report is sent.
 */
public class DashBoardActivity extends FragmentBaseActivity implements MenuFragment.MenuCallbacks,
        DeeplinkNavigator.NavigationHost, StringResultListener, DashboardFragment.NavigationListener,
        DashboardFragment.DashboardDataListener, ErrorCodeListener, DashboardRefreshListener,
        RoamingAlertFragment.SpendingCapListener, RoamingCapFragment.OnCapSelectedListener, SimpleCallback,
        CountryListFragment.CountryListHost, OnEarlyUpgradeSuccessListener,
        BonusCodeFragment.PromoCodeListener, NCLFragmentNavigator, OnboardingNavigator,
        LeaderboardFragment.LeaderboardCallback, PortInOptionFragment.OptionSelectedListener,
        CustomizeAddonItem.ControllerCallback, CountryListFragment.CountryListCallback,
        UpdateCreditCardFragment.ResultListener {

    private static final String COMPLAINTS_KEY = "report_data_complaints";

    private DrawerLayout drawerLayout;
    private JSONObject complaintsData;
    private ProgressDialog progressDialog;

    /** The rating prompt shown last: a load while it shows adds no second one. */
    private RatingDialog ratingDialog;

    /** The end of a logout (3001): back to the splash, or the error of a failed deactivation. */
    private final TransportCallback deactivationListener = new TransportCallback.TransportCallbackAdapter() {
        @Override
        public void resume() {
            if (progressDialog != null) progressDialog.dismiss();
            if (!isFinishing()) UserPreferences.restartToSplash(DashBoardActivity.this);
        }

        @Override
        public void setRetries(int errorCode) {
            if (progressDialog != null) progressDialog.dismiss();
            if (!isFinishing()) DialogHelper.createErrorDialogForCode(DashBoardActivity.this, errorCode).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        drawerLayout = (DrawerLayout) findViewById(R.id.dashboard_drawer_layout);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.dashboard_menu_container, new MenuFragment(), "menu_fragment")
                    .commit();
            if (CredentialsPreferences.getInstance().isFirstRegister()) {
                // The first run after registration starts with the onboarding tour.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.root_container, TabbedPagerFragment.newInstance(), TabbedPagerFragment.getTagName())
                        .commit();
            } else {
                final Bundle args = new Bundle();
                args.putString("action", getIntent().getAction());
                navigateTo(1001, true, args);
            }
            handleIntent(getIntent());
        } else {
            final String saved = savedInstanceState.getString(COMPLAINTS_KEY);
            if (saved != null) {
                try {
                    complaintsData = new JSONObject(saved);
                } catch (JSONException ignored) {
                    complaintsData = null;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AmApplication.getControllerService().getInternalSender().getSessionService().addDataListener(deactivationListener, handler);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AmApplication.getControllerService().getInternalSender().getSessionService().removeDataListener(deactivationListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** Bills paid in the outstanding bills dialog (#7717) reload the bill summary the dashboard's cards show. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7717 && resultCode == RESULT_OK) {
            AmApplication.getControllerService().getControllers().getAccountController().loadBillSummary();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (complaintsData != null) outState.putString(COMPLAINTS_KEY, complaintsData.toString());
    }

    /** A tapped push opens the inbox; else deep link data handed on by the launcher, or a link in the intent's data. */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        if ("action_generic_text".equals(intent.getAction())) { navigateTo(2002, false, null); return; }
        DeeplinkData data = (DeeplinkData) intent.getSerializableExtra("deeplink_data_key");
        if (data == null) data = DeeplinkNavigator2.fromIntent(intent);
        if (data != null) DeeplinkNavigator.getInstance().navigate(data, this);
        else if (intent.getData() != null) DeeplinkNavigator2.open(this, this, intent.getData().toString());
    }

    // ---- screens by id ----

    @Override
    public final BaseFragment navigateTo(int menuId, boolean updateActionBar) {
        return navigateTo(menuId, updateActionBar, null);
    }

    /**
     * Shows the screen with this id. With clearAll, the back stack is emptied first (the top-level
     * menu screens); the dashboard itself is the stack's root. A screen already shown gets the new
     * arguments instead of a second copy. Unknown ids show nothing and return null.
     */
    @Override
    public final BaseFragment navigateTo(int menuId, boolean clearAll, Bundle params) {
        closeMenu();
        if (menuId == 1001) {
            clearStack();
            final Fragment current = getSupportFragmentManager().findFragmentById(R.id.root_container);
            if (current instanceof DashboardFragment) {
                if (params != null) ((DashboardFragment) current).onNewArguments(params);
                return (BaseFragment) current;
            }
            final BaseFragment dashboard = DashboardFragment.newInstance(params);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root_container, dashboard, dashboard.getFragmentTag())
                    .commitAllowingStateLoss();
            return dashboard;
        }
        if (menuId == 3001) {
            // Log out: after the confirmation, the registration is deactivated on the server.
            DialogHelper.createLogoutDialog(this, new Runnable() {
                @Override
                public void run() {
                    progressDialog = DialogHelper.loggingOutProgress(DashBoardActivity.this);
                    progressDialog.show();
                    AmApplication.getControllerService().getControllers().getRegistrationController().doDeactivation();
                }
            }, new Runnable() {
                @Override
                public void run() {
                }
            }).show();
            return null;
        }
        if (menuId == 2036) {
            // A data screen of the dashboard opens as a bottom sheet over the current screen.
            WallBottomSheetFragment.newInstance(params)
                    .show(getSupportFragmentManager(), WallBottomSheetFragment.TAG);
            return null;
        }
        if (openOutside(menuId, params)) return null;
        final BaseFragment fragment = createScreen(menuId, params);
        if (fragment == null) return null;
        if (params != null && fragment.getArguments() == null) fragment.setArguments(params);

        final String tag = fragment.getFragmentTag();
        final Fragment shown = getSupportFragmentManager().findFragmentByTag(tag);
        if (shown instanceof BaseFragment && shown.isVisible()) {
            if (params != null) ((BaseFragment) shown).onNewArguments(params);
            return (BaseFragment) shown;
        }
        if (clearAll) clearStack();
        showWithHistory(fragment, tag);
        return fragment;
    }

    /** The ids that open outside this activity: FAQ, live chat, e-mail, request, voicemail call; the home after a plan upgrade (2030), started anew. */
    private boolean openOutside(int id, Bundle args) {
        switch (id) {
            case 2001: CustomChatActivity.start(this, new ZopimChat.SessionConfig()); return true;
            case 2010: GeneralUtils.sendSupportEmail(this, GeneralUtils.getSupportEmailSubject(), GeneralUtils.getSupportEmailBody()); return true;
            case 2011: AppDialogs.openFaqFromBundle(this, args); return true;
            case 2017: SupportManager.openCustomRequest(this); return true;
            case 2018: GeneralUtils.callSupportNumber(this, "+6590001234"); return true;
            case 2030: startActivity(new Intent(this, DashBoardActivity.class)); finish(); return true;
            default: return false;
        }
    }

    /** The screen for an id of the subscriber menu, settings, help and deep links. */
    private BaseFragment createScreen(int id, Bundle args) {
        switch (id) {
            case 1002: return new ProfileFragment();
            case 1003: return new CustomizePlanFragment();
            case 1004: return new BillsTimelineFragment();
            case 1005: return new CustomerSupportFragment();
            case 1006: return new CirclesTalkFragment();
            case 1007: return new SettingsFragment();
            case 1009: return new DeviceDetailsFragment();
            case 1010:
            case 2014: return CircleSwitchUpgradeFragment.Companion.newInstance(args);
            case 2002: return NotificationFragment.newInstance(args);
            case 2003: return UpdateCreditCardFragment.newInstance(args);
            case 2004: return CreditCardWarningFragment.newInstance(false, args);
            case 2005: return AddressEditFragment.newInstance(args);
            case 2006: return ProfileEditFragment.Companion.newInstance(args);
            case 2007: return new BonusCodeFragment();
            case 2008: return new LeaderboardFragment();
            case 2009:
            case 3020: return new PortInFragment();
            case 2013: return PromoDetailsFragment.Companion.newInstance(args != null ? args.getString("promo_id", "") : "");
            case 2023: return ReportDataFragment.newInstance(args);
            case 2024: return ReportDataFragmentDetails.newInstance(args);
            case 2025: return ReportDataFragmentDone.newInstance(args);
            case 2026: return ReportDataFragmentLocation.newInstance(args);
            case 2027: return BillHistoryFragment.newInstance(args);
            case 2028: return ZendeskTicketsFragment.newInstance(args);
            case 2029: return CirclesZeroUpgradeFragment.Companion.newInstance(args);
            case 2037: return BonusFragment.newInstance(args);
            case 2038: return ReferralCodeFragment.newInstance(args != null ? args.getString("referral_code_key") : null);
            case 10006: return EmailVerificationFragment.Companion.newInstance(args);
            case 3002: return new AboutFragment();
            case 3004: return new GuidedTourFragment();
            case 3010: return new SecurityOptionsFragment();
            case 3014: return new DebugSettingFragment();
            case 3015: return RoamingAlertFragment.newInstance(new UserPreferences(this).roamingCapNotificationSetting.getValueId());
            case 3016: return RoamingCapFragment.newInstance(new UserPreferences(this).roamingCapSetSetting.getValueId());
            case 3022: return new LicensesFragment();
            case 5001: return CountryFragment.newInstance(true);
            case 5003: return CountryFragment2.newInstance(true);
            case 5002: return NetworkStatisticsFragment.newInstance(args);
            case 10003: return LikedPostsFragment.Companion.newInstance(args);
            case 10008: return DiscoverFragment.newInstance(args);
            case 10010: return NCLFilterFragment.newInstance(args);
            case 10011: return new NclRewardFragment();
            default: return null;
        }
    }

    @Override
    public final BaseFragment openScreen(int screenId, boolean clearAll, Bundle bundle) {
        return navigateTo(screenId, clearAll, bundle);
    }

    @Override
    public final BaseFragment showDashboard() {
        return navigateTo(1001, true, null);
    }

    @Override
    public final void closeMenu() {
        if (drawerLayout != null) drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public final boolean hasFragment(String tag) {
        return isFragmentVisible(tag);
    }

    @Override
    public final void clearStack() {
        final FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0 && !manager.isStateSaved()) {
            manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public final FragmentManager getNavigationFragmentManager() {
        return getSupportFragmentManager();
    }

    @Override
    public final Context getContext() {
        return this;
    }

    @Override
    public final Handler getHandler() {
        return handler;
    }

    /** A group picked on the leaderboard opens its full ranking. */
    @Override
    public final void onLeaderSelected(LeaderBoardModel leaderBoardModel, boolean isGoldenCircle) {
        getSupportFragmentManager().beginTransaction().replace(R.id.root_container, FullRankLeaderboardFragment.newInstance(leaderBoardModel, isGoldenCircle),
                FullRankLeaderboardFragment.TAG).addToBackStack(FullRankLeaderboardFragment.TAG).commitAllowingStateLoss();
    }

    /** A link picked on a screen (card, article, dialog) is opened as a deep link. */
    @Override
    public final void onResult(String result) {
        if (!TextUtils.isEmpty(result)) DeeplinkNavigator2.open(this, this, result);
    }

    /** The referral card's edit icon opens the referral code editor with the code it shows. */
    @Override
    public final void onCodeSelected(String code) {
        final Bundle args = new Bundle();
        args.putString("referral_code_key", code);
        navigateTo(2038, false, args);
    }

    // ---- screens opened by the profile editor (NCLFragmentNavigator) ----

    @Override
    public final BaseFragment createFragment(int index, boolean isFromPush) {
        return navigateTo(index, false, null);
    }

    @Override
    public final BaseFragment createFragmentWithArgs(int index, boolean isFromPush, Bundle args) {
        return navigateTo(index, false, args);
    }

    @Override
    public final void clearFragments() {
        showDashboard();
    }

    // ---- onboarding tour host ----

    /** The tour ends (done or skipped): it is not shown again and the dashboard opens. */
    @Override
    public final void onComplete() {
        CredentialsPreferences.getInstance().setFirstRegister(false);
        showDashboard();
    }

    @Override
    public final void onSkip() {
        onComplete();
    }

    @Override
    public final void onBack() {
        onBackPressed();
    }

    /** The welcome page's nickname and avatar, each sent only when changed. */
    @Override
    public final void onCardAdded(String cardId, boolean enabled, android.net.Uri imageUri, boolean animate) {
        AmApplication.getControllerService().getControllers().getAccountController().updateProfile("", false, cardId, enabled, imageUri, animate);
    }

    // ---- dashboard host ----

    /** The dashboard's menu button opens the left menu. */
    @Override
    public final void onNavigate() {
        if (drawerLayout != null) drawerLayout.openDrawer(GravityCompat.START);
    }

    /** A loaded dashboard that carries a rating question shows the rating prompt, one at a time. */
    @Override
    public final void onDataLoaded(DashboardDataModel model) {
        if (model.mAppAnalyticsModel == null || isFinishing() || (ratingDialog != null && ratingDialog.isShowing())) return;
        ratingDialog = new RatingDialog();
        ratingDialog.show(this, model.mAppAnalyticsModel);
    }

    /** A dashboard card's action code is the id of the screen it opens. */
    @Override
    public final void onErrorCode(int code) {
        navigateTo(code, false, null);
    }

    /** A dashboard card asks for the dashboard to be reloaded. */
    @Override
    public final void onRefresh() {
        final Fragment current = getSupportFragmentManager().findFragmentById(R.id.root_container);
        if (current instanceof DashboardFragment) ((DashboardFragment) current).refresh(false);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeMenu();
            return;
        }
        handleBack(true);
    }

    // ---- settings screens ----

    /** The roaming spend alert picked (0 = off) is sent to the server as the account's setting. */
    @Override
    public final void onSpendingCapSelected(int capValue) {
        UserPreferences.putCachedValue("roaming_cap_notification_amount", capValue);
    }

    /** The roaming cap the server accepted is kept for the settings list. */
    @Override
    public final void onCapSelected(int selectedAmount) {
        new UserPreferences(this).roamingCapSetSetting.setValue(selectedAmount);
    }

    /** A Circles Switch account's roaming cap or card warning screen is done: it goes back. */
    @Override
    public final void onDone() {
        onBackPressed();
    }

    /** After an early upgrade the dashboard shows the new plan and the port-in status. */
    @Override
    public final void onPortInStatus(PortInStatusModel portInStatus) {
        navigateTo(1001, true, null);
    }

    // ---- data issue report ----

    /** Stores one answer of the data-issue report under its question type; null is skipped. */
    public final void saveComplaint(ReportDataComplaints complaint) {
        if (complaint == null) return;
        if (complaintsData == null) complaintsData = new JSONObject();
        try {
            complaintsData.put(complaint.getType().toString(), complaint.getValue());
        } catch (JSONException ignored) {
            // A non-null string key and value are always accepted.
        }
    }

    public final void clearComplaintsData() {
        complaintsData = null;
    }

    /** The stored answers, by question type; null when none are stored. */
    public final JSONObject readComplaintsData() {
        return complaintsData;
    }

    /** Attaches the speed-test report to the data-issue report. */
    public final void attachSpeedtestResult(String report) {
        saveComplaint(new ReportDataComplaints(ReportDataModelType.REPORT_DATA_SPEEDTEST_RESULT, report));
    }

    /**
     * Records whether location is on as an analytics user property, and as a line of the app-state
     * log (location_list.data) with the nearby-deals setting, which SubmitAppStateService uploads.
     */
    public static void logLocationSetting(boolean enabled) {
        AmApplication.getInstance().getAnalytics().setUserProperty("location_enabled", String.valueOf(enabled));
        String line = "timestamp=" + System.currentTimeMillis() + ",location_service=" + (enabled ? 1 : 0)
                + ",nearby_deals=" + (UserPreferences.getInstance().locationBasedMarketingSetting.get() ? 1 : 0) + "\n";
        try (FileOutputStream out = AmApplication.getAppContext().openFileOutput("location_list.data", Context.MODE_APPEND)) {
            out.write(line.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A donor network or start date picked for the port-in form goes back to the port-in screen. */
    @Override
    public final void onOptionSelected(int itemType, int selectedPosition) {
        Fragment portIn = getSupportFragmentManager().findFragmentByTag(PortInFragment.TAG);
        if (portIn instanceof PortInOptionFragment.OptionSelectedListener) {
            ((PortInOptionFragment.OptionSelectedListener) portIn).onOptionSelected(itemType, selectedPosition);
        }
    }

    /** A grouped add-on picked on the customise screen opens the list of its sub-add-ons. */
    @Override
    public final void onControllerReady(SubPlusAddonListFragment.DataController dataController) {
        final RoamingSettingsListActivity.RoamingLauncher launcher = new RoamingSettingsListActivity.RoamingLauncher();
        launcher.setController(dataController);
        launcher.show(this);
    }

    /** A country picked in the rates list (#5001) opens its IDD and roaming rates. */
    @Override
    public final void onCountrySelected(String countryISO, String displayName) {
        final Bundle args = new Bundle();
        args.putString("country_iso", countryISO);
        args.putString("country_name", displayName);
        final CountryRatesFragment rates = new CountryRatesFragment();
        rates.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, rates, rates.getFragmentTag())
                .addToBackStack(rates.getFragmentTag())
                .commitAllowingStateLoss();
    }

    /** The card page (#2003) ended: the card is on file; the screen then goes back. */
    @Override
    public final void onUpdateSucceeded(String creditCardNumber, String creditCardIssuerType) {
        DialogHelper.createResourceDialog(this, R.string.credit_card_update_dialog_title, R.string.credit_card_updated_extra_info).show();
    }

    /** The card page (#2003) ended with an error: its title and message; the screen then goes back. */
    @Override
    public final void onUpdateFailed(String errorTitle, String errorMessage) {
        DialogHelper.createMessageDialog(this, errorTitle, errorMessage).show();
    }
}
