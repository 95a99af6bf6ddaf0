/*
 * Relays traffic in two directions between the screens and the transport layer. As a callback
 * target, most forward and load methods turn a transport Result into an InternalOperationResult
 * with fromTransport and pass it, along with any payload, to the account listener resolved once in
 * the constructor. As an AccountView, most request methods pass their arguments unchanged to
 * TransportActions; a few first read a stored value or copy a picked Uri into a local file. The
 * profile, dashboard, bonus-screen, subscription and token callbacks also write user, credential,
 * notification or analytics state before or instead of notifying the listener, so later calls such
 * as trackRegistrationSource and requestEmailVerification see those stored values.
 */
package com.alsabex.selfcare.core.controller.internal.analytics.usage;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.EmailModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.PollCardPosition;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.api.model.newsfeed.ArticleActionType;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.client.callback.ScreenCallbacks;
import com.alsabex.selfcare.core.controller.transport.http.TransportActions;
import com.alsabex.selfcare.core.support.SupportManager;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.data.model.BillSummaryDataModel;
import com.alsabex.selfcare.data.model.BillUsageRecordDataModel;
import com.alsabex.selfcare.data.model.BonusScreenDataModel;
import com.alsabex.selfcare.data.model.CirclesTalkDataModel;
import com.alsabex.selfcare.data.model.CustomizeDataModel;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.model.DataScreenDashBoardModel;
import com.alsabex.selfcare.data.model.LeaderBoardScreenData;
import com.alsabex.selfcare.data.model.OnboardingScreenDataModel;
import com.alsabex.selfcare.data.model.PlanSnapshot;
import com.alsabex.selfcare.data.model.PortInStatusModel;
import com.alsabex.selfcare.data.model.ProfileDataModel;
import com.alsabex.selfcare.data.model.RatesModel;
import com.alsabex.selfcare.data.model.TimelineDataModel;
import com.alsabex.selfcare.data.prefs.NotificationPreferences;
import com.alsabex.selfcare.data.prefs.UserGuide;
import com.alsabex.selfcare.logging.AppLogger;
import com.alsabex.selfcare.util.GeneralUtils;
import com.alsabex.selfcare.util.ImageUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class OtherUsageManagerCommon implements AccountView, ScreenCallbacks {
    /**
     * Read once when the class loads. It gates only the exception logging in the file-copy catch
     * blocks.
     */
    private static final boolean debugLogging = ServerConfig.loggingEnabled;
    private static boolean initialized = true;
    /**
     * Source of the Context used for file copies and of the controllers registry that holds the
     * subscription list view.
     */
    private final ControllerComponent controller;
    /**
     * Destination of every outgoing request. It is resolved once, so later changes to the
     * transport component's listener are not seen here.
     */
    private final TransportActions transport;
    /**
     * Receives each forwarded result. Like transport, it is fixed at construction.
     */
    private final ScreenView listener;
    /**
     * Holds the last push given to setPendingPush. Each call replaces the previous value.
     */
    private PushMessage pendingPush;

    /**
     * The controller's transport component and session service must already be available here,
     * because both lookups run in the constructor and their results are stored in final fields.
     */
    public OtherUsageManagerCommon(ControllerComponent controllerComponent) {
        controller = controllerComponent;
        transport = controller.getTransportComponent().getListener();
        listener = controller.getInternalSender().getSessionService().getAccountListener();
    }

    /**
     * The four generic hooks below choose among listener methods by event. Load start goes to
     * showData, load end to refreshView, refresh to showNotice and cancel to showEmpty. Only the
     * wrapped Result is passed.
     */
    @Override
    public void onLoadStart(Result result) {
        listener.showData(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void onLoadEnd(Result result) {
        listener.refreshView(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void onRefresh(Result result) {
        listener.showNotice(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardCancelled(Result result) {
        listener.showEmpty(InternalOperationResult.fromTransport(result));
    }

    /**
     * The listener is called whether or not the request succeeded, so a failed result arrives with
     * the profile as given, possibly null. Preferences are written only when both success and a
     * non-null profile hold.
     */
    @Override
    public void forwardProfile(Result result, ProfileDataModel profile) {
        final boolean success = result.success;
        if (success && profile != null) {
            UserProfileModel profileModel = profile.userProfileModel;
            // applyProfileProperties reads fields without a null check, so
            // profile.userProfileModel must be non-null whenever the response succeeded.
            applyProfileProperties(profileModel);

            // The e-mail is optional. When it is absent, the previously stored "user_email" value
            // stays unchanged.
            final EmailModel emailObject = profileModel.mEmail;
            if (emailObject != null) {
                UserPreferences preferences = new UserPreferences(AmApplication.getAppContext());
                preferences.putString("user_email", emailObject.value);
            }
        }
        listener.showData(InternalOperationResult.fromTransport(result), profile);
    }

    @Override
    public void forwardCustomize(Result result, CustomizeDataModel customize) {
        listener.showData(InternalOperationResult.fromTransport(result), customize);
    }

    /**
     * Unlike forwardProfile, the model is not null-checked. A successful result must carry a
     * dashboard with a profile model, or the field reads throw before the listener is notified.
     */
    @Override
    public void forwardDashboard(Result result, DashboardDataModel dashBoard) {
        final boolean success = result.success;
        if (success) {
            UserProfileModel profileModel = dashBoard.mProfileModel;
            // Stores the name, nickname and avatar and caches the profile first, then writes the
            // names again and the e-mail, so the support init below sees them.
            applyProfileProperties(profileModel);

            UserPreferences preferences = new UserPreferences(AmApplication.getAppContext());
            preferences.setFirstName(profileModel.mFirstName);
            preferences.setLastName(profileModel.mLastName);

            final EmailModel emailObject = profileModel.mEmail;
            if (emailObject != null) {
                preferences.putString("user_email", emailObject.value);
            }
            // The help desk's identity and the chat's visitor take the name and e-mail just stored.
            SupportManager.getInstance().init(0);

            // The plan type is stored in three forms. "plan_name_type" keeps the raw value,
            // "plan_name" keeps the value mapped by GeneralUtils.getPlanName, and
            // setCirclesSwitchUserType receives the raw value.
            final String planType = profileModel.mPlanName;
            preferences.putString("plan_name_type", planType);
            preferences.putString("plan_name", GeneralUtils.getPlanName(planType));
            preferences.setCirclesSwitchUserType(planType);

            preferences.setPlanTerminationDate(profileModel.mTerminationDate);

            // The banner and port-in flags are written only when the switch model is present.
            // Without it, the values stored by an earlier dashboard stay in place.
            if (profileModel.mCirclesSwitchModel != null) {
                preferences.putBoolean("is_upgrade_banner_available",
                        profileModel.mCirclesSwitchModel.upgradeBannerAvailable);
                preferences.setUpgradeBannerAvailableUntilMs(
                        profileModel.mCirclesSwitchModel.upgradeBannerAvailableUntil);
                preferences.putBoolean("is_portin_banner_available",
                        profileModel.mCirclesSwitchModel.portInBannerAvailable);
                preferences.putBoolean("is_portin_pending",
                        profileModel.mCirclesSwitchModel.portInPending);
            }

            // The same raw plan type is mirrored into credential preferences and into the
            // analytics user property "user_type". This keeps the three stores in step after each
            // successful dashboard load.
            CredentialsPreferences.getInstance().putString("user_type", planType);

            AmApplication.getInstance().getAnalytics().setUserProperty(
                    "user_type", planType);
        }
        // Reached on failure as well, so the listener decides how to present a failed dashboard.
        listener.showData(InternalOperationResult.fromTransport(result), dashBoard);
    }

    @Override
    public void forwardUserPlan(Result result, UserPlanModel plan) {
        listener.showData(InternalOperationResult.fromTransport(result), plan);
    }

    @Override
    public void forwardBoostAddons(Result result, List<BoostAddonModel> boosters) {
        // Booster lists go through refreshView, while progress updates use the dedicated
        // onBoostHistoryDataDone hook.
        listener.refreshView(InternalOperationResult.fromTransport(result), boosters);
    }

    @Override
    public void forwardBoostAddonsProgress(Result result, List<BoostAddonModel> boosters) {
        listener.onBoostHistoryDataDone(InternalOperationResult.fromTransport(result), boosters);
    }

    /**
     * The three tracking calls map to transport as stated: start to reload, stop to onNext and
     * reset to onCancel. Nothing is recorded locally.
     */
    @Override
    public void startTracking() {
        transport.reload();
    }

    @Override
    public void stopTracking() {
        transport.onNext();
    }

    @Override
    public void resetTracking() {
        transport.onCancel();
    }

    /**
     * All four payment arguments, including the auto-reload flag, are passed in the same order to
     * makePayment.
     */
    @Override
    public void trackPayment(String paymentId, String description, PaymentType type, boolean autoReload) {
        transport.makePayment(paymentId, description, type, autoReload);
    }

    @Override
    public void trackCartItems(List<AddonSubscription> cart) {
        transport.setAddons(cart);
    }

    @Override
    public void forwardRedirect(Result result, boolean redirect) {
        listener.refreshView(InternalOperationResult.fromTransport(result), redirect);
    }

    @Override
    public void forwardImport(Result result, boolean willImport) {
        listener.showData(InternalOperationResult.fromTransport(result), willImport);
    }

    @Override
    public void forwardRates(Result result, RatesModel rates) {
        listener.showData(InternalOperationResult.fromTransport(result), rates);
    }

    /**
     * Subscribing routes to changeSubscription, while trackUnsubscribe below routes to
     * confirmSubscription. Both take the same action and id pair.
     */
    @Override
    public void trackSubscribe(SubscribeAction action, String subscriptionId) {
        transport.changeSubscription(action, subscriptionId);
    }

    @Override
    public void trackUnsubscribe(SubscribeAction action, String subscriptionId) {
        transport.confirmSubscription(action, subscriptionId);
    }

    /**
     * Tagged counts are delivered through the showEmpty overload that takes a list.
     */
    @Override
    public void forwardTaggedCounts(Result result, List<TaggedCount> codes) {
        listener.showEmpty(InternalOperationResult.fromTransport(result), codes);
    }

    /**
     * Countries and phone codes are passed as two separate lists in that order.
     */
    @Override
    public void forwardCountries(Result result, List<CountryInfo> countries, List<CountryInfo> phoneCodes) {
        listener.showData(InternalOperationResult.fromTransport(result), countries, phoneCodes);
    }

    /**
     * The screen name is handed to openUrl as is.
     */
    @Override
    public void trackScreen(String name) {
        transport.openUrl(name);
    }

    @Override
    public void hideProgress() {
        transport.hideProgress();
    }

    @Override
    public void refresh() {
        transport.onRefresh();
    }

    @Override
    public void showProgress() {
        transport.showProgress();
    }

    @Override
    public void onSelect() {
        transport.onSelect();
    }

    @Override
    public void trackDate(Date date) {
        transport.setSelectedDate(date);
    }

    @Override
    public void onClose() {
        transport.onClose();
    }

    @Override
    public void trackUsageCategory(UsageCategoryType type, AddonType addonType, Date date) {
        transport.filterUsage(type, addonType, date);
    }

    /**
     * A null or empty last id is normalised to "", so transport.showError never receives null. For
     * example, a getLastId of null becomes "".
     */
    @Override
    public void trackLoginSource(String source) {
        // This one takes its Context from the controller, while trackRegistrationSource uses the
        // application context.
        NotificationPreferences preferences = new NotificationPreferences(controller.getContext());
        String lastId = preferences.getLastId();
        if (TextUtils.isEmpty(lastId)) {
            lastId = "";
        }

        transport.showError(lastId);
    }

    /**
     * Sends nothing when the unread value is null or empty. After forwardGcmToken succeeds and
     * sets it to "", later calls here do nothing until the value is set again.
     */
    @Override
    public void trackRegistrationSource() {
        NotificationPreferences preferences = new NotificationPreferences(AmApplication.getAppContext());
        String unread = preferences.getUnread();
        if (!TextUtils.isEmpty(unread)) {
            transport.showMessage(unread);
        }
    }

    @Override
    public void forwardBonusHistory(Result result, List<BonusHistoryModel> history) {
        listener.showHistory(InternalOperationResult.fromTransport(result), history);
    }

    @Override
    public void onOpen() {
        transport.onOpen();
    }

    /**
     * The photo Uri is copied into a local file only when clearPhoto is true. Otherwise, or when
     * copying throws, the file passed on is null. transport.uploadAttachment is called in every
     * case, with both name flags and clearPhoto.
     */
    @Override
    public void updateProfile(final String firstName, final boolean clearFirstName,
                              final String lastName, final boolean clearLastName,
                              final Uri photoUri, final boolean clearPhoto) {

        File f = null;
        if (clearPhoto) {
            try {
                // Uses a fixed directory and the fixed name "my_profile_image.jpg", so each copy
                // reuses the same target name. The last argument is 0 here, while uploadDocument
                // passes 1 for images.
                f = ImageUtils.copyAndCompressFile(controller.getContext(),
                        "/Circles/Images/.profiles/.my",
                        "my_profile_image.jpg",
                        photoUri, 0);
            } catch (Exception e) {
                if (debugLogging) {
                    AppLogger.logException("OtherUsageManagerCommon",
                            "doUpdateProfile: e=" + e.getMessage(), e);
                }
            }
        }

        transport.uploadAttachment(firstName, clearFirstName, lastName, clearLastName, f, clearPhoto);
    }

    @Override
    public void trackAddress(AddressModel address) {
        transport.saveAddress(address);
    }

    /**
     * The three ints go to setDate in the same order.
     */
    @Override
    public void trackThreeCounts(int count1, int count2, int count3) {
        transport.setDate(count1, count2, count3);
    }

    /**
     * The guide ids are read from UserGuide at call time and passed unchanged to
     * transport.showToast. No argument is taken from the caller.
     */
    @Override
    public void showToast() {
        Context context = AmApplication.getAppContext();
        UserGuide userGuide = new UserGuide(context);
        String id = userGuide.getGuideIds();
        transport.showToast(id);
    }

    @Override
    public void showWarning(String screen) {
        transport.showWarning(screen);
    }

    /**
     * trackAmount maps to setStartDate, with the amount string and date in that order.
     */
    @Override
    public void trackAmount(String amount, Date date) {
        transport.setStartDate(amount, date);
    }

    @Override
    public void setAmount(String name, double value) {
        transport.setAmount(name, value);
    }

    @Override
    public void navigateTo(String url) {
        transport.navigateTo(url);
    }

    /**
     * The lifecycle hooks here and below (onStart, onStop, onPause, onResume, onCreate, onDestroy
     * and others) call the same-named transport methods with no local state.
     */
    @Override
    public void onStart() {
        transport.onStart();
    }

    @Override
    public void onStop() {
        transport.onStop();
    }

    @Override
    public void openScreen(String screen) {
        transport.openScreen(screen);
    }

    @Override
    public void showDialog(String name) {
        transport.showDialog(name);
    }

    @Override
    public void onPause() {
        transport.onPause();
    }

    @Override
    public void onResume() {
        transport.onResume();
    }

    @Override
    public void showNotice(String screen) {
        transport.showNotice(screen);
    }

    @Override
    public void onCreate() {
        transport.onCreate();
    }

    /**
     * The two strings and two doubles go to setPlace in the order received.
     */
    @Override
    public void setPlace(String amount, String phoneNumber, double value, double start) {
        transport.setPlace(amount, phoneNumber, value, start);
    }

    /**
     * All seven arguments are passed unchanged to saveEvent. A second trackEvent overload below
     * takes an AnalyticsAnswer instead.
     */
    @Override
    public void trackEvent(String type, String name, Date date, HashMap<String, String> filters,
                           String email, String status, String code) {
        transport.saveEvent(type, name, date, filters, email, status, code);
    }

    @Override
    public void onDestroy() {
        transport.onDestroy();
    }

    @Override
    public void showPrompt(String screen) {
        transport.showPrompt(screen);
    }

    /**
     * The float is forwarded as a zoom value through setZoom.
     */
    @Override
    public void trackFloat(float value) {
        transport.setZoom(value);
    }

    /**
     * Copies the document from dataUri into the same directory as the profile photo, under the
     * caller's name, then uploads it tagged with externalId.
     */
    @Override
    public void uploadDocument(String externalId, Uri dataUri, String name) {
        File f = null;
        final String path = "/Circles/Images/.profiles/.my";
        try {
            boolean isImageFile = false;
            // The image test is case-insensitive on the extension. "Scan.PNG" becomes "scan.png"
            // and counts as an image, while "report.pdf", an empty name or a null name is treated
            // as a plain document.
            if (!TextUtils.isEmpty(name)) {
                final String filenameLowercase = name.toLowerCase();
                isImageFile = filenameLowercase.endsWith(".jpg") || filenameLowercase.endsWith(".png")
                        || filenameLowercase.endsWith(".jpeg") || filenameLowercase.endsWith(".bmp");
            }

            // images go through compression, other documents are copied as they are
            if (isImageFile) {
                // Compressed with mode 1, unlike the profile photo's 0.
                f = ImageUtils.copyAndCompressFile(controller.getContext(), path, name, dataUri, 1);
            } else {
                f = ImageUtils.copyFile(controller.getContext(), path, name, dataUri);
            }

            Log.d("OtherUsageManagerCommon", "doUploadDocument : file name : " + f.getName() + ",  Path :" + f.getPath());
        } catch (Exception e) {
            if (debugLogging) {
                AppLogger.logException("OtherUsageManagerCommon",
                        "doUpdateProfile: e=" + e.getMessage(), e);
            }
        }

        // Called on every path, after the try block finishes or fails.
        transport.uploadFile(externalId, f);
    }

    @Override
    public void forwardBillSummary(Result result, BillSummary summary) {
        listener.showData(InternalOperationResult.fromTransport(result), summary);
    }

    @Override
    public void showChoice(String screen) {
        transport.showChoice(screen);
    }

    @Override
    public void onLoad() {
        transport.onLoad();
    }

    @Override
    public void onShow() {
        transport.onShow();
    }

    @Override
    public void recordLocation(double value1, double value2, double value3, int count) {
        transport.recordLocation(value1, value2, value3, count);
    }

    @Override
    public void trackGeoValues(String name, double value1, double value2, double value3) {
        transport.setPoint(name, value1, value2, value3);
    }

    @Override
    public void showLabel(String screen) {
        transport.showLabel(screen);
    }

    @Override
    public void recordCoordinates(double value1, double value2, int count) {
        transport.recordCoordinates(value1, value2, count);
    }

    /**
     * The code and arbitrary message object go to setValue without inspection.
     */
    @Override
    public void trackPair(String code, Object message) {
        transport.setValue(code, message);
    }

    @Override
    public void onSave() {
        transport.onSave();
    }

    @Override
    public void setEndDate(Date date) {
        transport.setEndDate(date);
    }

    /**
     * The JSON object passed in is handed to handleResponse unchanged.
     */
    @Override
    public void trackJson(JSONObject filters) {
        transport.handleResponse(filters);
    }

    @Override
    public void showLink(String screen) {
        transport.showLink(screen);
    }

    @Override
    public void purchaseTopup(String addonId) {
        transport.purchaseTopup(addonId);
    }

    /**
     * Applies the same photo rule as updateProfile: a compressed copy is made only when clearPhoto
     * is true, and a copy failure leaves the file null. The remaining profile and address fields,
     * the file, the flag and avatarId then go to submitRegistration.
     */
    @Override
    public void updateProfileV3(final String firstName, final String lastName, final String nickName,
                                final String email, final String dateOfBirth,
                                final String houseNo, final String street,
                                final String city, final String postalCode,
                                final String country, final Uri uri,
                                final boolean clearPhoto, final String avatarId) {
        File f = null;
        if (clearPhoto) {
            try {
                f = ImageUtils.copyAndCompressFile(controller.getContext(),
                        "/Circles/Images/.profiles/.my",
                        "my_profile_image.jpg",
                        uri, 0);
            } catch (Exception e) {
                // Logged under "doUpdateProfile v3", so the two update paths can be told apart in
                // logs.
                if (debugLogging) {
                    AppLogger.logException("OtherUsageManagerCommon",
                            "doUpdateProfile v3: e=" + e.getMessage(), e);
                }
            }
        }

        transport.submitRegistration(firstName, lastName, nickName,
                email, dateOfBirth,
                houseNo, street,
                city, postalCode,
                country, f, clearPhoto, avatarId);
    }

    @Override
    public void onHide() {
        transport.onHide();
    }

    /**
     * This overload forwards a ready-made analytics answer to transport.trackEvent.
     */
    @Override
    public void trackEvent(AnalyticsAnswer analytics) {
        transport.trackEvent(analytics);
    }

    /**
     * The poll card position is passed to applyAccountInfo.
     */
    @Override
    public void applyAccountInfo(PollCardPosition position) {
        transport.applyAccountInfo(position);
    }

    @Override
    public void onAttach() {
        transport.onAttach();
    }

    @Override
    public void onDetach() {
        transport.onDetach();
    }

    @Override
    public void onReset() {
        transport.onReset();
    }

    @Override
    public void clearSession() {
        transport.clearSession();
    }

    @Override
    public void logout() {
        transport.logout();
    }

    @Override
    public void refreshAccount() {
        transport.refreshAccount();
    }

    @Override
    public void fetchAccount() {
        transport.fetchAccount();
    }

    @Override
    public void fetchProfile() {
        transport.fetchProfile();
    }

    /**
     * The filter map is passed by reference to setFilters.
     */
    @Override
    public void trackMap(HashMap<String, String> filters) {
        transport.setFilters(filters);
    }

    @Override
    public void trackArticleAction(ArticleActionType action) {
        transport.performArticleAction(action);
    }

    @Override
    public void showTitle(String screen) {
        transport.showTitle(screen);
    }

    @Override
    public void performArticleActionFor(String code, ArticleActionType action) {
        transport.performArticleActionFor(code, action);
    }

    @Override
    public void refreshUsage() {
        transport.refreshUsage();
    }

    @Override
    public void trackIds(List<Integer> list) {
        transport.setSelectedIds(list);
    }

    @Override
    public void refreshPlans() {
        transport.refreshPlans();
    }

    /**
     * The device list is delivered through the showNotice overload.
     */
    @Override
    public void forwardFilters(Result result, List<DeviceModel> filters) {
        listener.showNotice(InternalOperationResult.fromTransport(result), filters);
    }

    @Override
    public void showSubtitle(String screen) {
        transport.showSubtitle(screen);
    }

    @Override
    public void forwardBillSummaryData(Result result, BillSummaryDataModel billSummary) {
        listener.showData(InternalOperationResult.fromTransport(result), billSummary);
    }

    /**
     * The id and the three flags are forwarded in the same order.
     */
    @Override
    public void forwardStatusFlags(Result result, String id, boolean state1, boolean state2, boolean state3) {
        listener.showData(InternalOperationResult.fromTransport(result), id, state1, state2, state3);
    }

    @Override
    public void forwardProgress(Result result) {
        listener.showProgress(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardReference(Result result, String reference, String message) {
        listener.showData(InternalOperationResult.fromTransport(result), reference, message);
    }

    @Override
    public void forwardPromotion(Result result, PromotionInfo promotion) {
        listener.showData(InternalOperationResult.fromTransport(result), promotion);
    }

    @Override
    public void forwardPortInStatus(Result result, PortInStatusModel portInStatus) {
        listener.showData(InternalOperationResult.fromTransport(result), portInStatus);
    }

    @Override
    public void forwardIdLabelPair(Result result, IdLabelPair preference) {
        listener.showData(InternalOperationResult.fromTransport(result), preference);
    }

    @Override
    public void forwardEmpty(Result result, EmptyModel empty) {
        listener.showData(InternalOperationResult.fromTransport(result), empty);
    }

    @Override
    public void forwardBillFile(Result result, BillFileModel billFileModel) {
        listener.showData(InternalOperationResult.fromTransport(result), billFileModel);
    }

    @Override
    public void forwardEmptyRefresh(Result result, EmptyModel empty) {
        listener.refreshView(InternalOperationResult.fromTransport(result), empty);
    }

    /**
     * Writes the name, nickname, avatar and card fields of a profile into user preferences. The model
     * must not be null, because its fields are read directly.
     */
    private static void applyProfileProperties(UserProfileModel model) {
        Context context = AmApplication.getAppContext();
        UserPreferences userPreferences = new UserPreferences(context);
        // The names are set here and again by the dashboard callbacks right after this call.
        userPreferences.setFirstName(model.mFirstName);
        userPreferences.setLastName(model.mLastName);
        userPreferences.putString("nick_name", model.mNickName);
        // May start an avatar download or delete the local copy, depending on the stored id and
        // path.
        applyAvatar(userPreferences, model.mAvatarId);
        // The whole model is cached after the individual fields are written.
        UserPreferences.cacheProfile(model);
    }

    /**
     * Decides whether the avatar must be fetched, kept or removed. A new non-empty id that differs
     * from the stored one triggers a download. The same id also triggers a download when the local
     * path is empty. An empty or null id clears both stored values and deletes the local copy.
     */
    private static void applyAvatar(UserPreferences preferences, String externalId) {
        // Both stored values are read before anything is overwritten. Reading lastId after the put
        // below would always match the new id and hide a change.
        String lastId = preferences.getAvatarExternalId();
        String path = preferences.getAvatarLocalPath();

        // forget a local path that points into external storage
        final String externalStorageDirectoryAbsolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // getAvatarLocalPath must return non-null because trim is called on it. For example, a
        // stored path of "<external root>/a.jpg" is cleared here, which then forces a download
        // even when the id is unchanged.
        if (path.trim().startsWith(externalStorageDirectoryAbsolutePath)) {
            path = "";
            preferences.putString("avatar_local_path", "");
        }

        // The branches below overwrite this: with the id itself when it is non-empty, or with ""
        // when it is null or empty.
        preferences.putString("avatar_external_id", externalId);

        if (!TextUtils.isEmpty(externalId)) {
            preferences.putString("avatar_external_id", externalId);
            // For example, stored "a1" and new "a1" with a kept path means no download. New "b2"
            // means a download, and so does "a1" after the path was cleared.
            if (!externalId.equals(lastId) || TextUtils.isEmpty(path)) {
                AmApplication.getInstance().getControllerService().getControllers()
                        .getAvatarController().downloadAvatar();
            }

        } else {
            // save empty string as external id
            preferences.putString("avatar_external_id", "");

            // clear local path
            preferences.putString("avatar_local_path", "");

            // Paired with clearing the stored path, so no preference points at a deleted file.
            AmApplication.getInstance().getControllerService().getControllers()
                    .getAvatarController().deleteLocalCopy();
        }
    }

    @Override
    public void forwardTimeline(Result result, TimelineDataModel timelineDataModel) {
        listener.showData(InternalOperationResult.fromTransport(result), timelineDataModel);
    }

    @Override
    public void forwardProfilePreference(Result result, ProfilePreference profilePreference) {
        listener.showData(InternalOperationResult.fromTransport(result), profilePreference);
    }

    @Override
    public void forwardCodeMessage(Result result, CodeMessagePair codeMessagePair) {
        listener.showData(InternalOperationResult.fromTransport(result), codeMessagePair);
    }

    @Override
    public void forwardCirclesTalk(Result result, CirclesTalkDataModel talkDataModel) {
        listener.showData(InternalOperationResult.fromTransport(result), talkDataModel);
    }

    @Override
    public void forwardGroup(Result result, NamedGroup model) {
        listener.showData(InternalOperationResult.fromTransport(result), model);
    }

    /**
     * The records are stored in the inbox (SubscriptionListView) before the view is notified, so
     * the screen reads the fresh records.
     */
    @Override
    public void forwardSubscriptions(Result result, List<ContactRecord> records) {
        // Only a successful result replaces the stored items. On failure the earlier records stay,
        // while the listener is still called below with the records passed in.
        if (result.success) {
            controller.getControllers().getSubscriptionListView().setItems(records);
        }
        listener.showData(InternalOperationResult.fromTransport(result), records);
    }

    /**
     * On success the unread value is reset to "", which makes later trackRegistrationSource calls
     * send nothing. The listener is not called here.
     */
    @Override
    public void forwardGcmToken(Result result, String gcmToken) {
        NotificationPreferences preferences = new NotificationPreferences(AmApplication.getAppContext());
        if (result.success) {
            preferences.setUnread("");
        }
    }

    @Override
    public void forwardHistory(Result result) {
        listener.showHistory(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardStatus(Result result) {
        listener.showStatus(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardPromoLocations(Result result, List<PromoLocationModel> items) {
        // Promo locations use the dedicated onPromotionLocationsDataDone hook, while nearby
        // branches go through the showOptions overload.
        listener.onPromotionLocationsDataDone(InternalOperationResult.fromTransport(result), items);
    }

    @Override
    public void forwardNearbyBranches(Result result, List<PromoLocationNearbyBranchesModel> items) {
        listener.showOptions(InternalOperationResult.fromTransport(result), items);
    }

    @Override
    public void forwardMessage(Result result, String noticeMessage) {
        listener.showData(InternalOperationResult.fromTransport(result), noticeMessage);
    }

    @Override
    public void forwardContent(Result result, PromoDialog viewModel) {
        listener.showData(InternalOperationResult.fromTransport(result), viewModel);
    }

    @Override
    public void forwardHideLoading(Result result) {
        listener.hideLoading(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardOptions(Result result) {
        listener.showOptions(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardOnboarding(Result result, OnboardingScreenDataModel onboardingScreenDataModel) {
        listener.showData(InternalOperationResult.fromTransport(result), onboardingScreenDataModel);
    }

    @Override
    public void forwardHideDialog(Result result) {
        listener.hideDialog(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardNavigateBack(Result result) {
        listener.navigateBack(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardRefreshText(Result result, String s) {
        listener.refreshView(InternalOperationResult.fromTransport(result), s);
    }

    @Override
    public void forwardZendeskTickets(Result result, List<ZendeskTicketModel> tickets) {
        // The ticket list goes to showTickets, and the list-less forwardTickets below uses the
        // overload that takes only the result.
        listener.showTickets(InternalOperationResult.fromTransport(result), tickets);
    }

    @Override
    public void forwardNoticeText(Result result, String s) {
        listener.showNotice(InternalOperationResult.fromTransport(result), s);
    }

    @Override
    public void forwardTickets(Result result) {
        listener.showTickets(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardSummary(Result result) {
        listener.showSummary(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardPlanSnapshot(Result result, PlanSnapshot plan) {
        listener.showData(InternalOperationResult.fromTransport(result), plan);
    }

    @Override
    public void forwardPollCard(Result result, PollCardModel pollCardModel) {
        listener.showData(InternalOperationResult.fromTransport(result), pollCardModel);
    }

    @Override
    public void forwardZeroPlanUpgrade(Result result, CirclesZeroPlanUpgradeModel circlesZeroPlanUpgradeModel) {
        listener.showData(InternalOperationResult.fromTransport(result), circlesZeroPlanUpgradeModel);
    }

    @Override
    public void forwardRetry(Result result) {
        listener.showRetry(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardDataScreenPage(Result result, DataScreenPageModel dataScreenPageModel) {
        listener.showData(InternalOperationResult.fromTransport(result), dataScreenPageModel);
    }

    /**
     * On success this writes a smaller set than forwardDashboard: the profile properties, names,
     * optional e-mail and the analytics "user_type". It does not touch the support manager, plan
     * name preferences or credential preferences. The model is not null-checked, so a successful
     * result must carry it with a profile.
     */
    @Override
    public void forwardDataScreenDashboard(Result result, DataScreenDashBoardModel dataScreenDashBoardModel) {
        final boolean success = result.success;
        if (success) {
            UserProfileModel profileModel = dataScreenDashBoardModel.mProfileModel;
            applyProfileProperties(profileModel);

            final String planType = profileModel.mPlanName;

            UserPreferences preferences = new UserPreferences(AmApplication.getAppContext());
            preferences.setFirstName(profileModel.mFirstName);
            preferences.setLastName(profileModel.mLastName);

            final EmailModel emailObject = profileModel.mEmail;
            if (emailObject != null) {
                preferences.putString("user_email", emailObject.value);
            }

            // Keeps the analytics user property in step with the plan type of this dashboard
            // variant too.
            AmApplication.getInstance().getAnalytics().setUserProperty(
                    "user_type", planType);
        }
        listener.showData(InternalOperationResult.fromTransport(result), dataScreenDashBoardModel);
    }

    @Override
    public void forwardNewsFeedGroup(Result result, NewsFeedGroup newsFeedGroup) {
        listener.showData(InternalOperationResult.fromTransport(result), newsFeedGroup);
    }

    /**
     * The article and its page model are passed together, in that order.
     */
    @Override
    public void forwardNewsFeedArticle(Result result, NewsFeedArticle newsFeedArticle, DataScreenPageModel dataScreenPageModel) {
        listener.showData(InternalOperationResult.fromTransport(result), newsFeedArticle, dataScreenPageModel);
    }

    @Override
    public void forwardDataScreenPageRefresh(Result result, DataScreenPageModel dataScreenPageModel) {
        listener.refreshView(InternalOperationResult.fromTransport(result), dataScreenPageModel);
    }

    /**
     * The filter map and page model go to showData together.
     */
    @Override
    public void forwardDataScreenFilters(Result result, HashMap<String, String> filters, DataScreenPageModel dataScreenPageModel) {
        listener.showData(InternalOperationResult.fromTransport(result), filters, dataScreenPageModel);
    }

    @Override
    public void forwardRoamingRates(Result result, RoamingRatesModel roamingRatesModel) {
        listener.showData(InternalOperationResult.fromTransport(result), roamingRatesModel);
    }

    @Override
    public void forwardBillUsageRecord(Result result, BillUsageRecordDataModel billUsageRecordDataModel) {
        listener.showData(InternalOperationResult.fromTransport(result), billUsageRecordDataModel);
    }

    @Override
    public void forwardLeaderBoard(Result result, LeaderBoardScreenData leaderBoardScreenData) {
        listener.showData(InternalOperationResult.fromTransport(result), leaderBoardScreenData);
    }

    @Override
    public void forwardHideKeyboard(Result result) {
        listener.hideKeyboard(InternalOperationResult.fromTransport(result));
    }

    /**
     * Applies only the avatar, using the same fetch, keep or delete rules as applyAvatar. The
     * model is null-checked here, and the listener is called in all cases.
     */
    @Override
    public void forwardBonusScreen(Result result, BonusScreenDataModel bonusScreenDataModel) {
        final boolean success = result.success;
        if (success && bonusScreenDataModel != null) {
            String externalId = bonusScreenDataModel.avatarId;
            UserPreferences preferences = new UserPreferences(AmApplication.getAppContext());
            applyAvatar(preferences, externalId);
        }
        listener.showData(InternalOperationResult.fromTransport(result), bonusScreenDataModel);
    }

    @Override
    public void forwardPrompt(Result result) {
        listener.showPrompt(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void forwardCloseScreen(Result result) {
        listener.closeScreen(InternalOperationResult.fromTransport(result));
    }

    @Override
    public void redeemPromo(String promoId, String code) {
        transport.redeemPromo(promoId, code);
    }

    /**
     * Maps to transport.onRetry rather than a bill-specific transport call.
     */
    @Override
    public void loadBillSummary() {
        transport.onRetry();
    }

    @Override
    public void redeemReward(String rewardId) {
        transport.redeemReward(rewardId);
    }

    /**
     * The address comes from the stored user preferences at call time, not from an argument.
     */
    @Override
    public void requestEmailVerification() {
        transport.requestEmailVerification(new UserPreferences(AmApplication.getAppContext()).getUserEmail());
    }

    @Override
    public void setPendingPush(PushMessage push) {
        // Replaces any earlier pending push and has no other effect here.
        pendingPush = push;
    }

    @Override
    public void requestDeviceDetails() {
        transport.requestDeviceDetails();
    }
}
