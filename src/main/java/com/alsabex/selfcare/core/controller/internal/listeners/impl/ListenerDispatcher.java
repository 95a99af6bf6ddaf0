/*
 * Fans out callback calls to every registered listener of four kinds: TransportCallback,
 * ScreenView, ItemCallback and TimerCallback. For each kind the class keeps a map from listener to
 * the Handler given at registration, plus one proxy object that implements the same interface.
 * Producers get the proxy from a getter and call it as if it were a single listener. Each proxy
 * method wraps its arguments in a KeyedCallback and passes it, with the matching map, to dispatch
 * inherited from HandlerRegistry. The add and remove methods replace a map field with whatever
 * register or unregister returns, so a proxy call works with the map the field holds at that
 * moment.
 */
package com.alsabex.selfcare.core.controller.internal.listeners.impl;

import android.os.Handler;

import com.alsabex.api.http.api.promolocation.PromoLocationModel;
import com.alsabex.api.http.api.promolocation.PromoLocationNearbyBranchesModel;
import com.alsabex.api.model.account.DeviceModel;
import com.alsabex.api.model.account.SupportDetailsModel;
import com.alsabex.api.model.account.BillFileModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.CodeMessagePair;
import com.alsabex.api.model.account.ContactRecord;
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
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.model.account.BillSummary;
import com.alsabex.api.model.promo.PromoDialog;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.selfcare.core.controller.HandlerRegistry;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.callback.TimerCallback;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;
import com.alsabex.selfcare.core.controller.internal.callback.ViewMarker;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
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
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.data.model.RatesModel;
import com.alsabex.selfcare.data.model.TimelineDataModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches the command to the different listeners
 */
public final class ListenerDispatcher extends HandlerRegistry implements ListenerHub {

    // Data listeners
    Map<TransportCallback, Handler> sessionHandlers = new HashMap<>();
    // Account listeners
    Map<ScreenView, Handler> controllerHandlers = new HashMap<>();
    private Map<ViewMarker, Handler> dataHandlers = new HashMap<>();
    // Settings listeners
    Map<ItemCallback, Handler> listHandlers = new HashMap<>();
    // Status listeners
    Map<TimerCallback, Handler> timerHandlers = new HashMap<>();
    //items callbacks
    private final ItemCallback listProxy = new ItemCallback() {
        // Captures the items list by reference and makes no copy, so every listener reached
        // through dispatch gets the same List object. Any later change the caller makes to that
        // list is visible to all of them.
        @Override
        public void onItems(final List<PushMessage> items) {
            // Java requires items to be final or effectively final because the anonymous
            // KeyedCallback captures it. The captured reference is what accept later hands to each
            // listener.
            dispatch(listHandlers, new KeyedCallback<ItemCallback>() {
                @Override
                public void accept(ItemCallback value) {
                    // accept runs once for each listener that dispatch passes to it. For example,
                    // with listeners A and B registered and both visited, onItems(list) ends as
                    // A.onItems(list) and B.onItems(list).
                    value.onItems(items);
                }
            });
        }

        // Forwards the no-argument reset. The KeyedCallback captures nothing, but a fresh instance
        // is still built on every call.
        @Override
        public void reset() {
            dispatch(listHandlers, new KeyedCallback<ItemCallback>() {
                @Override
                public void accept(ItemCallback value) {
                    value.reset();
                }
            });
        }

        // Single-message counterpart of onItems. It goes through the same listHandlers map, so a
        // listener added with addSettingsListener receives both the batch and the single form.
        @Override
        public void onItem(final PushMessage item) {
            dispatch(listHandlers, new KeyedCallback<ItemCallback>() {
                @Override
                public void accept(ItemCallback value) {
                    value.onItem(item);
                }
            });
        }
    };
    // Proxies that forward each call to all registered listeners of their type.
    private final TransportCallback sessionProxy = new TransportCallback() {

        // result and error are captured together in one KeyedCallback, so a listener receives the
        // pair from one call. Neither is checked for null here, so a null error reaches listeners
        // unchanged.
        @Override
        public void handleError(final Result result, final SupportDetailsModel error) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback value) {
                    value.handleError(result, error);
                }
            });
        }

        // The Object value is forwarded with no type check or conversion. Each listener must cope
        // with whatever runtime type arrives.
        @Override
        public void setValue(final String key, final Object value) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    // The accept parameter is named callback because the outer parameter is
                    // already called value. Naming it value would shadow the captured Object and
                    // pass the listener itself as the value.
                    callback.setValue(key, value);
                }
            });
        }

        // The int is captured as a primitive copy. For example, setParam("k", 3) delivers exactly
        // 3 to every visited listener, whatever the caller does afterwards.
        @Override
        public void setParam(final String key, final int value) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setParam(key, value);
                }
            });
        }

        // For example, setCode(404) with listeners A and B in sessionHandlers leads to
        // A.setCode(404) and B.setCode(404). This class sets no order between listeners, and a
        // HashMap keeps no insertion order.
        @Override
        public void setCode(final int status) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setCode(status);
                }
            });
        }

        // The map is passed by reference, so all listeners share one Map instance. A listener that
        // modifies it changes what the others read.
        @Override
        public void setParams(final Map<String, Object> map) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setParams(map);
                }
            });
        }

        // start, stop, pause and resume are each relayed as one call. The proxy keeps no state of
        // its own, so calling start twice reaches the listeners twice; nothing collapses repeated
        // calls.
        @Override
        public void start() {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.start();
                }
            });
        }

        // stop is only relayed. No listener is removed from sessionHandlers, so listeners stopped
        // here still receive later proxy calls.
        @Override
        public void stop() {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.stop();
                }
            });
        }

        // pause is relayed unconditionally. The proxy does not track whether start was called
        // first, so the order of lifecycle calls is left to the caller and the listeners.
        @Override
        public void pause() {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.pause();
                }
            });
        }

        // resume is relayed even when no pause came before it. No ordering check exists at this
        // level.
        @Override
        public void resume() {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.resume();
                }
            });
        }

        // The timeout is passed through as given. No range check is made here, so zero or negative
        // values reach the listeners as they are.
        @Override
        public void setTimeout(final int timeout) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setTimeout(timeout);
                }
            });
        }

        // Like setTimeout, delay is relayed without validation. Its unit and meaning are whatever
        // the receiving listeners give it.
        @Override
        public void setDelay(final int delay) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setDelay(delay);
                }
            });
        }

        // Each call builds its own KeyedCallback holding returnStatus and result. Pairs from two
        // quick handleResult calls therefore never mix, and each listener sees matching values.
        @Override
        public void handleResult(final int returnStatus, final Result result) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.handleResult(returnStatus, result);
                }
            });
        }

        // Only relays retryCount. No retry loop runs in this class, so the count has effect only
        // in the listeners.
        @Override
        public void setRetries(final int retryCount) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setRetries(retryCount);
                }
            });
        }

        // uploadRate is relayed unchanged as the argument of each listener's setLimit.
        @Override
        public void setLimit(final int uploadRate) {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.setLimit(uploadRate);
                }
            });
        }

        // cancel reaches the listeners only. The registrations stay in sessionHandlers, so the
        // same listeners keep receiving later calls unless they are removed.
        @Override
        public void cancel() {
            dispatch(sessionHandlers, new KeyedCallback<TransportCallback>() {
                @Override
                public void accept(TransportCallback callback) {
                    callback.cancel();
                }
            });
        }
    };
    /**
     * Proxy returned by getAccountListener. Every ScreenView method, including each showData
     * overload, forwards to controllerHandlers with the same arguments. Java picks the overload at
     * compile time from the declared argument types. Because accept passes the same declared
     * types, each listener's matching overload is the one called.
     */
    private ScreenView controllerProxy = new ScreenView() {
        @Override
        public void showData(final InternalOperationResult result) {
            // Passing a fresh KeyedCallback per call means the result reference captured here is
            // the one delivered, even if the caller reuses or changes its own variable afterwards.
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result);
                }
            });
        }

        // This one-argument refreshView is separate from the overloads taking addons, an
        // EmptyModel, a boolean, a String or a DataScreenPageModel. Each forwards only to its own
        // counterpart on the listener.
        @Override
        public void refreshView(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.refreshView(result);
                }
            });
        }

        // showNotice has three forms here: result only, result with a device list, and result with
        // a String. This form reaches only the one-argument listener method.
        @Override
        public void showNotice(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showNotice(result);
                }
            });
        }

        // The one-argument showEmpty. The overload carrying TaggedCount entries is forwarded
        // separately, and listeners get whichever form the producer called.
        @Override
        public void showEmpty(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showEmpty(result);
                }
            });
        }

        // A call site passing a bare null as the model does not compile, because null matches many
        // showData overloads. It must be cast, and the cast type then picks the overload that
        // reaches the listeners.
        @Override
        public void showData(final InternalOperationResult result, final UserPlanModel data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        // The DashboardDataModel is handed on by reference. All visited listeners read the same
        // instance.
        @Override
        public void showData(final InternalOperationResult result, final DashboardDataModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final CustomizeDataModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final BillSummaryDataModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final ProfileDataModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final BillUsageRecordDataModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        // Because of type erasure, this is the only two-argument showData that can take a List. A
        // list of another element type needs a different method name or argument count.
        @Override
        public void showData(final InternalOperationResult result, final List<ContactRecord> callList) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, callList);
                }
            });
        }

        // The addons list reaches listeners by reference. Its element type does not take part in
        // overload choice, since erasure leaves only List.
        @Override
        public void refreshView(final InternalOperationResult result, final List<BoostAddonModel> addons) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.refreshView(result, addons);
                }
            });
        }

        // Forwards a BillSummary, which is a different overload from BillSummaryDataModel. The
        // declared type of data decides which one the listeners get.
        @Override
        public void showData(final InternalOperationResult internalOperationResult, final BillSummary data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final CirclesTalkDataModel data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final TimelineDataModel data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        // The accountEntries list is forwarded as is, so a null or empty list reaches every
        // visited listener unchanged.
        @Override
        public void showNotice(final InternalOperationResult result, final List<DeviceModel> accountEntries) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showNotice(result, accountEntries);
                }
            });
        }

        // The three booleans are positional and share a type. accept passes them in the same
        // order, and a swap anywhere in this chain would still compile but deliver the flags in
        // the wrong slots.
        @Override
        public void showData(final InternalOperationResult internalOperationResult, final String value,
                                   final boolean firstFlag,
                                   final boolean secondFlag,
                                   final boolean thirdFlag) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView screen) {
                    // The inner parameter is named screen so that value still refers to the
                    // captured String argument rather than the listener.
                    screen.showData(internalOperationResult, value, firstFlag, secondFlag, thirdFlag);
                }
            });
        }

        // showProgress carries only the operation result. Any progress detail must travel inside
        // that object.
        @Override
        public void showProgress(final InternalOperationResult result) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showProgress(result);
                }
            });
        }

        // isStationInfo is a primitive, so it cannot be null and is captured as a copy of the
        // caller's value.
        @Override
        public void showData(final InternalOperationResult internalOperationResult, final boolean isStationInfo) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, isStationInfo);
                }
            });
        }

        // The taggedCounts list is shared by reference among listeners, the same as every other
        // list passed through this proxy.
        @Override
        public void showEmpty(final InternalOperationResult result, final List<TaggedCount> taggedCounts) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showEmpty(result, taggedCounts);
                }
            });
        }

        // The ProfilePreference object reaches the listener's ProfilePreference overload, picked
        // by declared type and not by parameter name.
        @Override
        public void showData(final InternalOperationResult result, final ProfilePreference profilePreferences) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, profilePreferences);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final PromotionInfo data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        // showData and refreshView each have an EmptyModel overload. The same arguments reach
        // different listener methods depending on which proxy method the producer calls.
        @Override
        public void showData(final InternalOperationResult result, final EmptyModel e) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, e);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult internalOperationResult, final BillFileModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        // refreshView with an EmptyModel forwards to the listener's matching refreshView, never to
        // showData.
        @Override
        public void refreshView(final InternalOperationResult result, final EmptyModel e) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.refreshView(result, e);
                }
            });
        }

        // Takes the same argument types as refreshView(result, addons) but has a different name,
        // so the two reach different listener methods.
        @Override
        public void onBoostHistoryDataDone(final InternalOperationResult result, final List<BoostAddonModel> addons) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.onBoostHistoryDataDone(result, addons);
                }
            });
        }

        // The boolean b is copied at capture time. Every listener receives the value as it was
        // when refreshView was called.
        @Override
        public void refreshView(final InternalOperationResult result, final boolean b) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.refreshView(result, b);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult internalOperationResult, final RatesModel ratesModel) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, ratesModel);
                }
            });
        }

        // Order matters here. result becomes the listener's second argument and mSearchList its
        // third, and because both are List<CountryInfo>, a swap would compile unnoticed.
        @Override
        public void showData(final InternalOperationResult internalOperationResult,
                                   final List<CountryInfo> result,
                                   final List<CountryInfo> mSearchList) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, result, mSearchList);
                }
            });
        }

        // These parameters lack final but are effectively final, which Java 8 and later accept for
        // capture. Assigning to either inside this method would stop the anonymous class from
        // compiling.
        @Override
        public void showData(InternalOperationResult internalOperationResult, BonusScreenDataModel data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        // showHistory exists with and without a BonusHistoryModel list. This bare form carries
        // only the result.
        @Override
        public void showHistory(final InternalOperationResult result) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showHistory(result);
                }
            });
        }

        // The argument reaches the LeaderBoardScreenData overload on each listener, chosen by its
        // declared type and not by its parameter name.
        @Override
        public void showData(final InternalOperationResult internalOperationResult, final LeaderBoardScreenData profilePreferences) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, profilePreferences);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult internalOperationResult, final RoamingRatesModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        // showStatus forwards only the result object to controllerHandlers, like the other
        // one-argument signals.
        @Override
        public void showStatus(final InternalOperationResult result) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showStatus(result);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult internalOperationResult, final PortInStatusModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        // Parameters here are effectively final rather than declared final. Both are captured by
        // the KeyedCallback and must not be reassigned.
        @Override
        public void showData(InternalOperationResult internalOperationResult, CodeMessagePair data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        // The one-argument showOptions. The form carrying nearby-branch models is a separate
        // overload with its own forwarding.
        @Override
        public void showOptions(final InternalOperationResult result) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showOptions(result);
                }
            });
        }

        // value and binTableID are both String and keep their order through accept. The inner
        // parameter is screen so that value still names the captured String.
        @Override
        public void showData(final InternalOperationResult internalOperationResult,
                                   final String value, final String binTableID) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView screen) {
                    screen.showData(internalOperationResult, value, binTableID);
                }
            });
        }

        // showTickets without a list. The ZendeskTicketModel list form is forwarded by its own
        // overload.
        @Override
        public void showTickets(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showTickets(result);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final PlanSnapshot data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        @Override
        public void showHistory(final InternalOperationResult result, final List<BonusHistoryModel> history) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showHistory(result, history);
                }
            });
        }

        // The locations list is forwarded by reference, and a null list is not replaced with an
        // empty one.
        @Override
        public void onPromotionLocationsDataDone(final InternalOperationResult result, final List<PromoLocationModel> locations) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.onPromotionLocationsDataDone(result, locations);
                }
            });
        }

        // A two-argument call with a String matches this overload. showNotice(result, String) and
        // refreshView(result, String) take the same types, so the method name alone decides which
        // listener method runs.
        @Override
        public void showData(final InternalOperationResult result, final String text) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, text);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult internalOperationResult, final PromoDialog status) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, status);
                }
            });
        }

        // selectedNearBy is a list here, while the refreshView overload with the same parameter
        // name takes a String. The types decide the target.
        @Override
        public void showOptions(final InternalOperationResult result, final List<PromoLocationNearbyBranchesModel> selectedNearBy) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showOptions(result, selectedNearBy);
                }
            });
        }

        // hideLoading is relayed to every visited listener, not just the one that showed the
        // loading state. Listeners must tolerate being told to hide something they never showed.
        @Override
        public void hideLoading(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.hideLoading(result);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult internalOperationResult, final OnboardingScreenDataModel data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(internalOperationResult, data);
                }
            });
        }

        // hideDialog follows the same fan-out, so every registered screen view gets the signal,
        // whichever one showed a dialog.
        @Override
        public void hideDialog(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.hideDialog(result);
                }
            });
        }

        // One navigateBack call reaches every visited listener. With two screen views registered,
        // both are told to go back.
        @Override
        public void navigateBack(final InternalOperationResult result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.navigateBack(result);
                }
            });
        }

        // The String is relayed as is. Null or empty values are not filtered.
        @Override
        public void refreshView(final InternalOperationResult result, final String selectedNearBy) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.refreshView(result, selectedNearBy);
                }
            });
        }

        // The ticket list is shared among listeners, so one listener changing it affects what the
        // others see.
        @Override
        public void showTickets(final InternalOperationResult result, final List<ZendeskTicketModel> list) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showTickets(result, list);
                }
            });
        }

        @Override
        public void showNotice(final InternalOperationResult result, final String value) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView val) {
                    // The inner parameter is val because value already names the String argument
                    // that must be forwarded.
                    val.showNotice(result, value);
                }
            });
        }

        // showSummary carries only the result and follows the same fan-out as the other
        // one-argument calls.
        @Override
        public void showSummary(final InternalOperationResult result) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showSummary(result);
                }
            });
        }

        @Override
        public void showData(final InternalOperationResult result, final PollCardModel data) {

            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        // The parameter called result is the DataScreenPageModel, while operationResult is the
        // InternalOperationResult. accept passes them in that order.
        @Override
        public void showData(InternalOperationResult operationResult, DataScreenPageModel result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, result);
                }
            });
        }

        @Override
        public void showData(InternalOperationResult operationResult, DataScreenDashBoardModel data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, data);
                }
            });
        }


        @Override
        public void showData(InternalOperationResult operationResult, CirclesZeroPlanUpgradeModel altPlan) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, altPlan);
                }
            });
        }

        @Override
        public void showRetry(InternalOperationResult operationResult) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showRetry(operationResult);
                }
            });
        }

        @Override
        public void showData(InternalOperationResult result, NewsFeedGroup data) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(result, data);
                }
            });
        }

        // The parameter is declared as HashMap rather than Map, so callers holding only a Map must
        // pass a HashMap. The same instance reaches each listener.
        @Override
        public void showData(InternalOperationResult operationResult, HashMap<String, String> stringStringHashMap, DataScreenPageModel dataScreenPageModel) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, stringStringHashMap, dataScreenPageModel);
                }
            });
        }

        // refreshView with a DataScreenPageModel reaches the listener's refreshView, not the
        // showData overload that takes the same model.
        @Override
        public void refreshView(InternalOperationResult operationResult, DataScreenPageModel result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.refreshView(operationResult, result);
                }
            });
        }

        // Three arguments of three different types keep their positions through accept. The
        // listener receives the article before the page model.
        @Override
        public void showData(InternalOperationResult operationResult, NewsFeedArticle newsFeedGroup, DataScreenPageModel result) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, newsFeedGroup, result);
                }
            });
        }

        // hideKeyboard is broadcast like any other signal, so every visited screen view receives
        // it.
        @Override
        public void hideKeyboard(InternalOperationResult operationResult) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.hideKeyboard(operationResult);
                }
            });
        }

        @Override
        public void showData(InternalOperationResult operationResult, IdLabelPair idLabelPair) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, idLabelPair);
                }
            });
        }

        // showPrompt relays only the operation result. Prompt content must travel inside it.
        @Override
        public void showPrompt(InternalOperationResult operationResult) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showPrompt(operationResult);
                }
            });
        }

        @Override
        public void showData(InternalOperationResult operationResult, NamedGroup namedGroup) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.showData(operationResult, namedGroup);
                }
            });
        }

        // closeScreen reaches every visited listener. Each registered screen view is told to
        // close, not only the one that started the operation.
        @Override
        public void closeScreen(InternalOperationResult operationResult) {
            dispatch(controllerHandlers, new KeyedCallback<ScreenView>() {
                @Override
                public void accept(ScreenView value) {
                    value.closeScreen(operationResult);
                }
            });
        }
    };
    private ViewMarker nullControllerListener = new ViewMarker() {
    };
    /**
     * Proxy returned by getStatusListener. It forwards to the listeners registered through
     * addStatusListener.
     */
    private TimerCallback timerProxy = new TimerCallback() {
        // timeTaken is a long copied into the KeyedCallback, so every listener receives the same
        // number. For example, onDelay(1500) delivers 1500 to each.
        @Override
        public void onDelay(final long timeTaken) {
            dispatch(timerHandlers, new KeyedCallback<TimerCallback>() {
                @Override
                public void accept(TimerCallback value) {
                    value.onDelay(timeTaken);
                }
            });
        }

        // TimerCallback and ItemCallback both declare reset. This one reaches only timerHandlers,
        // never listHandlers.
        @Override
        public void reset() {
            dispatch(timerHandlers, new KeyedCallback<TimerCallback>() {
                @Override
                public void accept(TimerCallback value) {
                    value.reset();
                }
            });
        }
    };

    /**
     * Delegates to the two-argument form with a null Handler, so both overloads store into
     * sessionHandlers by the same path.
     */
    @Override
    public void addDataListener(TransportCallback listener) {

        addDataListener(listener, null);
    }

    @Override
    public void addDataListener(TransportCallback listener, Handler handler) {

        // The field is reassigned with register's return value rather than changed here. Later
        // proxy calls pass whichever map register returned.
        sessionHandlers = register(listener, handler, sessionHandlers);
    }

    @Override
    public void removeDataListener(TransportCallback listener) {

        // Removing a listener that was never added is passed to unregister like any other. This
        // method adds no check of its own.
        sessionHandlers = unregister(listener, sessionHandlers);
    }

    /**
     * Returns the same sessionProxy on every call. Producers holding it still reach listeners
     * added after they obtained it, because each proxy method reads the field anew.
     */
    @Override
    public TransportCallback getDataListener() {
        return sessionProxy;
    }

    @Override
    public void addAccountListener(ScreenView listener, Handler handler) {
        // Storing the listener with its Handler lets dispatch receive both. A second registration
        // of the same listener can hold only one map entry, keyed by equals and hashCode.
        controllerHandlers = register(listener, handler, controllerHandlers);
    }

    @Override
    public void addAccountListener(ScreenView listener) {
        // The Handler-less form passes null through to the two-argument overload unchanged.
        addAccountListener(listener, null);
    }

    @Override
    public void removeAccountListener(ScreenView listener) {
        // Like the other removal methods, this reassigns the field with unregister's result.
        controllerHandlers = unregister(listener, controllerHandlers);
    }

    @Override
    public ScreenView getAccountListener() {
        // The returned controllerProxy is the object producers call for every ScreenView method.
        return controllerProxy;
    }

    @Override
    public void removeSettingsListener(ItemCallback listener) {
        // Removes from listHandlers only. A listener also registered under another kind keeps
        // those registrations.
        listHandlers = unregister(listener, listHandlers);
    }

    @Override
    public ItemCallback getSettingsListener() {
        // Returns the single listProxy. Calling it with no settings listeners registered hands
        // dispatch an empty map.
        return listProxy;
    }

    @Override
    public void removeStatusListener(TimerCallback listener) {
        timerHandlers = unregister(listener, timerHandlers);
    }

    @Override
    public TimerCallback getStatusListener() {
        return timerProxy;
    }

    @Override
    public void addSettingsListener(ItemCallback listener) {
        // Unlike addDataListener and addAccountListener, this has no overload taking a Handler, so
        // null is always passed to register.
        listHandlers = register(listener, null, listHandlers);
    }

    @Override
    public void addStatusListener(TimerCallback listener) {
        // As with settings listeners, status listeners are always registered with a null Handler.
        timerHandlers = register(listener, null, timerHandlers);
    }
}
