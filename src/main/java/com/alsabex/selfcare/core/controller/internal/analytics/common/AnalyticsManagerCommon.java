/*
 * Sends the app's analytics events to two backends: a Tag Manager data layer and Firebase
 * Analytics. setListener assigns the data layer and starts the asynchronous container load;
 * trackEvent is the funnel that nearly every callback here uses. Each callback turns a UI or
 * account action into fixed event, category and action strings, plus a label and an integer value,
 * with prices sent as hundredths. trackEvent only pushes to the data layer after setListener has
 * run, and openScreen sends nothing at all before then. The user's googleAnalyticsSetting gates
 * every send, and a remote Firebase flag also gates the Firebase sends.
 */
package com.alsabex.selfcare.core.controller.internal.analytics.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.alsabex.database.common.prefs.LocalPreferences;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.prefs.FirebaseConfigHelper;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.BoostFormatter;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Handles all the analytics related methods and Controller data
 */
public final class AnalyticsManagerCommon implements ControllerCallbacks {

    /**
     * Read once when the class is initialised. setListener reads ServerConfig.loggingEnabled
     * directly instead, so the two can differ if that value changes later.
     */
    private static final boolean debugEnabled = ServerConfig.loggingEnabled;
    private final ControllerComponent controller;

    // preferences to store whether app is already launched
    private SettingsPreferences preferences;
    /**
     * Its googleAnalyticsSetting is read again on every track and openScreen call, so a change to
     * the setting takes effect on the next event.
     */
    private UserPreferences userData;
    /**
     * Assigned only inside the container-load callback, and on every result, including failed
     * ones.
     */
    private ContainerHolder containerHolder;
    /**
     * Set from the holder before its status is checked, so it can hold a container from an
     * unsuccessful load.
     */
    private Container container;
    /**
     * Null until setListener runs. Until then trackEvent skips the data-layer push, and openScreen
     * skips both backends.
     */
    private DataLayer dataLayer;
    /**
     * Obtained from the application once. It may be null, which trackEvent checks for.
     */
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Both preference stores are built from the controller's context, so the controller must
     * already have a context when it is passed in.
     */
    public AnalyticsManagerCommon(ControllerComponent controllerComponent) {
        controller = controllerComponent;
        preferences = new SettingsPreferences(controller.getContext());
        userData = new UserPreferences(controller.getContext());
        firebaseAnalytics = AmApplication.getInstance().getAnalytics();
        // The returned value is ignored; only the call itself matters here.
        AmApplication.getRemoteConfig();
    }

    /**
     * Loads the Google Tag Manager container and notifies the listener about the result
     */
    @Override public final void setListener(final ControllerCallbacks.Listener listener) {
        // setVerboseLoggingEnabled is applied to this same TagManager instance, and the data layer
        // is taken from the singleton again on the next lines.
        TagManager tagManager = TagManager.getInstance(controller.getContext());
        tagManager.setVerboseLoggingEnabled(ServerConfig.loggingEnabled);
        // Assigned synchronously, before the container load completes, so events can reach the
        // data layer even when the load later fails.
        dataLayer = TagManager.getInstance(controller.getContext()).getDataLayer();
        String containerId = ServerConfig.gtmContainerId;
        int configRes = ServerConfig.gtmConfigRes;

        // configRes is the bundled default container; the library prefers a saved or network
        // container over it. The 2-second timeout passed to setResultCallback means onResult still
        // runs, with a non-success status, if loading takes longer.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(containerId, configRes);

        // result is a callback that is called when container is loaded
        pending.setResultCallback(new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(ContainerHolder cc) {
                // The holder and container are stored before the status check, so both fields are
                // set on failure as well as success.
                containerHolder = cc;
                container = containerHolder.getContainer();
                if (!containerHolder.getStatus().isSuccess()) {
                    if (debugEnabled) {
                        AppLogger.logError("AnalyticsManagerCommon",
                                "loadGoogleTagManger: failure loading container");
                    }
                    // A failed load shows a toast to the user as well as logging, and then returns
                    // before onReady. The listener gets exactly one of onPause or onReady.
                    Toast.makeText(controller.getContext(),
                            "Can not load Google Tag Manager "
                            + "Container",
                            Toast.LENGTH_LONG)
                         .show();
                    // A null listener is allowed; the toast and the return still happen.
                    if (listener != null) {
                        listener.onPause();
                    }
                    return;
                }

                if (debugEnabled) {
                    AppLogger.logDebug("AnalyticsManagerCommon",
                            "loadGoogleTagManger: container holder was loaded");
                }

                // Reached only when the status is successful.
                if (listener != null) {
                    listener.onReady();
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    @Override public final void trackEvent(String event, String category, String action, String label, int value) {
        // When the user setting is off, neither backend receives anything, and only the debug log
        // line below runs.
        if (userData.googleAnalyticsSetting.get()) {
            // The data-layer map includes "value" only when value > 0. For example, plusRemoved
            // with price 2.5 passes -250, so the data layer gets no value key while Firebase still
            // receives -250.
            @SuppressWarnings("unchecked") Map<String, Object> dataLayer =
                    value > 0 ? DataLayer.mapOf("event", event, "category", category, "action", action,
                            "label", label, "value", value) :
                            DataLayer.mapOf("event", event, "category", category, "action", action, "label",
                                    label);
            // this.dataLayer is the field; the local map declared just above shadows the name.
            if (this.dataLayer != null) {
                if (debugEnabled) {
                    AppLogger.logDebug("AnalyticsManagerCommon",
                            "trying pushEvent GA: event="
                                    + event
                                    + ", category="
                                    + category
                                    + ", action="
                                    + action
                                    + ", label="
                                    + label
                                    + (value > 0 ? ", value=" + value : ""));
                }
                this.dataLayer.pushEvent(event, dataLayer);
            } else {
                // Logged with android.util.Log regardless of debugEnabled.
                Log.d("AnalyticsManagerCommon", "mDataLayer is null");
            }
            if (firebaseAnalytics != null) {
                // A second, remote gate on top of the user setting. The Firebase send can be
                // skipped even when the data-layer push happened.
                if (FirebaseConfigHelper.getInstance()
                                        .isAnalyticsEnabled()) {
                    if (debugEnabled) {
                        AppLogger.logDebug("AnalyticsManagerCommon",
                                "trying pushEvent FA: event="
                                        + event
                                        + ", category="
                                        + category
                                        + ", action="
                                        + action
                                        + ", label="
                                        + label
                                        + (value > 0 ? ", value=" + value : ""));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("category", category);
                    bundle.putString("action", action);
                    bundle.putString("label", label);
                    // Unlike the data-layer map, the bundle always carries value, including 0 and
                    // negative numbers.
                    bundle.putInt("value", value);
                    firebaseAnalytics.logEvent(event, bundle);
                } else {
                    Log.d("AnalyticsManagerCommon", "mFirebaseAnalytics is disabled");
                }
            } else {
                Log.d("AnalyticsManagerCommon", "mFirebaseAnalytics is null");
            }
        } else {
            if (debugEnabled) {
                AppLogger.logDebug("AnalyticsManagerCommon",
                        "pushEvent: analytics is disabled, can not send event " + event);
            }
        }
    }

    /**
     * Pushes the string screenName to DataLayer as EventName = "openScreen" and keyName = "screenName"
     *
     * @param screenName Name of the screen as String
     */
    @Override public final void openScreen(final Activity activity, final String screenName) {
        // Check if analytics is enabled and the data layer is available
        boolean analyticsEnabled = userData.googleAnalyticsSetting.get();

        // The screen name is logged before the enabled check, so it appears even when nothing is
        // sent.
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "pushEvent[openScreen]: screenName=" + screenName);
        }
        // Both backends hinge on dataLayer being non-null. Before setListener has run, even the
        // Firebase screen update is skipped, which differs from trackEvent.
        if (analyticsEnabled && dataLayer != null) {
            // Push the event type "openScreen" and event value to the data layer
            dataLayer.pushEvent("openScreen", DataLayer.mapOf("screenName", screenName));
            // A null or finishing activity skips only the Firebase screen update; the data-layer
            // push has already happened.
            if (activity != null) {
                if (!activity.isFinishing()) {
                    // Firebase requires setCurrentScreen to be called on the main thread, so the
                    // call is posted there. This lets openScreen be called from any thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The remote flag is read when the runnable runs, not when openScreen
                            // was called.
                            if (FirebaseConfigHelper.getInstance()
                                                    .isAnalyticsEnabled()) {
                                // firebaseAnalytics is not null-checked here, unlike in
                                // trackEvent.
                                firebaseAnalytics.setCurrentScreen(activity, screenName, null);
                            }
                        }
                    });
                }
            }
        } else {
            if (debugEnabled) {
                AppLogger.logDebug("AnalyticsManagerCommon",
                        "pushEvent: analytics is disabled, can not send event openScreen");
            }
        }
    }

    @Override public final void onTimestamp(long responseTime) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackAgentResponseTime: responseTime=" + responseTime);
        }
        // The long is narrowed to int. A responseTime of 0 or less sends no value to the data
        // layer.
        trackEvent("helpChatFirstResponseReceived", "Help", "First Chat Response Received",
                "", (int) responseTime);
    }

    /**
     * Only logs; no event is sent for this callback.
     */
    @Override public final void onStop() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackAgentNotAvailable");
        }
    }

    /**
     * The name becomes the event label; the value is 0.
     */
    @Override public final void onMessage(String name) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackHelpFaqItemView: name=" + name);
        }
        trackEvent("helpFAQItemViewed", "Help", "FAQ Item Viewed", name, 0);
    }

    /**
     * The search query is sent as the label.
     */
    @Override public final void onNameChanged(String query) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackHelpFaqItemSearched: query=" + query);
        }
        trackEvent("helpFAQSearched", "Help", "FAQ Searched", query, 0);
    }

    @Override public final void onDestroy() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackHelpEmailSent");
        }
        // Fixed strings with an empty label and value 0.
        trackEvent("helpEmailSent", "Help", "Email Sent", "", 0);
    }

    @Override public final void onItemSelected(String eventName, String categoryName, String actionName) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackUserUIEvents : eventName : " +
                    eventName + ", categoryName : " + categoryName + ", actionName : " + actionName);
        }
        // The event, category and action come from the caller unchanged; the label is always
        // empty.
        trackEvent(eventName, categoryName, actionName, "", 0);
    }

    @Override public final void onIndexSelected(int userRating) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackRateAcmeEvent, userRating : " +
                    userRating);
        }
        // The rating is the event value, so a rating of 0 reaches only Firebase.
        trackEvent("rateCirclesCare", "RateUs", "Rate CirclesCare", "", userRating);
    }

    @Override public final void onRequestSent(String event, String category, String action, String label) {
        // onRequestSent and the three callbacks below are identical pass-throughs with value 0.
        trackEvent(event, category, action, label, 0);
    }

    @Override public final void onResponseReceived(String event, String category, String action, String label) {
        trackEvent(event, category, action, label, 0);
    }

    @Override public final void onRefreshed(String event, String category, String action, String label) {
        trackEvent(event, category, action, label, 0);
    }

    @Override public final void onRecordSaved(String event, String category, String action, String label) {
        trackEvent(event, category, action, label, 0);
    }

    @Override
    public final void onLocationUpdated(double newPrice, double oldPrice, float newData, float oldData,
            float newCall, float oldCall, float newSms, float oldSms) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPlanUpdate: newPrice=" + newPrice + ", oldPrice=" + oldPrice +
                            ", newDataValue=" + newData + ", oldDataValue=" + oldData +
                            ", newCallValue=" + newCall + ", oldCallValue=" + oldCall +
                            ", newSmsValue=" + newSms + ", oldSmsValue=" + oldSms);
        }
        // The three checks are independent, so one call can emit up to three events. Each carries
        // the same price delta in hundredths. Example: newData 2048, oldData 1024, newPrice 20.0,
        // oldPrice 18.0 gives label "2 MB" and value 200.
        if (newData != oldData) {
            trackEvent("baseDataChanged", "Customization", "Base Data Changed",
                    ((newData > 0) ? (int) (newData / 1024) : 0) + " MB",
                    (int) ((newPrice - oldPrice) * 100));
        }
        if (newCall != oldCall) {
            trackEvent("baseTalkChanged", "Customization", "Base Talk Changed",
                    ((newCall > 0) ? (int) (newCall / 60) : 0) + " mins",
                    (int) ((newPrice - oldPrice) * 100));
        }
        // The SMS label is the raw count cast to int, with no scaling, unlike data and calls.
        if (newSms != oldSms) {
            trackEvent("baseTextChanged", "Customization", "Base Text Changed",
                    (int) newSms + " SMS", (int) ((newPrice - oldPrice) * 100));
        }
    }

    @Override public final void onAmountChanged(double price, float dataValue, String userAction) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackBoost: price=" + price + ", dataValue=" + dataValue + ", ecId=" + userAction);
        }
        // The label and the action text both come from BoostFormatter. userAction is used only in
        // the debug log.
        String boostAmount = BoostFormatter.plusMegabytes(dataValue);

        trackEvent("boostDataAdded", "Boost", BoostFormatter.boostAddedMessage(price),
                boostAmount, BoostFormatter.toHundredths(price));
    }

    @Override public final void onItemPriced(String name, String action, double price) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPlusAddonAdded: name=" + name + ", ecId=" + action + ", price=" + price);
        }
        // Casting to int truncates toward zero. For example, a price of 2.5 gives 250.
        trackEvent("plusAdded", "Customization", "Plus Added", name,
                (int) (price * 100));
    }

    @Override public final void onItemCharged(String name, String action, double price) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPlusAddonRemoved: name=" + name + ", ecId=" + action);
        }
        // The value is negated, so removals carry a negative amount, which reaches Firebase but
        // never the data layer.
        trackEvent("plusRemoved", "Customization", "Plus Removed", name,
                -(int) (price * 100));
    }

    @Override public final void onChargeFailed(String name, String action, double price) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPlusTalkAddonAdded: name=" + name + ", ecId=" + action + ", price=" + price);
        }
        // Despite the callback's name, this sends a "talkPlusAdded" event with the positive price
        // in hundredths.
        trackEvent("talkPlusAdded", "CirclesTalk", "Talk Plus Added", name, (int) (price * 100));
    }

    @Override public final void onTotalChanged(final String name, final String userAction,
            final double changeAmountValue) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPlusTalkAddonRemoved: name=" + name + ", ecId=" + userAction);
        }
        // The amount is negated in the same way as plusRemoved.
        trackEvent("talkPlusRemoved", "CirclesTalk", "Talk Plus Removed", name,
                -(int) (changeAmountValue * 100));
    }

    @Override public final void onRateChanged(final float selectedCredits, final String userAction,
            final double changeAmountValue) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPlusTalkCreditsAdded: value=" + selectedCredits + ", ecId=" + userAction +
                            ", price=" + changeAmountValue);
        }
        trackEvent("talkCreditsAdded", "CirclesTalk", "Talk Credits Added",
                "Plus Talk " + (int) ((double) selectedCredits + 0.5d),
                (int) (changeAmountValue * 100));
    }

    @Override public final void onError(String alertTitle) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackNotificationViewedEvent: " + alertTitle);
        }
        // onError and onWarning share one event name; only the action ("Viewed" or "Clicked")
        // tells them apart.
        trackEvent("notificationEvents", "Notification", "Viewed", alertTitle, 0);
    }

    @Override public final void onWarning(String alertTitle) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackNotificationClickedEvent: " + alertTitle);
        }
        trackEvent("notificationEvents", "Notification", "Clicked", alertTitle, 0);
    }

    @Override public final void onInfo(String portInFromNetwork) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackPortInRequest: portInFromNetwork: " + portInFromNetwork);
        }
        // The network name is sent as the label.
        trackEvent("portInRequest", "PortIn", "PortIn Requested", portInFromNetwork, 0);
    }

    @Override public final void clearView() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackUpdateReferralCode");
        }
        trackEvent("updateReferralCode", "Referral Code", "Update Referral Code", "", 0);
    }

    @Override public final void onCountChanged(int accountAlarmCap) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackUpdateRoamingUsageAlertValue");
        }
        // The alert cap is the event value, so a cap of 0 is omitted from the data layer.
        trackEvent("updateRoamingUsageAlertValue", "Data Roaming Spending Alert",
                "Update Data Roaming Spending Alert Value", "", accountAlarmCap);
    }

    @Override public final void onProgress(int spendingCap) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackUpdateRoamingCapValue");
        }
        // The spending cap is passed straight through as the value.
        trackEvent("updateRoamingCapValue", "Data Roaming Cap",
                "Data Roaming Cap Value Change", "", spendingCap);
    }

    @Override public final void hideKeyboard() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackRoamingCapEmailSent");
        }
        // This reuses the "updateRoamingCapValue" event name used by onProgress; the action text
        // distinguishes the email request.
        trackEvent("updateRoamingCapValue", "Data Roaming Cap",
                "Data Roaming Cap Email Request Sent", "", 0);
    }

    @Override public final void onHandshake() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackUpdateProfileDetails");
        }
        // Fixed strings with no label or value.
        trackEvent("updateProfileDetails", "Profile", "Profile Details Updated", "", 0);
    }

    @Override public final void onSync() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackBillingAddressUpdated");
        }
        // Fixed strings with no label or value.
        trackEvent("billingAddressUpdated", "Profile", "Billing Address Updated", "", 0);
    }

    @Override public final void setEnabled(boolean isChecked) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackUseAutoBoostToggled");
        }
        // The toggle state selects the action text; the label stays constant.
        trackEvent("useAutoBoostToggled", "Settings",
                isChecked ? "Use Auto-Boost Toggled On" : "Use Auto-Boost Toggled Off",
                "Use Auto-Boost", 0);
    }

    @Override public final void setVisible(boolean isChecked) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackShowRoamingInfoToggled");
        }
        trackEvent("showRoamingInfoToggled", "Settings",
                isChecked ? "Roaming Info Toggled On" : "Roaming Info Toggled Off",
                "Roaming Info", 0);
    }

    @Override public final void setLoading(boolean isChecked) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackSendAnalyticsDataToggled");
        }
        // Like every event, this is sent only if googleAnalyticsSetting is true at the moment of
        // the call. Whether a toggle-off is recorded therefore depends on when the caller updates
        // that setting.
        trackEvent("sendAnalyticsDataToggled", "Settings",
                isChecked ? "Send Analytics Data Toggled On" : "Send Analytics Data Toggled Off",
                "Send Analytics Data", 0);
    }

    @Override public final void onToggled(boolean selected, String buttonTitle) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackOnboardingDialog");
        }
        // The accept or reject choice selects the action, and the pressed button's title becomes
        // the label.
        trackEvent("onboardingDialogPresented", "Onboarding",
                selected ? "Onboarding Dialog Accepted" : "Onboarding Dialog Rejected",
                buttonTitle, 0);
    }

    @Override public final void onStatusChanged(boolean selected, String buttonTitle) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackAppUpdateDialog");
        }
        // Same pattern as the onboarding dialog, under the "App Update" category.
        trackEvent("appUpdateAvailable", "App Update",
                selected ? "App Update Accepted" : "App Update Rejected",
                buttonTitle, 0);
    }

    /**
     * This class's own onPause sends a widget-added event. It is separate from listener.onPause,
     * which setListener calls when the container load fails.
     */
    @Override public final void onPause() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackDataWidgetAdded");
        }
        trackEvent("dataWidgetAdded", "Data Widget", "Data Widget Added", "", 0);
    }

    @Override public final void onResetDataWidgetRemoved() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackDataWidgetRemoved");
        }
        // Fixed strings with no label or value.
        trackEvent("dataWidgetRemoved", "Data Widget", "Data Widget Removed", "", 0);
    }

    @Override public final void onRetry() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackDataWidgetTapped");
        }
        // Fixed strings with no label or value.
        trackEvent("dataWidgetTapped", "Data Widget", "Data Widget Tapped", "", 0);
    }

    @Override public final void onAmountSaved(double price, float dataValue, String userAction) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon",
                    "trackDataWidgetBoostOptionsTapped: price=" + price + ", dataValue=" + dataValue +
                            ", ecId=" + userAction);
        }

        // Formatted inline rather than through BoostFormatter. For example, dataValue 1536 gives
        // 1536/1024 = 1.5, truncated to "Plus 1 MB"; a price of 3.0 gives value 300.
        String boostAmount = "Plus " + (int) (dataValue > 0 ? dataValue / 1024 : 0) + " MB";

        trackEvent("dataWidgetBoostOptionsTapped", "Data Widget",
                "Data Widget Boost Options Tapped", boostAmount, (int) (price * 100));
    }

    @Override public final void showToast(final String tabTitle) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackLeaderboardSectionViewed");
        }
        // The tab title is sent as the action, not the label.
        trackEvent("leaderboardSectionViewed", "Leaderboard", tabTitle, "", 0);
    }

    @Override public final void showDialog(final String link) {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackNotificationLinkOpened");
        }
        // The opened link is sent as the label.
        trackEvent("notificationLinkOpened", "Notification", "Notification Link Opened", link, 0);
    }

    @Override public final void onFinish() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackCreditCapPaynowRequested");
        }
        // Fixed strings with no label or value.
        trackEvent("creditCapPayNowRequested", "Bills", "Credit Cap Pay Now", "", 0);
    }

    @Override public final void onCancel() {
        if (debugEnabled) {
            AppLogger.logDebug("AnalyticsManagerCommon", "trackRegistration");
        }
        // Fixed strings with no label or value.
        trackEvent("registrationDone", "Registration", "Registration Done", "", 0);
    }

    /**
     * Clears the "analytics_settings" file, so the next user starts as a first launch.
     */
    @Override public final void clearUserData() {
        // Only the "analytics_settings" store is reset; userData, including
        // googleAnalyticsSetting, is left unchanged.
        preferences.reset();
    }

    /**
     * Intentionally empty; onStart and onResume send nothing.
     */
    @Override public final void onStart() {}

    @Override public final void onResume() {}

    /**
     * An inner class bound to the "analytics_settings" store. toString reads the "app_launched"
     * flag at the time it is called.
     */
    final class SettingsPreferences extends LocalPreferences {

        public SettingsPreferences(Context context) {
            // The store name fixes which preference file reset() clears.
            super(context, "analytics_settings");
        }

        @Override public final String toString() {
            return "CredentialsPreferences{"
                    + "isAppLaunched="
                    + getBoolean("app_launched")
                    + '}';
        }
    }
}
