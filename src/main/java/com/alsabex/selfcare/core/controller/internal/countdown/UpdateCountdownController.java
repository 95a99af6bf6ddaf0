/*
 * Tracks a server-imposed wait before the next update and the account's lockdown notice, and
 * exposes both through SessionView. Screen callbacks feed it. Failed loads, retries and refreshes
 * carry a countdown in their error, while successful dashboard, plan and customize results carry
 * one in the plan model. Dashboard and profile results carry the lockdown texts. Each countdown
 * sets an absolute end on the elapsed-realtime clock, tells the status listener, and schedules a
 * runnable on the handler that resets the listener once that end has passed; the countdown methods
 * and the runnable all lock this instance.
 */
package com.alsabex.selfcare.core.controller.internal.countdown;

import android.os.Handler;
import android.os.SystemClock;

import com.oblaria.EventBus;
import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;
import com.alsabex.selfcare.core.controller.internal.callback.TimerCallback;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.TransportLayerException;
import com.alsabex.selfcare.core.controller.transport.client.callback.ScreenCallbacks;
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
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.logging.AppLogger;

import java.util.HashMap;
import java.util.List;

public class UpdateCountdownController implements SessionView, ScreenCallbacks {

    private final ControllerComponent controller;
    /**
     * Status listener that is told the length of each new countdown through onDelay and is cleared
     * through reset when the wait ends.
     */
    private final TimerCallback countdownTimer;
    /**
     * Log tag, used only when DEBUG is set.
     */
    private static final String TAG = "a";
    /**
     * Debug logging follows the server config flag, read once when the class loads.
     */
    private static final boolean DEBUG = ServerConfig.loggingEnabled;
    /**
     * Handler that runs updateFinishedRunnable; any pending run is removed from it before a new
     * one is posted.
     */
    private final Handler handler;

    /**
     * Elapsed-realtime instant, in milliseconds, from which updates are allowed again; any value
     * at or before now means there is no wait.
     */
    private long updateAllowedAtMillis;
    /**
     * The lockdown fields start as false and null and change only when a profile carries a
     * lockdown model.
     */
    private boolean lockdownEnabled;
    private String lockdownTitle;
    private String lockdownDescription;

    public UpdateCountdownController(ControllerComponent controller) {
        this.controller = controller;
        this.countdownTimer = this.controller.getInternalSender().getSessionService().getStatusListener();
        this.handler = EventBus.threadHandler(0);
        // Starting at now gives a remaining delay of zero until a countdown is set.
        this.updateAllowedAtMillis = SystemClock.elapsedRealtime();
    }

    @Override
    public final boolean isUpdateDelayed() {
        // True while the end instant still lies in the future.
        return getRemainingDelay() > 0;
    }

    @Override
    public final long getRemainingDelay() {
        // Example: an end of 10_000 and a now of 7_500 give 2_500; a now of 12_000 would give
        // -2_000, which is clamped to 0.
        long remainingDelay = updateAllowedAtMillis - SystemClock.elapsedRealtime();
        return  remainingDelay > 0 ? remainingDelay : 0;
    }

    @Override
    public final boolean isLockdownEnabled() {
        return lockdownEnabled;
    }

    @Override
    public final String getLockdownTitle() {
        return lockdownTitle;
    }

    @Override
    public final String getLockdownDescription() {
        return lockdownDescription;
    }

    /**
     * Only a positive countdown in the error starts a wait. A null error or a zero countdown
     * leaves any running countdown alone, so errors never cancel one.
     */
    private synchronized void startCountdownFromException(TransportLayerException updateException) {
        // only with update exception
        if (updateException == null || (updateException.updateForbiddenCountdown <= 0)) {
            return;
        }

        // Example: a countdown of 45 in the error starts a 45_000 ms wait.
        startCountdown(updateException.updateForbiddenCountdown);
    }

    /**
     * Unlike errors, a plan passes its countdown on even when it is zero or negative, so a plan
     * can cancel a running wait through startCountdown.
     */
    private synchronized void startCountdownFromPlan(UserPlanModel planModel) {
        if (planModel == null) {
            return;
        }

        // The plan countdown is in seconds, like the error's, and a value of 0 here clears a
        // running wait.
        long delaySeconds = planModel.mUpdateForbiddenCountdown;

        startCountdown(delaySeconds);
    }

    /**
     * Called only from the two synchronized wrappers, so it runs under this instance's lock. It
     * turns seconds into an absolute end on the elapsed-realtime clock.
     */
    private void startCountdown(long delaySeconds) {

        // update to 0 ==> cancel any timer
        if (delaySeconds <= 0 && getRemainingDelay() > 0) {
            if (DEBUG) {
                AppLogger.logDebug(TAG, "configureCountdown: clear timer");
            }
            // Drops the scheduled run and moves the end to now, then runs the runnable at once;
            // the runnable sees no remaining delay and resets the listener.
            handler.removeCallbacks(updateFinishedRunnable);
            updateAllowedAtMillis = SystemClock.elapsedRealtime();
            updateFinishedRunnable.run();
        } else if (delaySeconds > 0) {
            // Example: 30 seconds gives 30_000 ms and an end 30_000 ms from now. A new positive
            // delay replaces the current one even when it is shorter.
            long delayMillis = delaySeconds * 1000;
            if (DEBUG) {
                AppLogger.logDebug(TAG, "configureCountdown: set new update delay, waitingTime=" + delayMillis);
            }
            updateAllowedAtMillis = SystemClock.elapsedRealtime() + delayMillis;
            // Removing first leaves a single pending run, timed for the latest end.
            handler.removeCallbacks(updateFinishedRunnable);
            handler.postDelayed(updateFinishedRunnable, delayMillis);
            countdownTimer.onDelay(delayMillis);
        }
    }

    /**
     * Fires when a wait should be over. It takes the same lock as the countdown methods, so it
     * never sees the end instant halfway through a change.
     */
    private Runnable updateFinishedRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (UpdateCountdownController.this) {
                if (DEBUG) {
                    AppLogger.logDebug(TAG, "updateDelayFinishedRunnable: update finished");
                }

                // If the end moved later, or the handler ran early, the runnable reschedules
                // itself for the time that is left instead of ending the wait.
                if (getRemainingDelay() > 0) {
                    if (DEBUG) {
                        AppLogger.logWarning(TAG, "updateDelayFinishedRunnable: called earlier that expected, restart waiting, waitingTime=" + getRemainingDelay());
                    }
                    // Removing before re-posting keeps at most one pending run.
                    handler.removeCallbacks(updateFinishedRunnable);
                    handler.postDelayed(updateFinishedRunnable, getRemainingDelay());
                } else {
                    // Only here, with no time left, is the listener told that the wait is over.
                    countdownTimer.reset();
                }
            }
        }
    };

    @Override
    public final void onLoadStart(Result result) {
        // A failed load may carry a countdown in its error; successful loads are ignored.
        if (!result.success) {
            startCountdownFromException(result.error);
        }
    }

    @Override
    public final void onLoadEnd(Result result) {
        if (!result.success) {
            startCountdownFromException(result.error);
        }
    }

    @Override
    public final void forwardDashboard(Result result, DashboardDataModel dataModel) {
        // A plan countdown is taken only from successful results, but the lockdown text below is
        // applied whenever the model is present, whether or not the result succeeded.
        if (result.success && dataModel != null) {
            startCountdownFromPlan(dataModel.mPlanModel);
        }

        if (dataModel == null) {
            return;
        }

        // Reached for any non-null model, including one from a failed result.
        applyLockdownProfile(dataModel.mProfileModel);
    }

    /**
     * Copies all three lockdown values together from the profile; with no profile or no lockdown
     * model, the previous values stay.
     */
    private void applyLockdownProfile(UserProfileModel profileModel) {
        if (profileModel == null) {
            return;
        }

        if (profileModel.lockdownModel == null) {
            return;
        }

        this.lockdownEnabled = profileModel.lockdownModel.isEnabled;
        this.lockdownDescription = profileModel.lockdownModel.description;
        this.lockdownTitle = profileModel.lockdownModel.title;
    }

    @Override
    public final void forwardUserPlan(Result result, UserPlanModel planModel) {
        // A null plan is ignored by startCountdownFromPlan.
        if (result.success) {
            startCountdownFromPlan(planModel);
        }
    }

    @Override
    public final void forwardCustomize(Result result, CustomizeDataModel customizeDataModel) {
        // Only a successful result passes on the plan countdown from the customize model.
        if (result.success) {
            startCountdownFromPlan(customizeDataModel.mUserPlanModel);
        }
    }

    @Override
    public final void forwardProfile(Result result, ProfileDataModel profileDataModel) {
        // Lockdown text is taken whether or not the result succeeded, as with the dashboard.
        if (profileDataModel == null) {
            return;
        }

        applyLockdownProfile(profileDataModel.userProfileModel);
    }


    /**
     * The empty callbacks here and below leave countdown and lockdown state as it is; further
     * down, only forwardRetry and onRefresh act.
     */
    @Override
    public final void forwardPlanSnapshot(Result result, PlanSnapshot planSnapshotModel) {

    }

    @Override
    public final void forwardContent(Result result, PromoDialog detailsModel) {

    }

    @Override
    public final void forwardDataScreenPage(Result result, DataScreenPageModel dataScreenPageModel) {

    }

    @Override
    public final void forwardPollCard(Result result, PollCardModel pollCardModel) {

    }

    @Override
    public final void forwardBoostAddons(Result result, List<BoostAddonModel> boostAddonModels) {

    }

    @Override
    public final void forwardCountries(Result result, List<CountryInfo> countryInfos, List<CountryInfo> countryInfos1) {

    }

    @Override
    public final void forwardRetry(Result result) {
        // Same rule as load start and end: only a failed retry can start a wait.
        if (!result.success) {
            startCountdownFromException(result.error);
        }
    }

    @Override
    public final void forwardZeroPlanUpgrade(Result result, CirclesZeroPlanUpgradeModel circlesZeroPlanUpgradeModel) {

    }

    @Override
    public final void forwardRoamingRates(Result result, RoamingRatesModel roamingRatesModel) {

    }

    @Override
    public final void onRefresh(Result result) {
        // A failed refresh is handled like a failed load.
        if (!result.success) {
            startCountdownFromException(result.error);
        }
    }

    @Override
    public final void forwardMessage(Result result, String s) {

    }

    @Override
    public final void forwardBillSummary(Result result, BillSummary billSummary) {

    }

    @Override
    public final void forwardReference(Result result, String s, String s1) {

    }

    @Override
    public final void forwardStatusFlags(Result result, String s, boolean b, boolean b1, boolean b2) {

    }

    @Override
    public final void forwardPromotion(Result result, PromotionInfo promotionInfo) {

    }

    @Override
    public final void forwardProfilePreference(Result result, ProfilePreference profilePreference) {

    }

    @Override
    public final void forwardZendeskTickets(Result result, List<ZendeskTicketModel> list) {

    }

    @Override
    public final void forwardSubscriptions(Result result, List<ContactRecord> list) {

    }

    @Override
    public final void forwardIdLabelPair(Result result, IdLabelPair idLabelPair) {

    }

    @Override
    public final void forwardEmpty(Result result, EmptyModel emptyModel) {

    }

    @Override
    public final void forwardBonusHistory(Result result, List<BonusHistoryModel> list) {

    }

    @Override
    public final void forwardBillFile(Result result, BillFileModel billFileModel) {

    }

    @Override
    public final void forwardDataScreenFilters(Result result, HashMap<String, String> hashMap, DataScreenPageModel dataScreenPageModel) {

    }

    @Override
    public final void forwardGroup(Result result, NamedGroup group) {

    }

    @Override
    public final void forwardCodeMessage(Result result, CodeMessagePair codeMessagePair) {

    }

    @Override
    public final void forwardNewsFeedArticle(Result result, NewsFeedArticle newsFeedArticle, DataScreenPageModel dataScreenPageModel) {

    }

    @Override
    public final void forwardNewsFeedGroup(Result result, NewsFeedGroup newsFeedGroup) {

    }

    @Override
    public final void forwardBillSummaryData(Result result, BillSummaryDataModel billSummaryDataModel) {

    }

    @Override
    public final void forwardBillUsageRecord(Result result, BillUsageRecordDataModel billUsageRecordDataModel) {

    }

    @Override
    public final void forwardBonusScreen(Result result, BonusScreenDataModel bonusScreenDataModel) {

    }

    @Override
    public final void forwardCirclesTalk(Result result, CirclesTalkDataModel circlesTalkDataModel) {

    }

    @Override
    public final void forwardDataScreenDashboard(Result result, DataScreenDashBoardModel dataScreenDashBoardModel) {

    }

    @Override
    public final void forwardLeaderBoard(Result result, LeaderBoardScreenData leaderBoardScreenData) {

    }

    @Override
    public final void forwardPortInStatus(Result result, PortInStatusModel portInStatusModel) {

    }

    @Override
    public final void forwardRates(Result result, RatesModel ratesModel) {

    }

    @Override
    public final void forwardTimeline(Result result, TimelineDataModel timelineDataModel) {

    }

    @Override
    public final void forwardOnboarding(Result result, OnboardingScreenDataModel onboardingScreenDataModel) {

    }

    @Override
    public final void forwardEmptyRefresh(Result result, EmptyModel emptyModel) {

    }

    @Override
    public final void forwardDataScreenPageRefresh(Result result, DataScreenPageModel dataScreenPageModel) {

    }

    @Override
    public final void forwardRefreshText(Result result, String s) {

    }

    @Override
    public final void forwardRedirect(Result result, boolean b) {

    }

    @Override
    public final void forwardNoticeText(Result result, String s) {

    }

    @Override
    public final void forwardBoostAddonsProgress(Result result, List<BoostAddonModel> list) {

    }

    @Override
    public final void forwardGcmToken(Result result, String s) {

    }

    @Override
    public final void forwardFilters(Result result, List<DeviceModel> list) {

    }

    @Override
    public final void forwardImport(Result result, boolean b) {

    }

    @Override
    public final void forwardTaggedCounts(Result result, List<TaggedCount> list) {

    }

    /**
     * A cancelled request neither starts nor clears a wait.
     */
    @Override
    public final void forwardCancelled(Result result) {

    }

    @Override
    public final void forwardProgress(Result result) {

    }

    @Override
    public final void forwardHistory(Result result) {

    }

    @Override
    public final void forwardStatus(Result result) {

    }

    @Override
    public final void forwardHideLoading(Result result) {

    }

    @Override
    public final void forwardOptions(Result result) {

    }

    @Override
    public final void forwardPromoLocations(Result result, List<PromoLocationModel> list) {

    }

    @Override
    public final void forwardHideDialog(Result result) {

    }

    @Override
    public final void forwardNavigateBack(Result result) {

    }

    @Override
    public final void forwardTickets(Result result) {

    }

    @Override
    public final void forwardSummary(Result result) {

    }

    @Override
    public final void forwardHideKeyboard(Result result) {

    }

    @Override
    public final void forwardPrompt(Result result) {

    }

    @Override
    public final void forwardCloseScreen(Result result) {

    }

    /**
     * Nearby branch lists have no bearing on the wait or the lockdown state.
     */
    @Override
    public final void forwardNearbyBranches(Result result, List<PromoLocationNearbyBranchesModel> list) {

    }



}
