/*
 * Turns each TransportActions call into one or more blocking API requests. It routes the parsed
 * reply, or a failed Result, to whichever user, action or screen listener the controller's
 * transport state holds at that moment. The only state shared between calls is the cached profile.
 * The profile loads fill it, partial loads reuse its other part, and each call here that sets the
 * e-mail, nickname, profile details or photo clears it, so the next load fetches both parts. Where
 * an action runs several requests, they run one after another and the first failure abandons the
 * rest.
 */
package com.alsabex.selfcare.core.controller.transport.handler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.SupportDetails;
import com.alsabex.api.http.api.account.AddonExtraUpdateApi;
import com.alsabex.api.http.api.account.AddonTopupListApi;
import com.alsabex.api.http.api.account.AddonTopupUpdateApi;
import com.alsabex.api.http.api.account.AppsGenTwoUsage;
import com.alsabex.api.http.api.account.AvailableBonuses;
import com.alsabex.api.http.api.account.BillDetails;
import com.alsabex.api.http.api.account.BillDownload;
import com.alsabex.api.http.api.account.BillHistory;
import com.alsabex.api.http.api.account.BillPaymentSet;
import com.alsabex.api.http.api.account.BillResendApi;
import com.alsabex.api.http.api.account.BillingAddressApi;
import com.alsabex.api.http.api.account.BonusBanner;
import com.alsabex.api.http.api.account.BonusHistoryApi;
import com.alsabex.api.http.api.account.BonusUse;
import com.alsabex.api.http.api.account.CountriesApi;
import com.alsabex.api.http.api.account.CurrentPoll;
import com.alsabex.api.http.api.account.Dashboard;
import com.alsabex.api.http.api.account.Devices;
import com.alsabex.api.http.api.account.DobVerify;
import com.alsabex.api.http.api.account.EmailSetApi;
import com.alsabex.api.http.api.account.ExtraAddons;
import com.alsabex.api.http.api.account.GameInputApi;
import com.alsabex.api.http.api.account.GeneralAddonUpdate;
import com.alsabex.api.http.api.account.GeneralAddons;
import com.alsabex.api.http.api.account.GeneralAddons2;
import com.alsabex.api.http.api.account.GentwoGeneralUpdateApi;
import com.alsabex.api.http.api.account.GentwoTopupUpdateApi;
import com.alsabex.api.http.api.account.GuideScreensApi;
import com.alsabex.api.http.api.account.IdDigitsVerify;
import com.alsabex.api.http.api.account.LeaderBoard;
import com.alsabex.api.http.api.account.NotificationHistory;
import com.alsabex.api.http.api.account.NotificationResendApi;
import com.alsabex.api.http.api.account.PartnerSubscriptions;
import com.alsabex.api.http.api.account.PaymentCreditCapApi;
import com.alsabex.api.http.api.account.PaymentResultApi;
import com.alsabex.api.http.api.account.PaymentUrlApi;
import com.alsabex.api.http.api.account.PlanDetails;
import com.alsabex.api.http.api.account.PlanRatesApi;
import com.alsabex.api.http.api.account.PlanUpgradeApi;
import com.alsabex.api.http.api.account.PlanUpgradeDetailsApi;
import com.alsabex.api.http.api.account.PlanUsageApi;
import com.alsabex.api.http.api.account.PortInAddApi;
import com.alsabex.api.http.api.account.PortInCancelApi;
import com.alsabex.api.http.api.account.PortInStateApi;
import com.alsabex.api.http.api.account.ProfileBoostsApi;
import com.alsabex.api.http.api.account.ProfileDetails;
import com.alsabex.api.http.api.account.PromotionCodeApi;
import com.alsabex.api.http.api.account.ReadStatusUpdate;
import com.alsabex.api.http.api.account.ReferralCodeAddApi;
import com.alsabex.api.http.api.account.ReferralCodeGetApi;
import com.alsabex.api.http.api.account.RoamingCapApi;
import com.alsabex.api.http.api.account.RoamingRatesApi;
import com.alsabex.api.http.api.account.TopupAddons;
import com.alsabex.api.http.api.account.UsageDetailsApi;
import com.alsabex.api.http.api.account.UsageHistoryApi;
import com.alsabex.api.http.api.account.ZendeskTickets;
import com.alsabex.api.http.api.analytics.AppAnalyticsApi;
import com.alsabex.api.http.api.analytics.AppStateLogApi;
import com.alsabex.api.http.api.analytics.SetAnalyticsApi;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.newsfeed.ArticleActionApi;
import com.alsabex.api.http.api.newsfeed.ArticleDetailsApi;
import com.alsabex.api.http.api.newsfeed.EventActivityApi;
import com.alsabex.api.http.api.newsfeed.EventArticlesApi;
import com.alsabex.api.http.api.newsfeed.EventFiltersApi;
import com.alsabex.api.http.api.newsfeed.HomeFeedApi;
import com.alsabex.api.http.api.profile.ProfileCategorySetApi;
import com.alsabex.api.http.api.profile.ProfileCustomiseApi;
import com.alsabex.api.http.api.profile.ProfileDetailsGetApi;
import com.alsabex.api.http.api.profile.ProfileDetailsSetApi;
import com.alsabex.api.http.api.profile.ProfileDocSetApi;
import com.alsabex.api.http.api.profile.ProfileImageDeleteApi;
import com.alsabex.api.http.api.profile.ProfileImageSetApi;
import com.alsabex.api.http.api.promolocation.LocationSetApi;
import com.alsabex.api.http.api.promolocation.NearbyBranchesApi;
import com.alsabex.api.http.api.promolocation.PromoCodeApi;
import com.alsabex.api.http.api.promolocation.PromoDialogApi;
import com.alsabex.api.http.api.promolocation.PromoLocationListApi;
import com.alsabex.api.http.api.registration.DeactivateApi;
import com.alsabex.api.http.api.registration.GcmSetApi;
import com.alsabex.api.http.api.registration.RegisterApi;
import com.alsabex.api.http.api.registration.RegistrationAuthApi;
import com.alsabex.api.http.api.rewards.AccountRewards;
import com.alsabex.api.http.api.rewards.ClaimRewards;
import com.alsabex.api.http.api.settings.SetOption;
import com.alsabex.api.http.api.settings.SettingsList;
import com.alsabex.api.http.exception.BaseApiException;
import com.alsabex.api.http.exception.HttpStatusDetailedException;
import com.alsabex.api.http.exception.InvalidUserException;
import com.alsabex.api.http.exception.ResultParsingException;
import com.alsabex.api.http.transport.JsonSessionTransportProvider;
import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.ChargeItem;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PollCardPosition;
import com.alsabex.api.model.account.PriceGroup;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.model.newsfeed.ArticleActionType;
import com.alsabex.api.util.DeviceIdentifier;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.client.callback.ActionCallbacks;
import com.alsabex.selfcare.core.controller.transport.client.callback.ScreenCallbacks;
import com.alsabex.selfcare.core.controller.transport.client.callback.UserCallbacks;
import com.alsabex.selfcare.core.controller.transport.http.BaseHttpTransportManager;
import com.alsabex.selfcare.core.controller.transport.http.TransportActions;
import com.alsabex.selfcare.data.account.CredentialsPreferences;
import com.alsabex.selfcare.data.account.UserPreferences;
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
import com.alsabex.selfcare.network.NetworkClients;
import com.alsabex.selfcare.ui.timeline.cardcontainer.BillExpandableDataModel;
import com.alsabex.selfcare.ui.timeline.cardcontainer.BreakdownItem;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The HTTP transport: each action builds its API request, executes it synchronously through
 * JsonSessionTransportProvider and reports the outcome to the listeners of the transport
 * ListenerDispatcher (user, action and screen callbacks). It runs on the transport thread that
 * HandlerTransport posts to, never on the main thread.
 *
 * Loads report their model on success and, on failure, the same callback with a failed Result and
 * no model. Updates that bring back no model report their outcome through onLoadEnd.
 */
public final class CommonTransportHttp extends BaseHttpTransportManager implements TransportActions {

    /**
     * Sent as app_type with registration and settings requests.
     */
    private static final String APP_TYPE = "android";

    /**
     * Supplies the context and the three listener sets; the helpers below look each listener up
     * again on every call instead of holding it.
     */
    private final ControllerComponent controller;

    /** The profile last loaded: the account's, with the nickname and picture of the profile details. */
    private UserProfileModel profile;

    public CommonTransportHttp(ControllerComponent controller) {
        this.controller = controller;
    }

    // region Helpers

    private static <T extends BaseResponse> T execute(ApiRequest<T> request) throws BaseApiException {
        // Synchronous: it returns the parsed response or throws. That is why each public action
        // wraps all of its requests in a single try block.
        return JsonSessionTransportProvider.getInstance().execute(request);
    }

    /**
     * The API error carried by a failure; any other exception (a parser or runtime fault) is
     * wrapped as a parsing failure, so the listeners always get an error.
     */
    private static BaseApiException apiError(Exception e) {
        // For example, an InvalidUserException passes through unchanged. A JSONException thrown
        // while reload parses the analytics body becomes a ResultParsingException wrapping it.
        return e instanceof BaseApiException ? (BaseApiException) e : new ResultParsingException(e);
    }

    private static Result failure(Exception e) {
        // Every failure callback below carries this Result, and every success carries Result.OK.
        return Result.ofError(apiError(e));
    }

    private UserCallbacks users() {
        // The user callbacks are the state's serviceListener field. The lookup is repeated per
        // call, so whichever listener the state holds at that moment is the one reached.
        return controller.getTransportSender().getState().serviceListener;
    }

    private ActionCallbacks actions() {
        // The action callbacks are the state's sessionListener field.
        return controller.getTransportSender().getState().sessionListener;
    }

    private ScreenCallbacks screens() {
        // The screen callbacks are the state's profileListener field.
        return controller.getTransportSender().getState().profileListener;
    }

    private Context context() {
        return controller.getContext();
    }

    private CredentialsPreferences credentials() {
        // A new CredentialsPreferences is built on each call rather than kept in a field.
        return new CredentialsPreferences(context());
    }

    /**
     * The installed version name, sent as version_key.
     */
    private String versionKey() {
        try {
            // Flag 0 asks for no extra package data; only versionName is read.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty version key is sent instead of failing the registration or verification
            // that asked for it.
            return "";
        }
    }

    private String deviceId(String phoneNumber) {
        // Registration by SIM passes an empty number here, so its id is made without a phone
        // number.
        return DeviceIdentifier.getDeviceUuid(context(), phoneNumber);
    }

    /**
     * An update with no model to hand back: its outcome goes to onLoadEnd.
     */
    private void update(ApiRequest<?> request) {
        // Used by the actions whose reply body is not needed.
        try {
            execute(request);
            // onLoadEnd gets only the Result, not which request ended. A screen that starts
            // several of these updates cannot tell them apart by this callback alone.
            screens().onLoadEnd(Result.OK);
        } catch (Exception e) {
            screens().onLoadEnd(failure(e));
        }
    }

    /** The profile with the nickname and picture that the profile details call gives. */
    private ProfileDetails.ProfileDetailsResult loadProfile() throws BaseApiException {
        // The two requests run in order. If the second throws, the cache keeps its old value,
        // because the assignment comes last.
        final ProfileDetails.ProfileDetailsResult result = execute(new ProfileDetails.ProfileDetailsRequest());
        final ProfileDetailsGetApi.ProfileDetailsGetResult details = execute(new ProfileDetailsGetApi.ProfileDetailsGetRequest());
        // The details call's nickname and picture overwrite those fields of the account profile
        // before it is cached.
        result.profile.mNickName = details.nickname;
        result.profile.mAvatarId = details.appPicture;
        // Caches the merged profile for the partial loads and for the callers that need a full
        // profile.
        profile = result.profile;
        return result;
    }

    /**
     * The account's profile, the profile details (nickname, picture) or both loaded anew, the part
     * not asked for as last loaded; both while none has been loaded yet.
     */
    private UserProfileModel loadProfile(boolean account, boolean details) throws BaseApiException {
        // Because && binds tighter than ||, both requests run when there is no cache or when both
        // flags are set. For example, fetchProfile (false, true) skips the account request and
        // updates the cached object itself in place. fetchAccount (true, false) fetches a new
        // account profile and copies the cached nickname and picture onto it.
        if (profile == null || account && details) {
            return loadProfile().profile;
        }
        // When both flags are false, loaded is the cached object and nothing is requested; the
        // copy in the else branch then writes each field onto itself.
        final UserProfileModel loaded = account ? execute(new ProfileDetails.ProfileDetailsRequest()).profile : profile;
        if (details) {
            final ProfileDetailsGetApi.ProfileDetailsGetResult result = execute(new ProfileDetailsGetApi.ProfileDetailsGetRequest());
            loaded.mNickName = result.nickname;
            loaded.mAvatarId = result.appPicture;
        } else {
            loaded.mNickName = profile.mNickName;
            loaded.mAvatarId = profile.mAvatarId;
        }
        // The merged profile becomes the new cache and is returned in the same step.
        return profile = loaded;
    }

    private CustomizeDataModel loadCustomize() throws BaseApiException {
        // The three requests run in argument order: plan, extra add-ons, general add-ons. A
        // failure in any of them throws before the model is built.
        return new CustomizeDataModel(
                execute(new PlanDetails.PlanDetailsRequest()).plan,
                execute(new ExtraAddons.ExtraAddonsAction()).visibility,
                execute(new GeneralAddons.GeneralAddonsAction()).generalAddons);
    }

    // endregion

    // region Registration

    /**
     * Registers the number; an empty number registers by the SIM's serial instead. A reply that
     * already carries the user key is an automatic verification, otherwise it carries the hash of
     * the PIN sent to the number.
     */
    @Override
    public final void register(String countryIso, String countryCode, String phoneNumber) {
        // A null or empty number means registration by the SIM.
        final boolean bySim = TextUtils.isEmpty(phoneNumber);
        try {
            // The by-SIM request sends the SIM serial and a device id made without a number. The
            // by-number request sends the country code, the number and a device id tied to that
            // number.
            final RegisterApi.RegisterRequest request = bySim
                    ? new RegisterApi.RegisterRequest(DeviceIdentifier.getSimSerialNumber2(context()),
                            deviceId(""), versionKey(), APP_TYPE)
                    : new RegisterApi.RegisterRequest(countryCode, phoneNumber, deviceId(phoneNumber),
                            versionKey(), APP_TYPE);
            final RegisterApi.RegisterResponse response = execute(request);
            // A non-empty userKey picks the branch. The country code and number reported come from
            // the response, not from the arguments, which for a SIM registration are empty.
            if (!TextUtils.isEmpty(response.userKey)) {
                users().onAutoVerificationSuccess(response.countryCode, response.phoneNumber,
                        response.userKey, response.pass, response.sessionKey, response.haptikPass);
            } else {
                users().onRegistrationSuccess(response.hash, response.prefix, response.userType);
            }
        } catch (Exception e) {
            // Computed before branching, so every failure listener below gets the same code.
            final int errorCode = getExceptionErrorCode(e);
            // A SIM registration always fails through onAutoRegistrationFailed, even when the
            // server sent a detailed error body.
            if (bySim) {
                users().onAutoRegistrationFailed(errorCode);
            } else if (e instanceof HttpStatusDetailedException) {
                // The server's error body (title, message, port-in numbers) travels in the Result.
                users().onRegistrationResult(errorCode, Result.ofError((HttpStatusDetailedException) e));
            } else {
                // A number registration that fails without a detailed HTTP error (network,
                // parsing, other API errors) reports only the code.
                users().onUserCode(errorCode);
            }
        }
    }

    /**
     * Checks the PIN; the keys and the settings of the reply go to the user listeners, which store
     * them.
     */
    @Override
    public final void verify(String pin, String hash, String countryIso, String countryCode, String phoneNumber) {
        try {
            // The user type sent is read from the stored credentials, not passed in. The hash is
            // the one register received with the PIN request.
            final RegistrationAuthApi.AuthResponse response = execute(new RegistrationAuthApi.AuthRequest(
                    countryIso, countryCode, phoneNumber, hash, pin, deviceId(phoneNumber), versionKey(),
                    APP_TYPE, credentials().getUserType()));
            // The keys are reported before the settings, so the listener storing them has the keys
            // when onUserParams arrives.
            users().onVerifiedSuccess(response.userKey, response.pass, response.sessionKey,
                    response.haptikPass, response.isFirstReg);
            // An absent or empty settings map leads to no onUserParams call at all.
            if (response.settings != null && !response.settings.isEmpty()) {
                users().onUserParams(response.settings);
            }
        } catch (Exception e) {
            users().onVerificationFailed(getExceptionErrorCode(e));
        }
    }

    @Override
    public final void updateGcm(String userId, String gcmRegId) {
        try {
            execute(new GcmSetApi.GcmSetRequest(gcmRegId, userId));
            // Success reports the stored app version code together with the token that was sent;
            // nothing is read from the reply.
            actions().onActionMessage(credentials().getAppVersionCode(), gcmRegId);
        } catch (Exception e) {
            // A failure reports only the error code, through onActionCode.
            actions().onActionCode(getExceptionErrorCode(e));
        }
    }

    @Override
    public final void syncSettings(Set<String> settings) {
        try {
            // The reply's settings go to the same onUserParams listener that verify feeds.
            users().onUserParams(execute(new SettingsList.SettingsListRequest(settings, APP_TYPE)).settings);
        } catch (Exception e) {
            users().onSettingsLoadFailed(getExceptionErrorCode(e));
        }
    }

    /**
     * Sets one settings option to the given value.
     */
    @Override
    public final void setValue(String target, Object value) {
        try {
            execute(new SetOption.SetOptionRequest(target, value, APP_TYPE));
            // The listener is told the value the caller asked for, not a value read back from the
            // server.
            users().notifySetting(target, value);
        } catch (Exception e) {
            // On failure, notifyIntSetting gets the error code where the value would be.
            users().notifyIntSetting(target, getExceptionErrorCode(e));
        }
    }

    @Override
    public final void deactivate() {
        try {
            execute(new DeactivateApi.DeactivateRequest());
            // The local user is reset both on success and on an InvalidUserException. Any other
            // failure keeps the local registration and reports the code.
            users().onUserReset();
        } catch (InvalidUserException e) {
            // 403: the server has ended this registration already (the number registered elsewhere).
            users().onUserReset();
        } catch (Exception e) {
            users().onDeactivationFailed(getExceptionErrorCode(e));
        }
    }

    /**
     * Logging out ends the registration on the server, as deactivation does.
     */
    @Override
    public final void logout() {
        // Logout therefore reports through the same onUserReset or onDeactivationFailed callbacks.
        deactivate();
    }

    /**
     * The server keeps no pending registration to cancel; a PIN that is never verified expires
     * there. Nothing is sent.
     */
    @Override
    public final void cancelRegistration() {
    }

    /**
     * After verification the support contact details are loaded for the new account.
     */
    @Override
    public final void notifyVerified() {
        try {
            // Success and failure share onActionResult; a failure passes null for the details.
            actions().onActionResult(Result.OK, execute(new SupportDetails.SupportDetailsAction()).details);
        } catch (Exception e) {
            actions().onActionResult(failure(e), null);
        }
    }

    /**
     * Asks for a new session key; the transport hands it to its session listeners.
     */
    @Override
    public final void clearSession() {
        try {
            // Only a failure is reported from here, through onLoadEnd. A successful refresh sends
            // nothing from this method.
            JsonSessionTransportProvider.getInstance().refreshSessionKey();
        } catch (Exception e) {
            screens().onLoadEnd(failure(e));
        }
    }

    // endregion

    // region Profile, plan and usage

    @Override
    public final void refreshAccount() {
        // The three entry points differ only in the (account, details) flags. refreshAccount
        // reloads both parts, fetchAccount only the account part, and fetchProfile only the
        // nickname and picture.
        refreshProfile(true, true);
    }

    @Override
    public final void fetchAccount() {
        refreshProfile(true, false);
    }

    @Override
    public final void fetchProfile() {
        refreshProfile(false, true);
    }

    /** Loads the account's profile, the profile details or both and hands the profile to the listeners. */
    private void refreshProfile(boolean account, boolean details) {
        try {
            final UserProfileModel loaded = loadProfile(account, details);
            // The object handed to onUserProfile is the cached one, which a later fetchProfile
            // updates in place.
            users().onUserProfile(Result.OK, loaded);
            screens().forwardProfile(Result.OK, new ProfileDataModel(loaded));
        } catch (Exception e) {
            // One failed Result goes to both listeners, each with a null model.
            final Result result = failure(e);
            users().onUserProfile(result, null);
            screens().forwardProfile(result, null);
        }
    }

    @Override
    public final void refreshPlans() {
        try {
            // Only the plan of the plan details reply is forwarded.
            screens().forwardUserPlan(Result.OK, execute(new PlanDetails.PlanDetailsRequest()).plan);
        } catch (Exception e) {
            screens().forwardUserPlan(failure(e), null);
        }
    }

    @Override
    public final void refreshUsage() {
        try {
            // Three requests in argument order: usage, plan, then the top-up list. The snapshot is
            // built only when all three succeed.
            screens().forwardPlanSnapshot(Result.OK, new PlanSnapshot(
                    execute(new PlanUsageApi.PlanUsageEndpoint()).dataUsage,
                    execute(new PlanDetails.PlanDetailsRequest()).plan,
                    execute(new AddonTopupListApi.AddonTopupListRequest()).addons));
        } catch (Exception e) {
            screens().forwardPlanSnapshot(failure(e), null);
        }
    }

    /**
     * The subscriber dashboard: usage, profile, plan, boosts, top-ups, bonuses, banner and the
     * rating question (the Retrofit dashboard API's net promoter score).
     */
    @Override
    public final void reload() {
        try {
            // The dashboard is filled field by field. A failure at any step drops it, so no partly
            // filled dashboard is forwarded.
            final DashboardDataModel dashboard = new DashboardDataModel();
            final PlanUsageApi.PlanUsageResponse usage = execute(new PlanUsageApi.PlanUsageEndpoint());
            dashboard.mDataUsageModel = usage.dataUsage;
            dashboard.mUsageModel = usage.otherUsage;
            // Uses the two-request profile load, which also refreshes the cache.
            dashboard.mProfileModel = loadProfile().profile;
            dashboard.mPlanModel = execute(new PlanDetails.PlanDetailsRequest()).plan;
            dashboard.mBoostHistoryList = execute(new ProfileBoostsApi.ProfileBoostsRequest()).boosts;
            dashboard.mTopupList = execute(new AddonTopupListApi.AddonTopupListRequest()).addons;
            dashboard.birthdayBonusList = execute(new AvailableBonuses.AvailableBonusesRequest()).birthdayBonuses;
            dashboard.bonusBannerModel = execute(new BonusBanner.BonusBannerAction()).bonusBanner;
            // The net promoter score comes through the Retrofit dashboard client, not through the
            // session transport. blockingFirst waits on this thread for the first emission, and
            // the raw body text is parsed as JSON. A JSON error here fails the whole dashboard,
            // reported as a parsing failure.
            dashboard.mAppAnalyticsModel = new AppAnalyticsApi.AppAnalyticsResponse(new JSONObject(NetworkClients.INSTANCE.getDashboardApi().getNetPromoterScore().blockingFirst().body().string())).analytics;
            screens().forwardDashboard(Result.OK, dashboard);
        } catch (Exception e) {
            screens().forwardDashboard(failure(e), null);
        }
    }

    /**
     * The plan with its extra and general add-ons, for the customise screen.
     */
    @Override
    public final void onRefresh() {
        try {
            // The same three requests that onboarding also runs through loadCustomize.
            screens().forwardCustomize(Result.OK, loadCustomize());
        } catch (Exception e) {
            screens().forwardCustomize(failure(e), null);
        }
    }

    @Override
    public final void onResume() {
        try {
            // Runs the profile load, the referral code and the plan details, then loadCustomize.
            // The plan details request therefore runs twice in one onboarding load.
            final OnboardingScreenDataModel onboarding = new OnboardingScreenDataModel(
                    loadProfile().profile,
                    execute(new ReferralCodeGetApi.ReferralCodeGetRequest()).referralData,
                    execute(new PlanDetails.PlanDetailsRequest()).plan,
                    loadCustomize());
            screens().forwardOnboarding(Result.OK, onboarding);
        } catch (Exception e) {
            screens().forwardOnboarding(failure(e), null);
        }
    }

    @Override
    public final void filterUsage(UsageCategoryType freeUsageCategoryType, AddonType addonType, Date monthYear) {
        try {
            // The three filter arguments go to the request unchanged, and the reply's details are
            // wrapped for the screen.
            screens().forwardBillUsageRecord(Result.OK, new BillUsageRecordDataModel(execute(
                    new UsageDetailsApi.UsageDetailsRequest(freeUsageCategoryType, addonType, monthYear)).details));
        } catch (Exception e) {
            screens().forwardBillUsageRecord(failure(e), null);
        }
    }

    @Override
    public final void hideProgress() {
        try {
            // Forwards the top-up add-on list as the boost add-ons.
            screens().forwardBoostAddons(Result.OK, execute(new AddonTopupListApi.AddonTopupListRequest()).addons);
        } catch (Exception e) {
            screens().forwardBoostAddons(failure(e), null);
        }
    }

    @Override
    public final void showProgress() {
        try {
            // Forwards the profile boost history as the boost add-on progress.
            screens().forwardBoostAddonsProgress(Result.OK, execute(new ProfileBoostsApi.ProfileBoostsRequest()).boosts);
        } catch (Exception e) {
            screens().forwardBoostAddonsProgress(failure(e), null);
        }
    }

    /**
     * The apps (gen-two) usage with its general and top-up add-ons.
     */
    @Override
    public final void onSelect() {
        try {
            // Three requests in argument order; each reply's list fills one part of the model.
            screens().forwardCirclesTalk(Result.OK, new CirclesTalkDataModel(
                    execute(new AppsGenTwoUsage.AppsGenTwoUsageRequest()).addonsSubscription,
                    execute(new GeneralAddons2.GeneralAddonsRequest()).addons,
                    execute(new TopupAddons.TopupAddonsRequest()).addons));
        } catch (Exception e) {
            screens().forwardCirclesTalk(failure(e), null);
        }
    }

    @Override
    public final void onClose() {
        try {
            final CountriesApi.CountriesResponse response = execute(new CountriesApi.CountriesEndpoint());
            // Both the top countries and the full list come from one reply; a failure passes null
            // for both.
            screens().forwardCountries(Result.OK, response.topCountries, response.countries);
        } catch (Exception e) {
            screens().forwardCountries(failure(e), null, null);
        }
    }

    @Override
    public final void showDialog(String planId) {
        try {
            final PlanRatesApi.PlanRatesResponse response = execute(new PlanRatesApi.PlanRatesRequest(planId));
            // Every field is copied from the reply, including its planId, rather than taken from
            // the argument.
            screens().forwardRates(Result.OK, new RatesModel(response.code, response.planId, response.prefix,
                    response.providers, response.gentwo, response.idd002, response.idd021, response.roaming));
        } catch (Exception e) {
            screens().forwardRates(failure(e), null);
        }
    }

    /**
     * Roaming rates of the plan (target) at the given place; the place name is not sent.
     */
    @Override
    public final void setPlace(String target, String name, double latitude, double longitude) {
        try {
            screens().forwardRoamingRates(Result.OK,
                    execute(new RoamingRatesApi.RoamingRatesRequest(target, latitude, longitude)).rates);
        } catch (Exception e) {
            screens().forwardRoamingRates(failure(e), null);
        }
    }

    @Override
    public final void setZoom(float level) {
        // The float is passed as the roaming cap request's value. Its outcome, like every
        // update's, arrives at onLoadEnd.
        update(new RoamingCapApi.RoamingCapRequest(level));
    }

    @Override
    public final void saveAddress(AddressModel addressModel) {
        // The whole address model is sent in one request.
        update(new BillingAddressApi.BillingAddressRequest(addressModel));
    }

    /**
     * The dialog of a location promotion.
     */
    @Override
    public final void showSubtitle(String promoId) {
        try {
            // Forwards the reply's dialog model as content; null on failure.
            screens().forwardContent(Result.OK, execute(new PromoDialogApi.DialogRequest(promoId)).dialog);
        } catch (Exception e) {
            screens().forwardContent(failure(e), null);
        }
    }

    /**
     * Checks the date of birth, in the order the date picker's caller gives it (day, month 1-12,
     * year).
     */
    @Override
    public final void setDate(int day, int month, int year) {
        try {
            // A failure is also reported as false, so the screen gets an invalid date together
            // with the failed Result.
            screens().forwardImport(Result.OK,
                    execute(new DobVerify.DobVerifyRequest(day, month, year)).dobValid);
        } catch (Exception e) {
            screens().forwardImport(failure(e), false);
        }
    }

    @Override
    public final void showLabel(String idDigits) {
        try {
            // As with the date check, a failure is also reported as not valid.
            screens().forwardRedirect(Result.OK, execute(new IdDigitsVerify.IdDigitsVerifyRequest(idDigits)).valid);
        } catch (Exception e) {
            screens().forwardRedirect(failure(e), false);
        }
    }

    /**
     * The profile's e-mail, nickname and photo, each sent only when its flag is set: the e-mail
     * through the e-mail update, the nickname through the profile update; a photo file is
     * uploaded, no file removes the photo. The outcome goes out as the e-mail's status flags, which
     * the e-mail screen and the profile's resend button wait for (the second flag: an e-mail was sent).
     */
    @Override
    public final void uploadAttachment(String email, boolean updateEmail, String nickname,
                                       boolean updateNickname, File file, boolean updatePhoto) {
        try {
            // The steps run in order: e-mail, nickname, then photo. If a later step fails, the
            // earlier changes stay on the server while the screen gets a failed Result.
            if (updateEmail) {
                execute(new EmailSetApi.EmailSetRequest(email));
                // The next refresh loads the account's part anew, with the new e-mail.
                profile = null;
            }
            if (updateNickname) {
                execute(new ProfileDetailsSetApi.ProfileDetailsSetRequest(nickname));
                // The nickname lives in the details part, so clearing the cache makes the next
                // load fetch both parts.
                profile = null;
            }
            updatePhoto(file, updatePhoto);
            screens().forwardStatusFlags(Result.OK, email, false, updateEmail, false);
        } catch (Exception e) {
            // The failure call sends the same flags. updateEmail is reported as true even when the
            // e-mail step itself threw.
            screens().forwardStatusFlags(failure(e), email, false, updateEmail, false);
        }
    }

    /**
     * The full profile update (names, nickname, e-mail, number, telco, user type and how the
     * e-mail was verified, e.g. by a social sign-in) with the photo as in uploadAttachment.
     */
    @Override
    public final void submitRegistration(String firstName, String lastName, String nickname, String middleName,
                                         String email, String countryCode, String phoneNumber, String telcoName,
                                         String telcoContractEndDate, String userType, File photo,
                                         boolean updatePhoto, String emailVerification) {
        try {
            // One request carries every field. The cache is cleared before the photo step, so a
            // failed photo still leaves the cache cleared.
            execute(new ProfileDetailsSetApi.ProfileDetailsSetRequest(firstName, lastName, nickname, middleName,
                    email, countryCode, phoneNumber, telcoName, telcoContractEndDate, userType, emailVerification));
            profile = null;
            updatePhoto(photo, updatePhoto);
            // All flags are false, so no e-mail is reported as sent.
            screens().forwardStatusFlags(Result.OK, email, false, false, false);
        } catch (Exception e) {
            screens().forwardStatusFlags(failure(e), email, false, false, false);
        }
    }

    private void updatePhoto(File file, boolean updatePhoto) throws BaseApiException {
        // When updatePhoto is false, any given file is ignored.
        if (!updatePhoto) {
            return;
        }
        if (file != null) {
            execute(new ProfileImageSetApi.ProfileImageSetRequest(file));
        } else {
            execute(new ProfileImageDeleteApi.ProfileImageDeleteRequest());
        }
        // Reached only after the upload or delete succeeds; the next load then fetches the new
        // picture id.
        profile = null;
    }

    /**
     * Runs once at each start of the app; the transport keeps no state of its own to reset, and
     * no request resets anything, so nothing is sent.
     */
    @Override
    public final void onReset() {
    }

    /**
     * Uploads a document of the given type; the type and the file id come back through forwardReference.
     */
    @Override
    public final void uploadFile(String target, File file) {
        try {
            // The type is echoed back even on failure, so the screen knows which upload failed.
            screens().forwardReference(Result.OK, target, execute(new ProfileDocSetApi.ProfileDocSetRequest(file, target)).fileId);
        } catch (Exception e) {
            screens().forwardReference(failure(e), target, null);
        }
    }

    @Override
    public final void onHide() {
        try {
            // Forwards the reply's event categories as the profile preference.
            screens().forwardProfilePreference(Result.OK, execute(new ProfileCustomiseApi.ProfileCustomiseRequest()).eventCategory);
        } catch (Exception e) {
            screens().forwardProfilePreference(failure(e), null);
        }
    }

    @Override
    public final void setSelectedIds(List<Integer> ids) {
        try {
            // The reply is not read; forwardPrompt gets only the Result.
            execute(new ProfileCategorySetApi.ProfileCategorySetRequest(ids));
            screens().forwardPrompt(Result.OK);
        } catch (Exception e) {
            screens().forwardPrompt(failure(e));
        }
    }

    // endregion

    // region Add-ons

    @Override
    public final void changeSubscription(SubscribeAction action, String id) {
        // The id and action go to the general add-on update; the outcome goes to onLoadEnd.
        update(new GeneralAddonUpdate.GeneralAddonUpdateAction(id, action));
    }

    @Override
    public final void confirmSubscription(SubscribeAction action, String id) {
        // The same id and action go to the gen-two general add-on update instead.
        update(new GentwoGeneralUpdateApi.GentwoGeneralUpdateRequest(id, action));
    }

    /**
     * Buys a talk-app top-up add-on.
     */
    @Override
    public final void purchaseTopup(String addonId) {
        // The action is always subscribe.
        update(new GentwoTopupUpdateApi.GentwoTopupUpdateRequest(addonId, SubscribeAction.subscribe));
    }

    @Override
    public final void setAddons(List<AddonSubscription> addons) {
        // The whole subscription list is sent in one request.
        update(new AddonExtraUpdateApi.AddonExtraUpdateRequest(addons));
    }

    /**
     * Buys a top-up: the add-on id, the free-boost id used in its place when the flag is set, and
     * when it is paid.
     */
    @Override
    public final void makePayment(String paymentMethodId, String iframeResponse, PaymentType paymentType,
                                  boolean shouldSaveCard) {
        update(new AddonTopupUpdateApi.AddonTopupUpdateRequest(paymentMethodId, iframeResponse,
                SubscribeAction.subscribe, paymentType, shouldSaveCard));
    }

    @Override
    public final void openScreen(String addonId) {
        try {
            // Forwards the reply's payment URL as the message; null on failure.
            screens().forwardMessage(Result.OK, execute(new PaymentUrlApi.PaymentUrlRequest(addonId)).url);
        } catch (Exception e) {
            screens().forwardMessage(failure(e), null);
        }
    }

    @Override
    public final void showNotice(String planName) {
        try {
            // Forwards the upgrade details for the named plan; null on failure.
            screens().forwardZeroPlanUpgrade(Result.OK,
                    execute(new PlanUpgradeDetailsApi.PlanUpgradeDetailsRequest(planName)).upgradeModel);
        } catch (Exception e) {
            screens().forwardZeroPlanUpgrade(failure(e), null);
        }
    }

    /**
     * Upgrades the account's plan (its stored plan type) from the selected date (none: at once);
     * the screens read the outcome as forwardHideDialog.
     */
    @Override
    public final void setSelectedDate(Date time) {
        try {
            // The plan type is read from UserPreferences at call time, not passed in.
            execute(new PlanUpgradeApi.PlanUpgradeRequest(UserPreferences.getInstance().getPlanNameType(), time));
            screens().forwardHideDialog(Result.OK);
        } catch (Exception e) {
            screens().forwardHideDialog(failure(e));
        }
    }

    // endregion

    // region Bills and payment

    @Override
    public final void onRetry() {
        try {
            // Forwards the bill history's summary; null on failure.
            screens().forwardBillSummary(Result.OK, execute(new BillHistory.BillHistoryRequest()).billsDetails);
        } catch (Exception e) {
            screens().forwardBillSummary(failure(e), null);
        }
    }

    /**
     * The usage history with the bills and the profile, for the timeline: the one-time charges
     * make the bill breakdown card, the refund its own card, the instant charges theirs.
     */
    @Override
    public final void onNext() {
        try {
            final BillSummary bills = execute(new BillHistory.BillHistoryRequest()).billsDetails;
            final BillExpandableDataModel refund = new BillExpandableDataModel();
            // The refund card gets a title and a row only when the bill has a discount with a
            // price. Otherwise an empty card model is still passed.
            if (bills.discount != null && bills.discount.price != null) {
                refund.cardTitle = bills.discount.label;
                // The refund row carries the label and price, false, 0 and no date.
                refund.breakdownItemList.add(new BreakdownItem(bills.discount.label, bills.discount.price,
                        false, 0L, null));
            }
            // Arguments evaluate left to right: the usage history request, then the profile load
            // (which refreshes the cache), then the two cards made from the bill groups. The bills
            // come from the request already made above.
            screens().forwardTimeline(Result.OK, new TimelineDataModel(
                    execute(new UsageHistoryApi.UsageHistoryRequest()).usages, bills, loadProfile().profile,
                    expandable(bills.secondaryGroup), refund, expandable(bills.primaryGroup)));
        } catch (Exception e) {
            screens().forwardTimeline(failure(e), null);
        }
    }

    @Override
    public final void setEndDate(Date time) {
        try {
            // Only the plan of the bill details reply goes into the summary model.
            screens().forwardBillSummaryData(Result.OK,
                    new BillSummaryDataModel(execute(new BillDetails.BillDetailsRequest(time)).plan));
        } catch (Exception e) {
            screens().forwardBillSummaryData(failure(e), null);
        }
    }

    @Override
    public final void showTitle(String billId) {
        try {
            // Forwards the downloaded bill file for the given id; null on failure.
            screens().forwardBillFile(Result.OK, execute(new BillDownload.BillDownloadAction(billId)).billFile);
        } catch (Exception e) {
            screens().forwardBillFile(failure(e), null);
        }
    }

    @Override
    public final void setStartDate(String target, Date value) {
        try {
            // Forwards the resend result for the target and date; null on failure.
            screens().forwardIdLabelPair(Result.OK, execute(new BillResendApi.BillResendRequest(target, value)).resendResult);
        } catch (Exception e) {
            screens().forwardIdLabelPair(failure(e), null);
        }
    }

    @Override
    public final void setAmount(String target, double amount) {
        try {
            execute(new BillPaymentSet.BillPaymentSetRequest(target, amount));
            // The reply is not read. A new EmptyModel marks success and null marks failure.
            screens().forwardEmpty(Result.OK, new EmptyModel());
        } catch (Exception e) {
            screens().forwardEmpty(failure(e), null);
        }
    }

    @Override
    public final void onDetach() {
        try {
            execute(new PaymentCreditCapApi.PaymentCreditCapEndpoint());
            // As with setAmount, the credit cap reply is not read and only an EmptyModel or null
            // is forwarded.
            screens().forwardEmptyRefresh(Result.OK, new EmptyModel());
        } catch (Exception e) {
            screens().forwardEmptyRefresh(failure(e), null);
        }
    }

    /**
     * Reads the payment result the gateway's return URL points at; its status is handed on.
     */
    @Override
    public final void openUrl(String paymentSuccessUrl) {
        try {
            // The given URL is the endpoint itself; only the reply's status is forwarded.
            screens().forwardNoticeText(Result.OK,
                    execute(new PaymentResultApi.PaymentResultEndpoint(paymentSuccessUrl)).status);
        } catch (Exception e) {
            screens().forwardNoticeText(failure(e), null);
        }
    }

    /**
     * One bill card: the group's name as its title and one row per charge.
     */
    private static BillExpandableDataModel expandable(PriceGroup group) {
        // Never returns null. A missing group or item list yields a card with no title or rows set
        // here.
        final BillExpandableDataModel model = new BillExpandableDataModel();
        if (group != null) {
            model.cardTitle = group.name;
            if (group.items != null) {
                for (ChargeItem item : group.items) {
                    // Charge rows keep the charge's own date, unlike the refund row, which has
                    // none.
                    model.breakdownItemList.add(new BreakdownItem(item.name, item.amount, false, 0L, item.date));
                }
            }
        }
        return model;
    }

    // endregion

    // region Port-in, support, notifications

    @Override
    public final void onStop() {
        try {
            // The reply's port-in state is wrapped in a PortInStatusModel; null on failure.
            screens().forwardPortInStatus(Result.OK,
                    new PortInStatusModel(execute(new PortInStateApi.PortInStateRequest()).portInState));
        } catch (Exception e) {
            screens().forwardPortInStatus(failure(e), null);
        }
    }

    /**
     * A port-in request: number, donor network, start date, extra fields and the registered
     * owner's name, id type and id number.
     */
    @Override
    public final void saveEvent(String eventId, String type, Date startDate, HashMap<String, String> params,
                                String description, String recurrence, String location) {
        // All seven arguments go to the port-in request unchanged, and the outcome arrives at
        // onLoadEnd.
        update(new PortInAddApi.PortInAddRequest(eventId, type, startDate, params, description, recurrence, location));
    }

    @Override
    public final void showPrompt(String portingNumber) {
        // Cancels the port-in of the given number; onLoadEnd only.
        update(new PortInCancelApi.PortInCancelRequest(portingNumber));
    }

    @Override
    public final void onCreate() {
        try {
            // Forwards the support tickets list; null on failure.
            screens().forwardZendeskTickets(Result.OK, execute(new ZendeskTickets.ZendeskTicketsRequest()).tickets);
        } catch (Exception e) {
            screens().forwardZendeskTickets(failure(e), null);
        }
    }

    /**
     * The notifications older than the anchor (the last id seen).
     */
    @Override
    public final void showError(String anchor) {
        try {
            // The anchor goes to the request unchanged; failure forwards null notifications.
            screens().forwardSubscriptions(Result.OK,
                    execute(new NotificationHistory.NotificationHistoryRequest(anchor)).notifications);
        } catch (Exception e) {
            screens().forwardSubscriptions(failure(e), null);
        }
    }

    /**
     * Sends the verification message again (the e-mail verification).
     */
    @Override
    public final void onCancel() {
        // Takes no arguments; the outcome arrives at onLoadEnd.
        update(new NotificationResendApi.NotificationResendRequest());
    }

    @Override
    public final void showMessage(String ids) {
        try {
            execute(new ReadStatusUpdate.ReadStatusRequest(ids));
            // The ids string that was sent is echoed back on both outcomes through
            // forwardGcmToken.
            screens().forwardGcmToken(Result.OK, ids);
        } catch (Exception e) {
            screens().forwardGcmToken(failure(e), ids);
        }
    }

    /**
     * The guide screens, leaving out those already shown.
     */
    @Override
    public final void showToast(String ignoreIds) {
        try {
            // The ids to skip are sent as one string; the reply's screens are forwarded as the
            // tagged counts.
            screens().forwardTaggedCounts(Result.OK, execute(new GuideScreensApi.GuideScreensRequest(ignoreIds)).screens);
        } catch (Exception e) {
            screens().forwardTaggedCounts(failure(e), null);
        }
    }

    /**
     * The rating answer; the server's message is handed on as the notice text.
     */
    @Override
    public final void trackEvent(AnalyticsAnswer analyticsAnswer) {
        try {
            // openUrl also reports through forwardNoticeText, so a screen listening there can
            // receive either message. On failure the text is null.
            screens().forwardNoticeText(Result.OK, execute(new SetAnalyticsApi.SetAnalyticsRequest(analyticsAnswer)).message);
        } catch (Exception e) {
            screens().forwardNoticeText(failure(e), null);
        }
    }

    @Override
    public final void handleResponse(JSONObject responseData) {
        // Sends the given JSON as the app state log; the outcome arrives at onLoadEnd.
        update(new AppStateLogApi.AppStateLogRequest(responseData));
    }

    // endregion

    // region Bonus, referral, games, rewards

    /**
     * The bonus screen: referral, data usage, bonus history and rating, surprise bonuses, banner
     * and partner subscriptions.
     */
    @Override
    public final void onOpen() {
        try {
            // History is requested first because both its list and its rating feed the model. The
            // other requests then run in argument order: referral, usage, available bonuses,
            // banner, partner subscriptions.
            final BonusHistoryApi.BonusHistoryResponse history = execute(new BonusHistoryApi.BonusHistoryRequest());
            final BonusScreenDataModel bonus = new BonusScreenDataModel(
                    execute(new ReferralCodeGetApi.ReferralCodeGetRequest()).referralData,
                    execute(new PlanUsageApi.PlanUsageEndpoint()).dataUsage,
                    history.history, history.rating,
                    execute(new AvailableBonuses.AvailableBonusesRequest()).surpriseBonuses,
                    execute(new BonusBanner.BonusBannerAction()).bonusBanner,
                    execute(new PartnerSubscriptions.PartnerSubscriptionsRequest()).subscriptions);
            screens().forwardBonusScreen(Result.OK, bonus);
        } catch (Exception e) {
            screens().forwardBonusScreen(failure(e), null);
        }
    }

    @Override
    public final void onPause() {
        try {
            // The same history request as the bonus screen, forwarding only the list and not the
            // rating.
            screens().forwardBonusHistory(Result.OK, execute(new BonusHistoryApi.BonusHistoryRequest()).history);
        } catch (Exception e) {
            screens().forwardBonusHistory(failure(e), null);
        }
    }

    @Override
    public final void showLink(String bonusId) {
        // Uses the bonus with the given id; the outcome arrives at onLoadEnd.
        update(new BonusUse.BonusUseRequest(bonusId));
    }

    @Override
    public final void showWarning(String code) {
        try {
            // Forwards the promotion the code unlocks; null on failure.
            screens().forwardPromotion(Result.OK, execute(new PromotionCodeApi.PromotionCodeRequest(code)).promotion);
        } catch (Exception e) {
            screens().forwardPromotion(failure(e), null);
        }
    }

    @Override
    public final void showChoice(String code) {
        try {
            // Adds the referral code and forwards the reply's code; null on failure.
            screens().forwardCodeMessage(Result.OK, execute(new ReferralCodeAddApi.ReferralCodeAddRequest(code)).referralCode);
        } catch (Exception e) {
            screens().forwardCodeMessage(failure(e), null);
        }
    }

    @Override
    public final void onStart() {
        try {
            // Both board lists come from one reply.
            final LeaderBoard.LeaderBoardResponse response = execute(new LeaderBoard.LeaderBoardRequest());
            screens().forwardLeaderBoard(Result.OK,
                    new LeaderBoardScreenData(response.leaderBoards, response.goldenCircleBoards));
        } catch (Exception e) {
            screens().forwardLeaderBoard(failure(e), null);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            // Forwards the current poll card; null on failure.
            screens().forwardPollCard(Result.OK, execute(new CurrentPoll.CurrentPollRequest()).pollCard);
        } catch (Exception e) {
            screens().forwardPollCard(failure(e), null);
        }
    }

    @Override
    public final void applyAccountInfo(PollCardPosition pollCardPosition) {
        // The chosen card position is sent as the game input; the outcome arrives at onLoadEnd.
        update(new GameInputApi.GameInputRequest(pollCardPosition));
    }

    @Override
    public final void onAttach() {
        try {
            // Forwards the account's rewards result as the group; null on failure.
            screens().forwardGroup(Result.OK, execute(new AccountRewards.RewardsRequest()).result);
        } catch (Exception e) {
            screens().forwardGroup(failure(e), null);
        }
    }

    // endregion

    // region Discover feed

    @Override
    public final void onSave() {
        try {
            // Only the home feed page, unlike onLoad, which adds the dashboard and the profile.
            screens().forwardDataScreenPage(Result.OK, execute(new HomeFeedApi.HomeFeedRequest()).page);
        } catch (Exception e) {
            screens().forwardDataScreenPage(failure(e), null);
        }
    }

    /**
     * The home feed together with the account dashboard page and the profile.
     */
    @Override
    public final void onLoad() {
        try {
            // Three parts in argument order: feed, dashboard, then the two-request profile load,
            // which also refreshes the cache.
            screens().forwardDataScreenDashboard(Result.OK, new DataScreenDashBoardModel(
                    execute(new HomeFeedApi.HomeFeedRequest()).page,
                    execute(new Dashboard.DashboardRequest()).dashboard,
                    loadProfile().profile));
        } catch (Exception e) {
            screens().forwardDataScreenDashboard(failure(e), null);
        }
    }

    @Override
    public final void setFilters(HashMap<String, String> filters) {
        try {
            // The filters map is echoed back on both outcomes, so the screen can match the page to
            // the filters it asked for.
            screens().forwardDataScreenFilters(Result.OK, filters,
                    execute(new EventArticlesApi.EventArticlesRequest(filters)).page);
        } catch (Exception e) {
            screens().forwardDataScreenFilters(failure(e), filters, null);
        }
    }

    @Override
    public final void performArticleAction(ArticleActionType articleActionType) {
        try {
            // Forwards the page the article action request returns as a page refresh.
            screens().forwardDataScreenPageRefresh(Result.OK,
                    execute(new EventActivityApi.EventActivityRequest(articleActionType)).page);
        } catch (Exception e) {
            screens().forwardDataScreenPageRefresh(failure(e), null);
        }
    }

    @Override
    public final void onShow() {
        try {
            // Forwards the available event filters as the news feed group.
            screens().forwardNewsFeedGroup(Result.OK, execute(new EventFiltersApi.EventFiltersRequest()).filters);
        } catch (Exception e) {
            screens().forwardNewsFeedGroup(failure(e), null);
        }
    }

    @Override
    public final void navigateTo(String articleId) {
        try {
            final ArticleDetailsApi.ArticleDetailsResponse response =
                    execute(new ArticleDetailsApi.ArticleDetailsRequest(articleId));
            // The article and its similar articles come from one reply; both are null on failure.
            screens().forwardNewsFeedArticle(Result.OK, response.article, response.similarArticles);
        } catch (Exception e) {
            screens().forwardNewsFeedArticle(failure(e), null, null);
        }
    }

    @Override
    public final void performArticleActionFor(String id, ArticleActionType articleActionType) {
        // Records the action on the given article; the outcome arrives at onLoadEnd.
        update(new ArticleActionApi.ArticleActionRequest(id, articleActionType));
    }

    /**
     * No request takes a page index; nothing is sent.
     */
    @Override
    public final void loadPage(int page, String child) {
    }

    // endregion

    // region Location promotions

    /**
     * Promotion locations around a point: latitude, longitude, radius and how many.
     */
    @Override
    public final void recordLocation(double latitude, double longitude, double radius, int count) {
        try {
            // The four arguments go to the request unchanged; failure forwards null locations.
            screens().forwardPromoLocations(Result.OK,
                    execute(new PromoLocationListApi.ListRequest(latitude, longitude, radius, count)).locations);
        } catch (Exception e) {
            screens().forwardPromoLocations(failure(e), null);
        }
    }

    /**
     * The provider's branches near a point.
     */
    @Override
    public final void recordCoordinates(double latitude, double longitude, int providerId) {
        try {
            // Forwards the reply's branches; null on failure.
            screens().forwardNearbyBranches(Result.OK,
                    execute(new NearbyBranchesApi.NearbyBranchesRequest(latitude, longitude, providerId)).branches);
        } catch (Exception e) {
            screens().forwardNearbyBranches(failure(e), null);
        }
    }

    /**
     * Reports the user at a promotion location (target) with the radius.
     */
    @Override
    public final void setPoint(String target, double latitude, double longitude, double radius) {
        try {
            // Forwards the reply's body text; null on failure.
            screens().forwardRefreshText(Result.OK,
                    execute(new LocationSetApi.LocationSetRequest(target, latitude, longitude, radius)).body);
        } catch (Exception e) {
            screens().forwardRefreshText(failure(e), null);
        }
    }

    // endregion

    /**
     * Redeems a location promotion with the code the user typed.
     */
    @Override
    public final void redeemPromo(String promoId, String code) {
        try {
            execute(new PromoCodeApi.CodeRequest(promoId, code));
            // The reply is not read; forwardHideLoading gets only the Result.
            screens().forwardHideLoading(Result.OK);
        } catch (Exception e) {
            screens().forwardHideLoading(failure(e));
        }
    }

    @Override
    public final void redeemReward(String rewardId) {
        // Claims the reward with the given id; the outcome arrives at onLoadEnd.
        update(new ClaimRewards.ClaimRequest(rewardId));
    }

    /**
     * Sets the e-mail again, which has the server mail a new verification link.
     */
    @Override
    public final void requestEmailVerification(String email) {
        try {
            execute(new EmailSetApi.EmailSetRequest(email));
            // Cleared only after the request succeeds, so the next profile load fetches the
            // account part with the new e-mail.
            profile = null;
            screens().forwardRetry(Result.OK);
        } catch (Exception e) {
            screens().forwardRetry(failure(e));
        }
    }

    /**
     * The account's devices and their instalment plans.
     */
    @Override
    public final void requestDeviceDetails() {
        try {
            // The devices list is forwarded through forwardFilters; null on failure.
            screens().forwardFilters(Result.OK, execute(new Devices.DevicesAction()).devices);
        } catch (Exception e) {
            screens().forwardFilters(failure(e), null);
        }
    }
}
