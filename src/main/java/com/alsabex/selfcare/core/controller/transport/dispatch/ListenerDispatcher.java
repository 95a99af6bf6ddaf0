/*
 * Fans callback events out to registered listeners, each listener stored with an Android Handler.
 * Three ready-made listener objects, one per callback interface, implement every method the same
 * way: they capture the call's arguments in a KeyedCallback and pass it, with the matching
 * listener-to-Handler map, to the inherited dispatch method, which decides how each stored
 * listener receives the call. UserCallbacks events use serviceHandlers, ActionCallbacks events use
 * sessionHandlers, and ScreenCallbacks events use profileHandlers. Producers call methods on
 * serviceListener, sessionListener or profileListener, and consumers appear in the maps;
 * ScreenCallbacks consumers join through registerProfileHandler.
 */
package com.alsabex.selfcare.core.controller.transport.dispatch;

import android.os.Handler;

import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.api.model.account.SupportDetailsModel;
import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.BillSummary;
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
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.selfcare.core.controller.HandlerRegistry;
import com.alsabex.selfcare.core.controller.transport.Result;
import com.alsabex.selfcare.core.controller.transport.client.callback.ActionCallbacks;
import com.alsabex.selfcare.core.controller.transport.client.callback.ScreenCallbacks;
import com.alsabex.selfcare.core.controller.transport.client.callback.UserCallbacks;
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
import java.util.Map;

/**
 * Declared final, so no subclass can change how the three listener objects are paired with their
 * maps. The dispatch and register methods used throughout come from HandlerRegistry.
 */
public final class ListenerDispatcher extends HandlerRegistry {

    /**
     * Every serviceListener method hands this map to dispatch. It is public and no register method
     * in this class covers it, so its entries are reached through the field itself. HashMap keys
     * rely on the listeners' equals and hashCode, so putting the same listener twice keeps one
     * entry, holding the later Handler.
     */
    public Map<UserCallbacks, Handler> serviceHandlers = new HashMap<>();
    /**
     * Plays the same role for sessionListener's three ActionCallbacks methods. Because it is keyed
     * by listener, a duplicate put replaces the earlier Handler instead of adding a second
     * delivery.
     */
    public Map<ActionCallbacks, Handler> sessionHandlers = new HashMap<>();
    /**
     * Package-private, unlike the other two maps, and reassigned by registerProfileHandler. Each
     * profileListener method reads this field at the moment it dispatches. It therefore always
     * uses the map that register last returned, not a map fixed when the object was built.
     */
    Map<ScreenCallbacks, Handler> profileHandlers = new HashMap<>();

    /**
     * Entry point for UserCallbacks events. Each of its 14 methods forwards the call to the
     * listeners in serviceHandlers and does nothing else: it runs no checks and keeps no state.
     */
    public UserCallbacks serviceListener = new UserCallbacks() {

        // The three strings are final, so the anonymous KeyedCallback can read them after this
        // method returns. They are passed on in the same email, firstname, lastname order. All
        // three are String, so a swapped order at this call would still compile and reach
        // listeners swapped.
        @Override
        public final void onRegistrationSuccess(final String email, final String firstname, final String lastname) {

            // KeyedCallback is the unit dispatch works with. Each accept call re-invokes this same
            // method, with the captured values, on one listener that dispatch supplies.
            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onRegistrationSuccess(email, firstname, lastname);
                }
            });
        }

        // The int status is copied into the callback when it is built. Listeners therefore receive
        // the value passed here, even if dispatch runs accept later.
        @Override
        public final void onUserCode(final int status) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onUserCode(status);
                }
            });
        }

        // Result is captured by reference, not copied, so every listener receives the same Result
        // object. If Result can be changed, a change made by one listener is visible to listeners
        // whose accept runs after it.
        @Override
        public final void onRegistrationResult(final int status, final Result result) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onRegistrationResult(status, result);
                }
            });
        }

        // The status code is forwarded as is; there is no range check and no mapping of codes in
        // this class.
        @Override
        public final void onAutoRegistrationFailed(final int status) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onAutoRegistrationFailed(status);
                }
            });
        }

        // Zero, negative and unknown status codes are all forwarded unchanged, so any meaning
        // given to the code lives in the listeners.
        @Override
        public final void onVerificationFailed(final int status) {


            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onVerificationFailed(status);
                }
            });
        }

        // Follows the same pattern as the other failure methods above: one int, captured and
        // delivered per listener.
        @Override
        public final void onDeactivationFailed(final int status) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onDeactivationFailed(status);
                }
            });
        }

        // Both the Result and the UserProfileModel reach every listener as the same instances. A
        // null profile is forwarded as null, because nothing here dereferences it.
        @Override
        public final void onUserProfile(final Result status, final UserProfileModel profile) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onUserProfile(status, profile);
                }
            });


        }

        // value is typed Object, so a boxed or null setting value passes through untouched.
        // Integer settings have their own path in notifyIntSetting, which keeps the primitive int.
        @Override
        public final void notifySetting(final String name, final Object value) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.notifySetting(name, value);
                }
            });
        }

        // Captures a primitive int, so no boxing happens in this class and listeners can never
        // receive null here, unlike with notifySetting.
        @Override
        public final void notifyIntSetting(final String name, final int value) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.notifyIntSetting(name, value);
                }
            });
        }

        // errorCode is forwarded as given; this class does not inspect it or act on it.
        @Override
        public final void onSettingsLoadFailed(final int errorCode) {
            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks callbacks) {
                    callbacks.onSettingsLoadFailed(errorCode);
                }
            });
        }

        // The params map is passed by reference. If the caller adds or removes entries after this
        // call but before accept runs, listeners see those changes.
        @Override
        public final void onUserParams(final Map<String, Object> params) {
            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks callbacks) {
                    callbacks.onUserParams(params);
                }
            });
        }

        // flag is a boxed Boolean and is never unboxed here, so a null flag reaches listeners as
        // null; a listener that reads it as a plain boolean would then throw. The four String
        // parameters are matched by position only.
        @Override
        public final void onVerifiedSuccess(final String first, final String second, final String third, final String fourth, final Boolean flag) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onVerifiedSuccess(first, second, third, fourth, flag);
                }
            });
        }

        // The six String arguments travel in a fixed order. The compiler cannot catch a
        // reordering, because every parameter has the same type.
        @Override
        public final void onAutoVerificationSuccess(final String code, final String account, final String prefix, final String number, final String username, final String passwordHash) {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onAutoVerificationSuccess(code, account, prefix, number, username, passwordHash);
                }
            });
        }

        // Takes no arguments, so the KeyedCallback captures nothing. One call here yields one
        // onUserReset for each listener that dispatch delivers to.
        @Override
        public final void onUserReset() {

            dispatch(serviceHandlers, new KeyedCallback<UserCallbacks>() {
                @Override
                public final void accept(UserCallbacks listener) {
                    listener.onUserReset();
                }
            });
        }
    };

    /**
     * Entry point for ActionCallbacks events, sent to sessionHandlers rather than serviceHandlers.
     * Its three methods follow the same capture-and-dispatch pattern.
     */
    public ActionCallbacks sessionListener = new ActionCallbacks() {

        // action and message are delivered together in one call per listener, so a listener never
        // receives one without the other.
        @Override
        public final void onActionMessage(final int action, final String message) {
            dispatch(sessionHandlers, new KeyedCallback<ActionCallbacks>() {
                @Override
                public final void accept(ActionCallbacks listener) {
                    listener.onActionMessage(action, message);
                }
            });
        }

        // A single int status is forwarded here. This is separate from UserCallbacks.onUserCode,
        // which goes to a different map and so to different listeners.
        @Override
        public final void onActionCode(final int status) {
            dispatch(sessionHandlers, new KeyedCallback<ActionCallbacks>() {
                @Override
                public final void accept(ActionCallbacks listener) {
                    listener.onActionCode(status);
                }
            });
        }

        @Override
        public final void onActionResult(final Result status, final SupportDetailsModel action) {
            dispatch(sessionHandlers, new KeyedCallback<ActionCallbacks>() {
                @Override
                public final void accept(ActionCallbacks listener) {
                    // The SupportDetailsModel is passed through as received, together with its Result.
                    listener.onActionResult(status, action);
                }
            });
        }
    };

    /**
     * Entry point for ScreenCallbacks events, all sent to profileHandlers, the map that
     * registerProfileHandler maintains. Its methods are not declared final, unlike those of the
     * other two listeners; on an anonymous class this makes no difference, since it cannot be
     * extended.
     */
    public ScreenCallbacks profileListener = new ScreenCallbacks() {
        // onLoadStart and onLoadEnd are separate dispatches. Nothing here pairs them or tracks
        // them, so listeners see them in whatever order these two methods are called.
        @Override
        public void onLoadStart(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.onLoadStart(result);
                }
            });
        }

        // An onLoadEnd is dispatched even without an earlier onLoadStart, because this class keeps
        // no load state.
        @Override
        public void onLoadEnd(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.onLoadEnd(result);
                }
            });
        }

        @Override
        public void onRefresh(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.onRefresh(result);
                }
            });
        }

        // Each method in this listener dispatches unconditionally. None looks at the Result to
        // decide whether to forward the call.
        @Override
        public void forwardCancelled(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardCancelled(result);
                }
            });
        }


        // Methods like this one pair a Result with one payload object and pass both on unchanged
        // to each listener.
        @Override
        public void forwardCustomize(final Result status, final CustomizeDataModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardCustomize(status, data);
                }
            });
        }

        // The DashboardDataModel is shared by reference among all listeners that receive it.
        @Override
        public void forwardDashboard(final Result status, final DashboardDataModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardDashboard(status, data);
                }
            });
        }

        @Override
        public void forwardUserPlan(final Result status, final UserPlanModel userPlanModel) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardUserPlan(status, userPlanModel);
                }
            });
        }

        // The List is forwarded as the same instance to each listener. An empty or null list is
        // dispatched like any other, so listeners must handle those cases.
        @Override
        public void forwardBoostAddons(final Result status, final List<BoostAddonModel> data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBoostAddons(status, data);
                }
            });
        }

        // BillSummary here and BillSummaryDataModel in forwardBillSummaryData are different types
        // sent to different listener methods; choosing one of the two is up to the caller.
        @Override
        public void forwardBillSummary(final Result status, final BillSummary billSummary) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBillSummary(status, billSummary);
                }
            });
        }

        @Override
        public void forwardTimeline(final Result status, final TimelineDataModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardTimeline(status, data);
                }
            });
        }

        @Override
        public void forwardBillSummaryData(final Result status, final BillSummaryDataModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBillSummaryData(status, data);
                }
            });
        }

        @Override
        public void forwardBillUsageRecord(final Result status, final BillUsageRecordDataModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBillUsageRecord(status, data);
                }
            });
        }

        // The contactRecords list is shared, not copied. Changes made to it before accept runs are
        // visible to listeners.
        @Override
        public void forwardSubscriptions(final Result status, final List<ContactRecord> contactRecords) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardSubscriptions(status, contactRecords);
                }
            });

        }

        @Override
        public void forwardMessage(final Result status, final String url) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardMessage(status, url);
                }
            });
        }

        @Override
        public void forwardCirclesTalk(final Result status, final CirclesTalkDataModel url) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardCirclesTalk(status, url);
                }
            });
        }

        @Override
        public void forwardProfile(final Result result, final ProfileDataModel profileDataModel) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardProfile(result, profileDataModel);
                }
            });
        }

        // options is forwarded as the same List<DeviceModel> instance, including when it is null
        // or empty.
        @Override
        public void forwardFilters(final Result status, final List<DeviceModel> options) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardFilters(status, options);
                }
            });
        }

        // The three booleans follow the email in a fixed order: isChecked, salePromotion,
        // marketingPromotion. Swapping two of them at a call site compiles silently and flips the
        // flags that listeners see.
        @Override
        public void forwardStatusFlags(final Result status, final String email, final boolean isChecked,
                                       final boolean salePromotion, final boolean marketingPromotion) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardStatusFlags(status, email, isChecked, salePromotion, marketingPromotion);
                }
            });
        }

        // Carries only a Result; the listener has nothing else to act on.
        @Override
        public void forwardProgress(final Result status) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardProgress(status);
                }
            });

        }

        // The isSuccess value is captured as a primitive, so listeners receive exactly the true or
        // false passed here.
        @Override
        public void forwardRedirect(final Result status, final boolean isSuccess) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardRedirect(status, isSuccess);
                }
            });

        }

        @Override
        public void forwardTaggedCounts(final Result result, final List<TaggedCount> data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardTaggedCounts(result, data);
                }
            });

        }

        @Override
        public void forwardPromotion(final Result status, final PromotionInfo promotionInfo) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardPromotion(status, promotionInfo);
                }
            });
        }

        @Override
        public void forwardIdLabelPair(final Result result, final IdLabelPair idLabelPair) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardIdLabelPair(result, idLabelPair);
                }
            });
        }

        // forwardEmpty and forwardEmptyRefresh take the same argument types but reach different
        // listener methods. Which one the caller invokes is the only thing that tells listeners
        // which event occurred.
        @Override
        public void forwardEmpty(final Result status, final EmptyModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardEmpty(status, data);
                }
            });
        }

        @Override
        public void forwardBillFile(final Result status, final BillFileModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBillFile(status, data);
                }
            });
        }


        // Has the same signature as forwardEmpty; keep the two distinct when routing events.
        @Override
        public void forwardEmptyRefresh(final Result status, final EmptyModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardEmptyRefresh(status, data);
                }
            });
        }

        // Has the same signature as forwardBoostAddons but dispatches to a separate listener
        // method. Both share their list with every listener.
        @Override
        public void forwardBoostAddonsProgress(final Result status, final List<BoostAddonModel> boostAddonModels) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBoostAddonsProgress(status, boostAddonModels);
                }
            });
        }


        // isEnable is a primitive boolean captured at call time.
        @Override
        public void forwardImport(final Result status, final boolean isEnable) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardImport(status, isEnable);
                }
            });
        }


        // forwardRates carries a RatesModel, while forwardRoamingRates carries a
        // RoamingRatesModel. Each type reaches only its own listener method.
        @Override
        public void forwardRates(final Result result, final RatesModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardRates(result, data);
                }
            });
        }

        // data1 and data2 have the same type, List<CountryInfo>, so their position is all that
        // tells them apart. For example, a call with (r, a, b) always yields
        // listener.forwardCountries(r, a, b), never (r, b, a).
        @Override
        public void forwardCountries(final Result result, final List<CountryInfo> data1, final List<CountryInfo> data2) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardCountries(result, data1, data2);
                }
            });
        }


        @Override
        public void forwardBonusScreen(final Result status, final BonusScreenDataModel bonusScreenDataModel) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBonusScreen(status, bonusScreenDataModel);
                }
            });
        }

        // Methods with only a Result, like this one, dispatch no payload at all.
        @Override
        public void forwardHistory(final Result status) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardHistory(status);
                }
            });
        }

        @Override
        public void forwardLeaderBoard(final Result result, final LeaderBoardScreenData leaderBoard) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardLeaderBoard(result, leaderBoard);
                }
            });

        }

        @Override
        public void forwardRoamingRates(final Result status, final RoamingRatesModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardRoamingRates(status, data);
                }
            });

        }

        // forwardStatus, forwardProgress and forwardHistory all take just a Result, but each
        // reaches a different listener method.
        @Override
        public void forwardStatus(final Result status) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardStatus(status);
                }
            });
        }

        @Override
        public void forwardPortInStatus(final Result status, final PortInStatusModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardPortInStatus(status, data);
                }
            });
        }

        // These parameters lack final. That compiles because they are effectively final, but
        // assigning to status or codeMessagePair in this method would stop the anonymous class
        // from capturing them and break compilation.
        @Override
        public void forwardCodeMessage(Result status, CodeMessagePair codeMessagePair) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardCodeMessage(status, codeMessagePair);
                }
            });
        }

        @Override
        public void forwardHideLoading(final Result status) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardHideLoading(status);
                }
            });
        }

        // categoryName comes before categoryId, and both are String. Reversing them at a call site
        // compiles silently.
        @Override
        public void forwardReference(final Result status, final String categoryName, final String categoryId) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardReference(status, categoryName, categoryId);
                }
            });
        }

        @Override
        public void forwardHideDialog(final Result status) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardHideDialog(status);
                }
            });
        }


        // The PlanSnapshot instance is shared among listeners, not copied.
        @Override
        public void forwardPlanSnapshot(final Result status, final PlanSnapshot planSnapshot) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardPlanSnapshot(status, planSnapshot);
                }
            });

        }

        // The history list goes to every listener as one shared instance.
        @Override
        public void forwardBonusHistory(final Result result, final List<BonusHistoryModel> rewardsHistoryList) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardBonusHistory(result, rewardsHistoryList);
                }
            });
        }

        @Override
        public void forwardPromoLocations(final Result result, final List<PromoLocationModel> promoLocationModels) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardPromoLocations(result, promoLocationModels);
                }
            });
        }

        // The string is forwarded without parsing or validation.
        @Override
        public void forwardNoticeText(final Result status, final String expiryDate) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardNoticeText(status, expiryDate);
                }
            });
        }

        @Override
        public void forwardContent(final Result result, final PromoDialog payload) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardContent(result, payload);
                }
            });
        }

        // The list of nearby-branch models is passed by reference, the same as in the other
        // list-carrying methods.
        @Override
        public void forwardNearbyBranches(final Result status, final List<PromoLocationNearbyBranchesModel> promoLocationNearbyBranchesModels) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardNearbyBranches(status, promoLocationNearbyBranchesModels);
                }
            });
        }

        @Override
        public void forwardOptions(final Result status) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardOptions(status);
                }
            });
        }

        @Override
        public void forwardOnboarding(final Result status, final OnboardingScreenDataModel onboardingScreenDataModel) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardOnboarding(status, onboardingScreenDataModel);
                }
            });
        }

        // forwardNavigateBack and forwardCloseScreen are separate events with identical
        // signatures. The caller's choice between them decides which listener method runs.
        @Override
        public void forwardNavigateBack(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardNavigateBack(result);
                }
            });
        }

        @Override
        public void forwardCloseScreen(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardCloseScreen(result);
                }
            });

        }

        // The text is forwarded as given; null or empty strings are not filtered out.
        @Override
        public void forwardRefreshText(final Result result, final String termsAndConditions) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardRefreshText(result, termsAndConditions);
                }
            });
        }

        // The ticket list is shared with every listener and may be empty.
        @Override
        public void forwardZendeskTickets(final Result result, final List<ZendeskTicketModel> tickets) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardZendeskTickets(result, tickets);
                }
            });
        }

        @Override
        public void forwardGcmToken(final Result result, final String url) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardGcmToken(result, url);
                }
            });
        }

        @Override
        public void forwardTickets(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardTickets(result);
                }
            });
        }

        // PollCardModel is delivered as the same object to each listener.
        @Override
        public void forwardPollCard(final Result result, final PollCardModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardPollCard(result, data);
                }
            });
        }

        @Override
        public void forwardZeroPlanUpgrade(final Result result, final CirclesZeroPlanUpgradeModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardZeroPlanUpgrade(result, data);
                }
            });
        }

        // forwardDataScreenPage and forwardDataScreenPageRefresh have the same signature but
        // separate listener methods, so the refresh case stays distinguishable.
        @Override
        public void forwardDataScreenPage(final Result status, final DataScreenPageModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardDataScreenPage(status, data);
                }
            });
        }

        @Override
        public void forwardDataScreenDashboard(final Result result, final DataScreenDashBoardModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardDataScreenDashboard(result, data);
                }
            });
        }

        @Override
        public void forwardSummary(final Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardSummary(result);
                }
            });
        }

        // Like forwardCodeMessage, this method relies on its parameters being effectively final to
        // capture them.
        @Override
        public void forwardNewsFeedGroup(Result result, NewsFeedGroup newsFeedGroup) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardNewsFeedGroup(result, newsFeedGroup);
                }
            });
        }

        // urls is a HashMap captured by reference. Listeners see its entries as they are when
        // accept runs, not as they were at this call.
        @Override
        public void forwardDataScreenFilters(final Result result, final HashMap<String, String> urls, final DataScreenPageModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardDataScreenFilters(result, urls, data);
                }
            });
        }

        @Override
        public void forwardDataScreenPageRefresh(final Result result, final DataScreenPageModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardDataScreenPageRefresh(result, data);
                }
            });
        }

        // Three arguments are forwarded together: the Result, the NewsFeedArticle and the
        // DataScreenPageModel, in that order.
        @Override
        public void forwardNewsFeedArticle(final Result result, final NewsFeedArticle bundles, final DataScreenPageModel data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardNewsFeedArticle(result, bundles, data);
                }
            });
        }

        // result is not declared final here; it must stay unassigned in this method for the
        // capture to compile.
        @Override
        public void forwardRetry(Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardRetry(result);
                }
            });
        }

        @Override
        public void forwardProfilePreference(final Result result, final ProfilePreference profilePreference) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardProfilePreference(result, profilePreference);
                }
            });
        }

        // Carries only the Result, which is captured as effectively final.
        @Override
        public void forwardHideKeyboard(Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardHideKeyboard(result);
                }
            });
        }

        @Override
        public void forwardGroup(final Result status, final NamedGroup data) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardGroup(status, data);
                }
            });
        }

        // Last event of this listener. Adding a new ScreenCallbacks method means adding a matching
        // override here, built on the same dispatch pattern.
        @Override
        public void forwardPrompt(Result result) {
            dispatch(profileHandlers, new KeyedCallback<ScreenCallbacks>() {
                @Override
                public void accept(ScreenCallbacks callbacks) {
                    callbacks.forwardPrompt(result);
                }
            });
        }

    };

    /**
     * Stores a ScreenCallbacks listener with the Handler it should be reached through. The map
     * that register returns is written back to profileHandlers. Without that assignment, if
     * register returned a different map, the field would keep the old one and later dispatches
     * would miss the new listener. This class has such a method only for ScreenCallbacks; the
     * other two maps are reached through their public fields.
     */
    public final void registerProfileHandler(ScreenCallbacks callbacks, Handler handler) {
        profileHandlers = register(callbacks, handler, profileHandlers);
    }

}
