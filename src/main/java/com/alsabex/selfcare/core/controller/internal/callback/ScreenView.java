/*
 * Declares the methods through which a screen receives the outcome of an operation. Each method
 * takes an InternalOperationResult first, optionally followed by a model to display, and the
 * method name (showData, refreshView, showNotice, showEmpty and the rest) tells the screen how to
 * react. showData alone has more than thirty overloads, told apart only by the declared types of
 * the arguments after the result, so the compiler picks the handler from the caller's static
 * types. The nested ScreenViewAdapter implements every method with an empty body: a screen extends
 * it and overrides what it handles, and every other call does nothing. The interface itself fixes
 * no order of calls.
 */
package com.alsabex.selfcare.core.controller.internal.callback;

import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.CountryInfo;
import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.EmptyModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.PollCardModel;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.PromotionInfo;
import com.alsabex.api.model.account.RoamingRatesModel;
import com.alsabex.api.model.account.TaggedCount;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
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
 * <p>
 * A generic callback interface with support for delivering instances of application models.
 *
 */
public interface ScreenView {

    /**
     * Carries only the outcome, with no model. A caller with nothing to attach should use this
     * form, because showData(result, null) matches many reference-typed overloads and will not
     * compile without a cast.
     */
    public abstract void showData(InternalOperationResult result);

    /**
     * Overloads from here on are chosen by the argument's declared type at compile time, not its
     * runtime class. A model held in a variable typed as a supertype such as Object matches none
     * of them.
     */
    public abstract void showData(InternalOperationResult result,
                                  PlanSnapshot view);

    public abstract void showData(InternalOperationResult result,
                                  BillSummaryDataModel view);

    /**
     * BillSummary and BillSummaryDataModel have separate overloads, so a value declared as one
     * type never reaches the other type's handler.
     */
    void showData(InternalOperationResult result, BillSummary view);

    public abstract void showData(InternalOperationResult result,
                                  BillUsageRecordDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  BonusScreenDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  CirclesTalkDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  CustomizeDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  DashboardDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  DataScreenDashBoardModel view);

    public abstract void showData(InternalOperationResult result,
                                  LeaderBoardScreenData view);

    public abstract void showData(InternalOperationResult result,
                                  OnboardingScreenDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  PortInStatusModel view);

    public abstract void showData(InternalOperationResult result,
                                  ProfileDataModel view);

    public abstract void showData(InternalOperationResult result, RatesModel view);

    public abstract void showData(InternalOperationResult result,
                                  TimelineDataModel view);

    public abstract void showData(InternalOperationResult result,
                                  IdLabelPair view);

    public abstract void showData(InternalOperationResult result,
                                  PromoDialog view);

    public abstract void showData(InternalOperationResult result,
                                  ProfilePreference view);

    public abstract void showData(InternalOperationResult result,
                                  NamedGroup view);

    public abstract void showData(InternalOperationResult result,
                                  BillFileModel view);

    public abstract void showData(InternalOperationResult result,
                                  PromotionInfo view);

    /**
     * showData(result, "text") resolves here, since this is the only two-argument showData whose
     * second parameter accepts a String.
     */
    public abstract void showData(InternalOperationResult result, String view);

    /**
     * Takes two Strings by position. The adapter names them field and value where the interface
     * says code and view; parameter names play no part in overriding, so only the argument order
     * means anything to callers.
     */
    public abstract void showData(InternalOperationResult result, String code, String view);

    /**
     * Takes one String and three booleans, all by position. Swapping two of the boolean arguments
     * still compiles, so callers must follow the declared order.
     */
    public abstract void showData(InternalOperationResult result, String value, boolean ext, boolean view, boolean limit);

    public abstract void showData(InternalOperationResult result, CodeMessagePair view);

    /**
     * The map comes first and the page model second. Calling showData(result, pageModel) without a
     * map resolves to the DataScreenPageModel overload that follows instead.
     */
    public abstract void showData(InternalOperationResult result,
                                  HashMap<String, String> view, DataScreenPageModel resource);

    public abstract void showData(InternalOperationResult result,
                                  DataScreenPageModel view);

    /**
     * Pairs an article with a DataScreenPageModel. The NewsFeedGroup overload below takes no page
     * model.
     */
    public abstract void showData(InternalOperationResult result, NewsFeedArticle view, DataScreenPageModel model);

    public abstract void showData(InternalOperationResult result, NewsFeedGroup view);

    public abstract void showData(InternalOperationResult result, EmptyModel view);

    public abstract void showData(InternalOperationResult result,
                                  PollCardModel view);

    public abstract void showData(InternalOperationResult result,
                                  UserPlanModel view);

    public abstract void showData(InternalOperationResult result,
                                  CirclesZeroPlanUpgradeModel view);

    public abstract void showData(InternalOperationResult result,
                                  RoamingRatesModel view);

    /**
     * The only showData overload with a single List parameter. Because generic types are erased,
     * another showData(result, List<...>) with a different element type could not be declared
     * alongside it.
     */
    public abstract void showData(InternalOperationResult result,
                                  List<ContactRecord> view);

    /**
     * Both lists have the same element type and are told apart only by position.
     */
    public abstract void showData(InternalOperationResult result,
                                  List<CountryInfo> view, List<CountryInfo> view1);

    /**
     * A primitive boolean second argument selects this overload; the matching refreshView form is
     * reached only by calling that method name.
     */
    public abstract void showData(InternalOperationResult result, boolean isRetry);

    /**
     * refreshView repeats several of showData's argument shapes (DataScreenPageModel, String,
     * boolean, EmptyModel) under another name. The method a caller picks, not the data passed,
     * decides which reaction the screen runs.
     */
    public abstract void refreshView(InternalOperationResult result);

    public abstract void refreshView(InternalOperationResult result, DataScreenPageModel view);

    public abstract void refreshView(InternalOperationResult result, String view);

    public abstract void refreshView(InternalOperationResult result, boolean isRetry);

    public abstract void refreshView(InternalOperationResult result,
                                     EmptyModel view);

    /**
     * The only List-taking refreshView. The same erasure limit applies: refreshView cannot gain
     * another overload whose sole extra parameter is a List.
     */
    public abstract void refreshView(InternalOperationResult result, List<BoostAddonModel> view);

    /**
     * showNotice has three forms: outcome only, outcome with a String message, and outcome with a
     * list of DeviceModel records.
     */
    public abstract void showNotice(InternalOperationResult result);

    public abstract void showNotice(InternalOperationResult result, String message);

    /**
     * A List<DeviceModel> must go to showNotice. showData's single-list overload accepts only
     * ContactRecord elements, so passing device records there does not compile.
     */
    public abstract void showNotice(InternalOperationResult result, List<DeviceModel> records);

    public abstract void showEmpty(InternalOperationResult result);

    /**
     * The tag list variant gives showEmpty a second form beside the outcome-only one above.
     */
    public abstract void showEmpty(InternalOperationResult result, List<TaggedCount> tags);

    public abstract void showProgress(InternalOperationResult result);

    /**
     * The user's boosts (boost history); shares the List<BoostAddonModel> signature with
     * refreshView, callers choose by method name, not by argument.
     */
    public abstract void onBoostHistoryDataDone(InternalOperationResult result, List<BoostAddonModel> view);

    public abstract void showHistory(InternalOperationResult result);

    /**
     * Bonus history lists come only through this method; no showData overload takes them.
     */
    public abstract void showHistory(InternalOperationResult result, List<BonusHistoryModel> history);

    public abstract void showStatus(InternalOperationResult result);

    /**
     * Like onBoostHistoryDataDone, this method is named for completion rather than display and
     * carries a list of PromoLocationModel.
     */
    public abstract void onPromotionLocationsDataDone(InternalOperationResult result, List<PromoLocationModel> status);

    public abstract void showOptions(InternalOperationResult result);

    /**
     * Nearby-branch lists arrive under showOptions, while the location list above arrives under
     * onPromotionLocationsDataDone; the element types differ, so neither call can be given the
     * other's list.
     */
    public abstract void showOptions(InternalOperationResult result, List<PromoLocationNearbyBranchesModel> status);

    public abstract void showTickets(InternalOperationResult result);

    /**
     * The ticket list form of showTickets. The outcome-only form above carries no list.
     */
    public abstract void showTickets(InternalOperationResult result, List<ZendeskTicketModel> status);

    /**
     * This method and the single-argument signals after it pass only the outcome, with no model.
     */
    public abstract void hideLoading(InternalOperationResult result);

    public abstract void hideDialog(InternalOperationResult result);

    public abstract void navigateBack(InternalOperationResult result);

    public abstract void showSummary(InternalOperationResult result);

    public abstract void showRetry(InternalOperationResult result);

    public abstract void hideKeyboard(InternalOperationResult result);

    public abstract void showPrompt(InternalOperationResult result);

    public abstract void closeScreen(InternalOperationResult result);

    /**
     * Simple interface adapter class implementation.
     *
     */
    public static class ScreenViewAdapter implements ScreenView {

        /**
         * This empty body, like every method in the adapter, means an overload a subclass does not
         * override accepts the call and does nothing, with no error to reveal the missing
         * override.
         */
        @Override
        public void showData(InternalOperationResult result) {
        }

        @Override
        public void showData(InternalOperationResult result, PlanSnapshot view) {
        }

        @Override
        public void showData(InternalOperationResult result, BillSummaryDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, BillSummary view) {
        }

        @Override
        public void showData(InternalOperationResult result, BillUsageRecordDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, BonusScreenDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, CirclesTalkDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, CustomizeDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, DashboardDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, DataScreenDashBoardModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, LeaderBoardScreenData view) {
        }

        @Override
        public void showData(InternalOperationResult result, OnboardingScreenDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, PortInStatusModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, ProfileDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, RatesModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, TimelineDataModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, IdLabelPair view) {
        }

        @Override
        public void showData(InternalOperationResult result, PromoDialog view) {
        }

        @Override
        public void showData(InternalOperationResult result, ProfilePreference view) {
        }

        @Override
        public void showData(InternalOperationResult result, NamedGroup view) {
        }

        @Override
        public void showData(InternalOperationResult result, BillFileModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, PromotionInfo view) {
        }

        @Override
        public void showData(InternalOperationResult result, String view) {
        }

        /**
         * Overrides the interface's (code, view) method; only the parameter names differ, and they
         * have no effect on which calls arrive here.
         */
        @Override
        public void showData(InternalOperationResult result, String field, String value) {
        }

        /**
         * Overrides the interface's (value, ext, view, limit) method. The adapter's names
         * crossValidate, billDetails and usageRecords are its own; callers bind by position.
         */
        @Override
        public void showData(InternalOperationResult result, String code, boolean crossValidate, boolean billDetails, boolean usageRecords) {
        }

        @Override
        public void showData(InternalOperationResult result, CodeMessagePair view) {
        }

        /**
         * The map is named view1 and the page model view here, the reverse of the interface's
         * naming. The types and their order are unchanged.
         */
        @Override
        public void showData(InternalOperationResult result, HashMap<String, String> view1, DataScreenPageModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, DataScreenPageModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, NewsFeedArticle view, DataScreenPageModel model) {
        }

        @Override
        public void showData(InternalOperationResult result, NewsFeedGroup view) {
        }

        @Override
        public void showData(InternalOperationResult result, EmptyModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, PollCardModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, UserPlanModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, CirclesZeroPlanUpgradeModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, RoamingRatesModel view) {
        }

        @Override
        public void showData(InternalOperationResult result, List<ContactRecord> view) {
        }

        @Override
        public void showData(InternalOperationResult result, List<CountryInfo> view, List<CountryInfo> view1) {
        }

        @Override
        public void showData(InternalOperationResult result, boolean isRetry) {
        }

        @Override
        public void refreshView(InternalOperationResult result) {
        }

        @Override
        public void refreshView(InternalOperationResult result, DataScreenPageModel view) {
        }

        @Override
        public void refreshView(InternalOperationResult result, String view) {
        }

        /**
         * The interface calls this flag isRetry; only the name differs.
         */
        @Override
        public void refreshView(InternalOperationResult result, boolean isShow) {
        }

        @Override
        public void refreshView(InternalOperationResult result, EmptyModel view) {
        }

        @Override
        public void refreshView(InternalOperationResult result, List<BoostAddonModel> view) {
        }

        @Override
        public void showNotice(InternalOperationResult result) {
        }

        @Override
        public void showNotice(InternalOperationResult result, String message) {
        }

        @Override
        public void showNotice(InternalOperationResult result, List<DeviceModel> records) {
        }

        @Override
        public void showEmpty(InternalOperationResult result) {
        }

        @Override
        public void showEmpty(InternalOperationResult result, List<TaggedCount> records) {
        }

        @Override
        public void showProgress(InternalOperationResult result) {
        }

        /**
         * Has the same shape as refreshView(result, List<BoostAddonModel>) but is a separate
         * method, so a subclass overriding one does not receive calls made to the other.
         */
        @Override
        public void onBoostHistoryDataDone(InternalOperationResult result, List<BoostAddonModel> addons) {
        }

        @Override
        public void showHistory(InternalOperationResult result) {
        }

        @Override
        public void showHistory(InternalOperationResult result, List<BonusHistoryModel> history) {
        }

        @Override
        public void showStatus(InternalOperationResult result) {
        }

        @Override
        public void onPromotionLocationsDataDone(InternalOperationResult result, List<PromoLocationModel> status) {
        }

        @Override
        public void showOptions(InternalOperationResult result) {
        }

        @Override
        public void showOptions(InternalOperationResult result, List<PromoLocationNearbyBranchesModel> status) {
        }

        @Override
        public void showTickets(InternalOperationResult result) {
        }

        @Override
        public void showTickets(InternalOperationResult result, List<ZendeskTicketModel> status) {
        }

        @Override
        public void hideLoading(InternalOperationResult result) {
        }

        @Override
        public void hideDialog(InternalOperationResult result) {
        }

        @Override
        public void navigateBack(InternalOperationResult result) {
        }

        /**
         * Declared final, so no subclass of ScreenViewAdapter can override it and the call always
         * does nothing. A screen that must react to showSummary has to implement ScreenView
         * directly.
         */
        @Override
        public final void showSummary(InternalOperationResult result) {
        }

        @Override
        public void showRetry(InternalOperationResult result) {
        }

        /**
         * Also final and empty, so hideKeyboard can never be handled by a screen built on this
         * adapter.
         */
        @Override
        public final void hideKeyboard(InternalOperationResult result) {
        }

        @Override
        public void showPrompt(InternalOperationResult result) {
        }

        /**
         * Also final and empty, so a screen extending the adapter never acts on closeScreen; it
         * must implement ScreenView itself to do so.
         */
        @Override
        public final void closeScreen(InternalOperationResult result) {
        }
    }
}
