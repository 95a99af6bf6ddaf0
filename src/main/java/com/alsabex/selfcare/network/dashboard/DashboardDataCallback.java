/*
 * Receives a map of dashboard API responses, keyed by lowercased ApiConstants names as
 * DashboardResponseMapper builds it, and turns it into one DashboardDataModel. onNext parses each
 * body as JSON into the API result types and copies their parts into the model, but only when all
 * eleven responses are present and successful. onComplete then forwards either the filled model
 * with Result.OK or an error result. The two flags make a parsing failure in onNext lead to one
 * error from onNext rather than a second one from onComplete. onError forwards an error directly.
 */
package com.alsabex.selfcare.network.dashboard;

import com.alsabex.api.http.api.account.AddonTopupListApi;
import com.alsabex.api.http.api.account.AvailableBonuses;
import com.alsabex.api.http.api.account.BonusBanner;
import com.alsabex.api.http.api.account.BonusHistoryApi;
import com.alsabex.api.http.api.account.PlanDetails;
import com.alsabex.api.http.api.account.PlanUsageApi;
import com.alsabex.api.http.api.account.ProfileDetails;
import com.alsabex.api.http.api.account.ReferralCodeGetApi;
import com.alsabex.api.http.api.analytics.AppAnalyticsApi;
import com.alsabex.api.http.api.profile.ProfileDetailsGetApi;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.client.callback.ScreenCallbacks;
import com.alsabex.selfcare.data.model.DashboardDataModel;
import com.alsabex.selfcare.data.model.ReferralCardModel;
import com.alsabex.selfcare.logging.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * This class collects each API data response and send the DashboardDataModel to Dashboard screen when all APIs' responses are collected
 */
public final class DashboardDataCallback implements Observer {

    final RetrofitDashboardApiManager manager;
    final ScreenCallbacks screenCallbacks;
    /**
     * Nothing resets this model or the two flags below, so the state from one onNext stays in
     * place for onComplete.
     */
    DashboardDataModel dataModel;
    /**
     * True only after every model field has been set at the end of onNext; onComplete uses it to
     * choose OK over an error.
     */
    boolean modelFilled;
    /**
     * Set when onNext has already sent an error, so onComplete does not send another.
     */
    boolean errorForwarded;

    /**
     * The manager is only stored; the empty model is created here so onNext can fill its fields
     * one by one.
     */
    public DashboardDataCallback(RetrofitDashboardApiManager manager, ScreenCallbacks screenCallbacks) {
        this.manager = manager;
        this.screenCallbacks = screenCallbacks;
        dataModel = new DashboardDataModel();
    }


    /**
     * The Disposable is not kept, so this observer cannot cancel the upstream calls itself.
     */
    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public final void onNext(Object map) {
        // Unchecked cast: the value is the HashMap built by DashboardResponseMapper, whose keys
        // are lowercase enum names.
        Map<String, Response> tempResponseMap = (Map<String, Response>) map;
        if (ServerConfig.loggingEnabled) {
            AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "RX", "RX On Next");
        }
        try {
            // Worked key for this entry: availableBonusGetApi becomes "availablebonusgetapi" after
            // toLowerCase; enum names hold no quote character, so replace and trim leave it
            // unchanged and it matches the mapper's key. A missing key gives null, which the check
            // below treats as failure.
            final Response<ResponseBody> availableBonus
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.availableBonusGetApi
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> bonusDetail
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.dataUsageDetailsGet
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> topUPAddOn
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.boostAddOnGet
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> addOnHistory
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.boostAddonHistoryGet
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> earnedBonus
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.earnedBonusGetApi
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> appAnalyticsGetApi
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.appAnalyticsGetApi
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> bonusBreakup
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.bonusBreakupGetApi
                    .toString().toLowerCase().replace("\"", " ").trim());
            final Response<ResponseBody> referralCode
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.referralCodeGetApi
                    .toString().toLowerCase().replace("\"", " ").trim());

            //profile API responses
            final Response<ResponseBody> useProfileDetailsGet
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.useProfileDetailsGet
                    .toString().toLowerCase().replace("\"", " ").trim());

            final Response<ResponseBody> profileDetailsGet
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.profileDetailsGet
                    .toString().toLowerCase().replace("\"", " ").trim());

            //user plan API response
            final Response<ResponseBody> userPlanDetailsGet
                    = tempResponseMap.get(RetrofitDashboardApiManager.ApiConstants.userPlanDetailsGet
                    .toString().toLowerCase().replace("\"", " ").trim());

            // the dashboard model is only filled when all the api calls are success
            if (availableBonus != null && availableBonus.isSuccessful() && bonusDetail != null && bonusDetail.isSuccessful()
                    && topUPAddOn != null && topUPAddOn.isSuccessful() && addOnHistory != null && addOnHistory.isSuccessful()
                    && earnedBonus != null && earnedBonus.isSuccessful() && appAnalyticsGetApi != null && appAnalyticsGetApi.isSuccessful()
                    && bonusBreakup != null && bonusBreakup.isSuccessful() && referralCode != null && referralCode.isSuccessful()
                    && useProfileDetailsGet != null && useProfileDetailsGet.isSuccessful() && profileDetailsGet != null && profileDetailsGet.isSuccessful()
                    && userPlanDetailsGet != null && userPlanDetailsGet.isSuccessful()) {

                //                Add response to dashboard model
                final JSONObject availableBonusJSON = new JSONObject(availableBonus.body().string());
                // The parsed JSON is logged rather than the body, because body().string() consumes
                // the OkHttp body and it can be read only once.
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + " availableBonusGetApi",
                            availableBonusJSON.toString());
                }
                final AvailableBonuses.AvailableBonusesResponse availableBonusesResp = new AvailableBonuses.AvailableBonusesResponse(availableBonusJSON);
                // Only the birthday bonuses from the available-bonus response reach the model.
                dataModel.birthdayBonusList = availableBonusesResp.birthdayBonuses;


                //                Add response to dashboard model
                final JSONObject bonusDetailJSON = new JSONObject(bonusDetail.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "dataUsageDetailsGet",
                            bonusDetailJSON.toString());
                }
                // One usage response feeds two model fields, data usage and other usage.
                final PlanUsageApi.PlanUsageResponse planUsageResponse = new PlanUsageApi.PlanUsageResponse(bonusDetailJSON);
                dataModel.mDataUsageModel = planUsageResponse.dataUsage;
                dataModel.mUsageModel = planUsageResponse.otherUsage;

                //                Add response to dashboard model
                final JSONArray topUpJSON = new JSONArray(topUPAddOn.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "topUpAllGet",
                            topUpJSON.toString());
                }
                final AddonTopupListApi.AddonTopupListResponse topUpAllAPi = new AddonTopupListApi.AddonTopupListResponse(topUpJSON);
                dataModel.mTopupList = topUpAllAPi.addons;

                //                Add response to dashboard model
                final JSONArray addonHistoryJSON = new JSONArray(addOnHistory.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "boostAddonHistoryGet",
                            addonHistoryJSON.toString());
                }
                // The boost history is read with the same list type as the top-up list.
                final AddonTopupListApi.AddonTopupListResponse addonTopupListResponse = new AddonTopupListApi.AddonTopupListResponse(addonHistoryJSON);
                dataModel.mBoostHistoryList = addonTopupListResponse.addons;

                //                Add response to dashboard model
                final JSONObject earnedBonusJSON = new JSONObject(earnedBonus.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "earnedBonusGetApi",
                            earnedBonusJSON.toString());
                }
                final BonusBanner.BonusBannerResult model = new BonusBanner.BonusBannerResult(earnedBonusJSON);
                dataModel.bonusBannerModel = model.bonusBanner;

                //                Add response to dashboard model
                final JSONObject appAnalyticsJSON = new JSONObject(appAnalyticsGetApi.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "appAnalyticsGetApi",
                            appAnalyticsJSON.toString());
                }
                final AppAnalyticsApi.AppAnalyticsResponse appAnalyticsResponse = new AppAnalyticsApi.AppAnalyticsResponse(appAnalyticsJSON);
                dataModel.mAppAnalyticsModel = appAnalyticsResponse.analytics;

                // Bonus breakup is parsed before the referral code because its rating goes into
                // the referral card built below; nothing else from it reaches the model.
                final JSONObject bonusBreakupJSON = new JSONObject(bonusBreakup.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "BonusBreakupGetApi",
                            bonusBreakupJSON.toString());
                }
                final BonusHistoryApi.BonusHistoryResponse bonusHistoryResponse = new BonusHistoryApi.BonusHistoryResponse(bonusBreakupJSON);

                //                Add response to dashboard model
                final JSONObject referralCodeJSON = new JSONObject(referralCode.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "ReferralCodeGetApi",
                            referralCodeJSON.toString());
                }
                final ReferralCodeGetApi.ReferralCodeGetResponse referralCodeGetResponse = new ReferralCodeGetApi.ReferralCodeGetResponse(referralCodeJSON);
                // The referral card combines two responses: the referral data and the rating from
                // bonus breakup.
                dataModel.mReferralCardModel = new ReferralCardModel(referralCodeGetResponse.referralData,
                        bonusHistoryResponse.rating);


                final JSONObject useProfileJSON = new JSONObject(useProfileDetailsGet.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "userProfileDetailsGet",
                            useProfileJSON.toString());
                }
                // The profile from this call is not stored as is; its avatar id and nickname are
                // overwritten below from the second profile call, so both bodies must parse before
                // the model gets it.
                final ProfileDetails.ProfileDetailsResult userProfileResult = new ProfileDetails.ProfileDetailsResult(useProfileJSON);

                //                Add response to dashboard model
                final JSONObject profileDetailsJSON = new JSONObject(profileDetailsGet.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "profileDetailsGet",
                            profileDetailsJSON.toString());
                }
                final ProfileDetailsGetApi.ProfileDetailsGetResult userProfileDetailsResult = new ProfileDetailsGetApi.ProfileDetailsGetResult(profileDetailsJSON);
                UserProfileModel profileModel = userProfileResult.profile;
                // If the first profile result holds no profile object, this line throws and the
                // whole load takes the error path.
                profileModel.mAvatarId = userProfileDetailsResult.appPicture;
                profileModel.mNickName = userProfileDetailsResult.nickname;
                dataModel.mProfileModel = profileModel;

                //                Add response to dashboard model
                final JSONObject userPlanDetailsGetJSON = new JSONObject(userPlanDetailsGet.body().string());
                if (ServerConfig.loggingEnabled) {
                    AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "userPlanDetailsGet",
                            userPlanDetailsGetJSON.toString());
                }
                // Plan details fill the last model field before the model is marked filled.
                final PlanDetails.PlanDetailsResult userPlanDetailsResult = new PlanDetails.PlanDetailsResult(userPlanDetailsGetJSON);
                dataModel.mPlanModel = userPlanDetailsResult.plan;
                // Set last, so any exception in the steps above leaves it false even though some
                // model fields may already be set.
                modelFilled = true;

            }
        } catch (Exception exception) {
            // The exception is not rethrown, so onNext returns normally to the upstream after
            // sending the error.
            if (ServerConfig.loggingEnabled) {
                AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "RX Exception", exception.getMessage());
            }
            modelFilled = false;
            // Stops onComplete from forwarding a second error after this one.
            errorForwarded = true;
            // The error result is sent with a null model.
            screenCallbacks.forwardDashboard(Result.ofError(null), null);
        }

    }

    /**
     * No flag is set here; under the RxJava Observer contract onComplete does not follow onError,
     * so this is the only forward in that case.
     */
    @Override
    public final void onError(Throwable e) {
        if (ServerConfig.loggingEnabled) {
            AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "RX Dashboard", e.getMessage());
        }
        screenCallbacks.forwardDashboard(Result.ofError(null), null);
    }

    @Override
    public final void onComplete() {
        if (ServerConfig.loggingEnabled) {
            AppLogger.logDebug(RetrofitDashboardApiManager.logPrefix + "RX Dashboard", "RX zipping complete");
        }
        // The model is delivered as OK only when onNext filled it; otherwise an error is sent once.
        if (modelFilled) {
            // The model is handed over as filled by onNext.
            screenCallbacks.forwardDashboard(Result.OK, dataModel);
        } else if (!errorForwarded) {
            // Reached when a response was missing or unsuccessful, or when onNext never ran, so
            // the screen still receives an answer.
            screenCallbacks.forwardDashboard(Result.ofError(null), null);
        }
    }
}
