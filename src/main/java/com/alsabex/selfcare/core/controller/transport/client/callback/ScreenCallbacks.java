/*
 * Declares the callbacks through which loading results reach a screen. Every method takes a Result
 * first. Most add one typed payload, such as a model, list, string or flag, while some carry the
 * Result alone. A Result built by ofCode has success true and a null error. One built by ofError
 * has success false, statusCode -1 and the converted error, so implementers can branch on success
 * and read error for details. The interface has no default methods, so every implementer must
 * supply every method.
 */
package com.alsabex.selfcare.core.controller.transport.client.callback;

import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.selfcare.core.controller.transport.Result;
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

import java.util.HashMap;
import java.util.List;

/**
 * Screen callbacks to receive results of loading.
 */
public interface ScreenCallbacks {
    /**
     * Only a Result is passed, so any detail about the cancellation must come from result.error or
     * result.statusCode.
     */
    void forwardCancelled(final Result result);

    /**
     * Each of these carries only the Result; OtherUsageManagerCommon forwards each to the ScreenView
     * call its name gives (forwardProgress to showProgress, forwardHistory to showHistory ...).
     */
    void forwardProgress(final Result result);
    void forwardHistory(final Result result);

    /**
     * Status arrives only as result.statusCode: ofCode lets the caller set any int, while ofError
     * fixes it at -1.
     */
    void forwardStatus(final Result result);

    /**
     * onLoadStart and onLoadEnd each take a Result, so the end call can report failure through
     * result.success being false and result.error.
     */
    void onLoadStart(final Result result);
    void onLoadEnd(final Result result);
    void forwardHideLoading(final Result result);
    void forwardOptions(final Result result);
    void forwardHideDialog(final Result result);
    void forwardNavigateBack(final Result result);
    void forwardTickets(final Result result);
    void forwardSummary(final Result result);

    /**
     * DataScreenPageModel is also passed by forwardDataScreenPageRefresh, forwardNewsFeedArticle
     * and forwardDataScreenFilters.
     */
    void forwardDataScreenPage(final Result result, final DataScreenPageModel model);
    void forwardEmpty(final Result result, final EmptyModel model);
    void forwardGcmToken(final Result result, final String text);
    void forwardFilters(final Result result, final List<DeviceModel> models);
    void forwardRedirect(final Result result, final boolean isChecked);
    void onRefresh(final Result result);
    void forwardMessage(final Result result, final String text);
    void forwardTaggedCounts(final Result result, final List<TaggedCount> counters);
    void forwardRetry(final Result result);
    void forwardRefreshText(final Result result, final String desc);
    void forwardBoostAddons(final Result result, final List<BoostAddonModel> addons);
    void forwardSubscriptions(final Result result, final List<ContactRecord> contacts);
    void forwardBonusHistory(final Result result, final List<BonusHistoryModel> bonusHistories);
    /**
     * forwardPromoLocations and forwardNearbyBranches take models from the promolocation HTTP API
     * package, not from the account models.
     */
    void forwardPromoLocations(final Result result, final List<PromoLocationModel> locations);
    void forwardNearbyBranches(final Result result,
            final List<PromoLocationNearbyBranchesModel> model);
    void forwardZendeskTickets(final Result result, final List<ZendeskTicketModel> tickets);

    void forwardContent(final Result result, final PromoDialog account);
    void forwardBillFile(final Result result, final BillFileModel billFile);
    void forwardZeroPlanUpgrade(final Result result,
            final CirclesZeroPlanUpgradeModel billFile);
    /**
     * Has the same argument types as forwardDataScreenPage, but the two are distinct callbacks, so
     * implementing one does not cover the other.
     */
    void forwardDataScreenPageRefresh(final Result result, final DataScreenPageModel page);
    void forwardPollCard(final Result result, final PollCardModel pollCard);
    void forwardRoamingRates(final Result result, final RoamingRatesModel rates);
    void forwardUserPlan(final Result result, final UserPlanModel usageDetail);

    /**
     * Takes the API-level BillSummary, while forwardBillSummaryData takes the app's
     * BillSummaryDataModel; these are separate entry points for separate types.
     */
    void forwardBillSummary(final Result result, final BillSummary billSummary);
    void forwardCodeMessage(final Result result, final CodeMessagePair pair);
    void forwardProfilePreference(final Result result, final ProfilePreference preference);
    void forwardPromotion(final Result result, final PromotionInfo promoInfo);
    void forwardGroup(final Result result, final NamedGroup group);
    void forwardIdLabelPair(final Result result, final IdLabelPair pair);
    /**
     * Separate from forwardEmpty though it takes the same argument types; implement both.
     */
    void forwardEmptyRefresh(final Result result, final EmptyModel model);
    void forwardHideKeyboard(final Result result);

    void forwardNewsFeedArticle(final Result result, final NewsFeedArticle article,
            final DataScreenPageModel page);
    void forwardNewsFeedGroup(final Result result, final NewsFeedGroup group);

    /**
     * path and link are two strings in that order; swapping them still compiles, because both are
     * String.
     */
    void forwardReference(final Result result, final String path, final String link);
    void forwardNoticeText(final Result result, final String text);
    /**
     * Three unnamed booleans follow param. Only their position tells them apart, so the compiler
     * cannot catch a mix-up.
     */
    void forwardStatusFlags(final Result result, final String param,
            final boolean flag1, final boolean flag2, final boolean flag3);
    void forwardPrompt(final Result result);
    void forwardCloseScreen(final Result result);
    /**
     * Takes a concrete HashMap of string keys and values rather than a Map, so callers must pass a
     * HashMap or a subclass of it. The page model comes last.
     */
    void forwardDataScreenFilters(final Result result, final HashMap<String, String> errorMap,
            final DataScreenPageModel page);

    /**
     * Has the same argument types as forwardBoostAddons but is a separate method, so implement
     * both.
     */
    void forwardBoostAddonsProgress(final Result result, final List<BoostAddonModel> addons);
    /**
     * Both lists hold CountryInfo and are told apart only by position, with c1 first.
     */
    void forwardCountries(final Result result, final List<CountryInfo> c1, final List<CountryInfo> c2);
    void forwardImport(final Result result, final boolean flag);

    /**
     * From here to the end, each callback takes one app data model from
     * com.alsabex.selfcare.data.model rather than an API model.
     */
    void forwardBillSummaryData(final Result result, final BillSummaryDataModel model);

    void forwardBillUsageRecord(final Result result, final BillUsageRecordDataModel model);

    void forwardBonusScreen(final Result result, final BonusScreenDataModel model);

    void forwardCirclesTalk(final Result result, final CirclesTalkDataModel model);

    void forwardCustomize(final Result result, final CustomizeDataModel model);

    void forwardDashboard(final Result result, final DashboardDataModel model);

    void forwardDataScreenDashboard(final Result result, final DataScreenDashBoardModel model);

    void forwardLeaderBoard(final Result result, final LeaderBoardScreenData model);

    void forwardPortInStatus(final Result result, final PortInStatusModel model);

    void forwardProfile(final Result result, final ProfileDataModel model);

    /**
     * Takes the app-side RatesModel; roaming rates arrive separately through forwardRoamingRates,
     * which carries the API RoamingRatesModel.
     */
    void forwardRates(final Result result, final RatesModel model);

    void forwardTimeline(final Result result, final TimelineDataModel model);

    void forwardOnboarding(final Result result, final OnboardingScreenDataModel model);

    /**
     * Takes the app-side PlanSnapshot, whereas forwardUserPlan carries the API UserPlanModel.
     */
    void forwardPlanSnapshot(final Result result, final PlanSnapshot model);
}
