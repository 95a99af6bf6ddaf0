package com.alsabex.selfcare.core.controller.transport.client.callback;

import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.api.model.account.OptionModel;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.api.model.payload.ScreenPayloadModel;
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
     * Every callback takes the Result of the load, so implementations check result.success and
     * result.error before using any model argument, which may be absent on failure.
     */
    void onLoadStart(final Result result);
    void onLoadEnd(final Result result);
    void onRefresh(final Result result);
    void onLoadReset(final Result result);
    /**
     * Model callbacks below each deliver one loaded payload; the Result tells whether it is valid.
     */
    void onCustomizeData(final Result status, final CustomizeDataModel data);
    void onDashboardData(final Result status, final DashboardDataModel data);
    void onUserPlan(final Result status, final UserPlanModel userPlanModel);
    void onBoostAddons(final Result status, final List<BoostAddonModel> data);
    void onBillSummary(final Result status, final BillSummary billSummary);
    void onTimelineData(final Result status, final TimelineDataModel data);
    void onBillSummaryData(final Result status, final BillSummaryDataModel data);
    void onBillUsageRecords(final Result status, final BillUsageRecordDataModel data);
    void onContactRecords(final Result status, final List<ContactRecord> contactRecords);
    void onUrl(final Result status, final String url);
    void onCirclesTalkData(final Result status, final CirclesTalkDataModel url);
    void onProfileData(final Result result, final ProfileDataModel profileDataModel);
    void onOptions(final Result status, final List<OptionModel> options);
    /**
     * Three flags are passed in fixed order; keep the order when calling.
     */
    void onEmailPreferences(final Result status, final String email, final boolean isChecked,
            final boolean salePromotion, final boolean marketingPromotion);
    void onPreferencesUpdated(final Result status);
    void onCompletion(final Result status, final boolean isSuccess);
    void onTaggedCounts(final Result result, final List<TaggedCount> data);
    void onPromotionInfo(final Result status, final PromotionInfo promotionInfo);
    void onIdLabelPair(final Result result, final IdLabelPair idLabelPair);
    void onEmptyModelReceived(final Result status, final EmptyModel data);
    void onBillFile(final Result status, final BillFileModel data);
    /**
     * Separate from onEmptyModelReceived though it takes the same argument types; implement both.
     */
    void onEmptyModelUpdated(final Result status, final EmptyModel data);
    void onBoostAddonsUpdated(final Result status, final List<BoostAddonModel> boostAddonModels);
    void onEnabledChanged(final Result status, final boolean isEnable);
    void onRates(final Result result, final RatesModel data);
    /**
     * Two country lists are delivered together in a fixed order.
     */
    void onCountryLists(final Result result, final List<CountryInfo> data1,
            final List<CountryInfo> data2);
    void onBonusScreenData(final Result status, final BonusScreenDataModel bonusScreenDataModel);
    void onBonusScreenFinished(final Result status);
    void onLeaderBoard(final Result result, final LeaderBoardScreenData leaderBoard);
    void onRoamingRates(final Result status, final RoamingRatesModel data);
    void onRoamingRatesFinished(final Result status);
    void onPortInStatus(final Result status, final PortInStatusModel data);
    void onCodeMessage(final Result status, final CodeMessagePair codeMessagePair);
    void onCodeMessageFinished(final Result status);
    void onCategory(final Result status, final String categoryName, final String categoryId);
    void onCategoryFinished(final Result status);
    void onPlanSnapshot(final Result status, final PlanSnapshot planSnapshot);
    void onBonusHistory(final Result result, final List<BonusHistoryModel> rewardsHistoryList);
    void onPromoLocations(final Result result, final List<PromoLocationModel> promoLocationModels);
    void onExpiryDate(final Result status, final String expiryDate);
    void onScreenPayload(final Result result, final ScreenPayloadModel payload);
    /**
     * Returns nearby branches as a list.
     */
    void onNearbyBranches(final Result status,
            final List<PromoLocationNearbyBranchesModel> promoLocationNearbyBranchesModels);
    void onNearbyBranchesFinished(final Result status);
    void onOnboardingScreenData(final Result status,
            final OnboardingScreenDataModel onboardingScreenDataModel);
    void onOnboardingFinished(final Result result);
    void onOnboardingDismissed(final Result result);
    void onTermsAndConditions(final Result result, final String termsAndConditions);
    void onZendeskTickets(final Result result, final List<ZendeskTicketModel> tickets);
    void onRedirectUrl(final Result result, final String url);
    void onRedirectFinished(final Result result);
    void onPollCard(final Result result, final PollCardModel data);
    void onZeroPlanUpgrade(final Result result, final CirclesZeroPlanUpgradeModel data);
    void onDataScreenPage(final Result status, final DataScreenPageModel data);
    void onDataScreenDashboard(final Result result, final DataScreenDashBoardModel data);
    void onDataScreenFinished(final Result result);
    void onNewsFeedGroup(final Result result, final NewsFeedGroup newsFeedGroup);
    /**
     * The map is a concrete HashMap keyed and valued by strings.
     */
    void onDataScreenUrls(final Result result, final HashMap<String, String> urls,
            final DataScreenPageModel data);
    void onDataScreenPageUpdated(final Result result, final DataScreenPageModel data);
    void onNewsFeedArticle(final Result result, final NewsFeedArticle bundles,
            final DataScreenPageModel data);
    void onNewsFeedFinished(final Result result);
    void onProfilePreference(final Result result, final ProfilePreference profilePreference);
    void onProfilePreferenceFinished(final Result result);
    void onNamedGroup(final Result status, final NamedGroup data);
    void onNamedGroupFinished(final Result result);
}
