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
import com.alsabex.api.model.account.ItemModel;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.common.AccountModel;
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
     * Every callback takes the Result of the load, so implementations check result.success and
     * result.error before using any model argument, which may be absent on failure.
     */
    void onDone(final Result result);

    /**
     * Each of these carries only the Result; OtherUsageManagerCommon forwards each to the ScreenView
     * call its name gives (forwardProgress to showProgress, forwardHistory to showHistory ...).
     */
    void onSuccess(final Result result);
    void onFailure(final Result result);

    void onReset(final Result result);

    /**
     * Lifecycle notifications carry no model, only the Result of the step.
     */
    void onLoadStart(final Result result);
    void onLoadEnd(final Result result);
    void onFinish(final Result result);
    void onErrorState(final Result result);
    void onCancelled(final Result result);
    void onPause(final Result result);
    void onResume(final Result result);
    void onComplete(final Result result);

    /**
     * Model callbacks below each deliver one loaded payload; the Result tells whether it is valid.
     */
    void onDataScreenPageEnd(final Result result, final DataScreenPageModel model);
    void onEmptyModel(final Result result, final EmptyModel model);
    void onTextChanged(final Result result, final String text);
    void onItems(final Result result, final List<ItemModel> models);
    void onFlagChanged(final Result result, final boolean isChecked);
    void onRefresh(final Result result);
    void onTextChosen(final Result result, final String text);
    void onTaggedCounts(final Result result, final List<TaggedCount> counters);
    void onDismiss(final Result result);
    void onDismissMessage(final Result result, final String desc);
    void onDismissAddons(final Result result, final List<BoostAddonModel> addons);
    void onContactRecords(final Result result, final List<ContactRecord> contacts);
    void onBonusHistory(final Result result, final List<BonusHistoryModel> bonusHistories);
    void onPromoLocations(final Result result, final List<PromoLocationModel> locations);
    /**
     * Returns nearby branches as a list even though the parameter is named model.
     */
    void onNearbyBranches(final Result result,
            final List<PromoLocationNearbyBranchesModel> model);
    void onTickets(final Result result, final List<ZendeskTicketModel> tickets);

    void onAccountModel(final Result result, final AccountModel account);
    void onBillFile(final Result result, final BillFileModel billFile);
    /**
     * The parameter name billFile is kept as declared though it holds a plan upgrade model.
     */
    void onCirclesZeroPlanUpgrade(final Result result,
            final CirclesZeroPlanUpgradeModel billFile);
    void onDataScreenPage(final Result result, final DataScreenPageModel page);
    void onPollCard(final Result result, final PollCardModel pollCard);
    void onRoamingRates(final Result result, final RoamingRatesModel rates);
    void onUserPlan(final Result result, final UserPlanModel usageDetail);

    void onBillSummary(final Result result, final BillSummary billSummary);
    void onCodeMessage(final Result result, final CodeMessagePair pair);
    void onProfilePreference(final Result result, final ProfilePreference preference);
    void onPromotionInfo(final Result result, final PromotionInfo promoInfo);
    void onNamedGroup(final Result result, final NamedGroup group);
    void onIdLabelPair(final Result result, final IdLabelPair pair);
    /**
     * Separate from forwardEmpty though it takes the same argument types; implement both.
     */
    void onEmptyResult(final Result result, final EmptyModel model);
    void onAlternate(final Result result);

    void onNewsFeedArticle(final Result result, final NewsFeedArticle article,
            final DataScreenPageModel page);
    void onNewsFeedGroup(final Result result, final NewsFeedGroup group);

    void onTextPair(final Result result, final String path, final String link);
    void onText(final Result result, final String text);
    /**
     * Three unnamed flags are passed in fixed order; keep the order when calling.
     */
    void onTextFlags(final Result result, final String param,
            final boolean flag1, final boolean flag2, final boolean flag3);
    void onHold(final Result result);
    void onSkip(final Result result);
    /**
     * The error map is a concrete HashMap keyed and valued by strings.
     */
    void onAlert(final Result result, final HashMap<String, String> errorMap,
            final DataScreenPageModel page);

    void onBoostAddons(final Result result, final List<BoostAddonModel> addons);
    /**
     * Two country lists are delivered together in a fixed order.
     */
    void onCountryLists(final Result result, final List<CountryInfo> c1, final List<CountryInfo> c2);
    void onFlag(final Result result, final boolean flag);

    /**
     * Callbacks from here on deliver app-side data models rather than API models.
     */
    void onBillSummaryData(final Result result, final BillSummaryDataModel model);

    void onBillUsageRecords(final Result result, final BillUsageRecordDataModel model);

    void onBonusScreen(final Result result, final BonusScreenDataModel model);

    void onCirclesTalk(final Result result, final CirclesTalkDataModel model);

    void onCustomize(final Result result, final CustomizeDataModel model);

    void onDashboard(final Result result, final DashboardDataModel model);

    void onDataScreenDashboard(final Result result, final DataScreenDashBoardModel model);

    void onLeaderBoard(final Result result, final LeaderBoardScreenData model);

    void onPortInStatus(final Result result, final PortInStatusModel model);

    void onProfileData(final Result result, final ProfileDataModel model);

    void onRates(final Result result, final RatesModel model);

    void onTimeline(final Result result, final TimelineDataModel model);

    void onOnboardingScreen(final Result result, final OnboardingScreenDataModel model);

    void onPlanSnapshot(final Result result, final PlanSnapshot model);
}
