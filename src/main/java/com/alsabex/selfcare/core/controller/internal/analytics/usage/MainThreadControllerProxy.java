/*
 * Wraps an AccountView so that each of its calls is packed into a Runnable and handed to the
 * inherited post method, rather than being run directly on the caller's stack. Each override holds
 * its arguments in final parameters. It builds an anonymous Runnable whose run method calls the
 * same-named method on the delegate field, passing the same arguments in the same order, and then
 * returns with no result. The delegate goes both to the superclass constructor and into this
 * class's own field, and the runnables read that field only when they run. No override inspects,
 * checks or changes its arguments.
 */
package com.alsabex.selfcare.core.controller.internal.analytics.usage;

import android.net.Uri;
import android.os.Handler;

import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PollCardPosition;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.model.newsfeed.ArticleActionType;
import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.data.model.PushMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Forwards every call to the delegate by posting it through the handler.
 */
public final class MainThreadControllerProxy extends HandlerController implements AccountView {
    /**
     * Each posted runnable reads this package-visible, non-final field when it runs, not when it
     * is posted. Reassigning the field therefore also redirects runnables that are posted but not
     * yet run. A null value here shows up as a NullPointerException inside run, not in the caller.
     */
    AccountView delegate;
    /**
     * Takes the handler first and the delegate second, but passes them to the superclass in the
     * reverse order. Keep both orders in mind when changing either signature.
     */
    public MainThreadControllerProxy(Handler handler, AccountView delegate){
        super(delegate, handler);
        // The runnables below call through this field, not through anything the superclass keeps,
        // so both must hold the same delegate for calls to reach it.
        this.delegate = delegate;
    }



    /**
     * Returns as soon as post returns, so the caller cannot tell whether or when the delegate's
     * refresh has run. An exception thrown by the delegate surfaces wherever the runnable
     * executes.
     */
    @Override
    public final void refresh() {
        // A new anonymous Runnable is built on every call. None is cached, reused or merged with
        // an earlier pending one, so two refresh calls post two separate runnables.
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refresh();
            }
        });
    }

    @Override
    public final void startTracking() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.startTracking();
            }
        });
    }

    @Override
    public final void clearSession() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.clearSession();
            }
        });
    }

    /**
     * The Strings, the enum and the boolean are immutable or primitive, so the delegate gets
     * exactly the values passed here even if it runs later.
     */
    @Override
    public final void trackPayment(final String billingAddress, final String gatewayMerchantId, final PaymentType type, final boolean monthly) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackPayment(billingAddress, gatewayMerchantId, type, monthly);
            }
        });
    }

    /**
     * Only the list reference is captured, not a copy. If the caller adds or removes subscriptions
     * before the runnable runs, the delegate sees the changed list, so pass a list that is no
     * longer being modified.
     */
    @Override
    public final void trackCartItems(final List<AddonSubscription> addonSubscriptions) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackCartItems(addonSubscriptions);
            }
        });
    }

    @Override
    public final void trackSubscribe(final SubscribeAction item, final String target) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackSubscribe(item, target);
            }
        });
    }

    /**
     * Same shape as trackSubscribe: the action and the target are forwarded unchanged and in the
     * same order, so any difference between subscribing and unsubscribing is decided by the
     * delegate alone.
     */
    @Override
    public final void trackUnsubscribe(final SubscribeAction unsubscribe, final String target) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackUnsubscribe(unsubscribe, target);
            }
        });
    }

    @Override
    public final void trackLoginSource(final String msisdn) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackLoginSource(msisdn);
            }
        });
    }

    @Override
    public final void showToast() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showToast();
            }
        });
    }

    /**
     * Lifecycle notifications are deferred like any other call. The delegate's onPause work
     * happens when the posted runnable executes, which may be after the caller's own lifecycle
     * callback has returned.
     */
    @Override
    public final void onPause() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onPause();
            }
        });
    }

    @Override
    public final void onResume() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onResume();
            }
        });
    }

    @Override
    public final void onStop() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onStop();
            }
        });
    }

    /**
     * Date is mutable and only its reference is captured. A setTime call on the same instance
     * before the runnable runs changes the value the delegate receives.
     */
    @Override
    public final void trackDate(final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackDate(date);
            }
        });
    }

    @Override
    public final void onStart() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onStart();
            }
        });
    }

    @Override
    public final void trackUsageCategory(final UsageCategoryType type, final AddonType subscriptionType, final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackUsageCategory(type, subscriptionType, date);
            }
        });
    }

    @Override
    public final void showWarning(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showWarning(string);
            }
        });
    }

    @Override
    public final void onOpen() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onOpen();
            }
        });
    }

    @Override
    public final void onClose() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onClose();
            }
        });
    }

    /**
     * The six arguments pass through by position. s and s1 are both Strings, so swapping them here
     * would still compile and silently exchange the two values, and the same holds for the
     * booleans isAdult, subscribe and clearAvatar.
     */
    @Override
    public final void updateProfile(final String s, final boolean isAdult,final String s1, final boolean subscribe,final Uri avatar, final boolean clearAvatar) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.updateProfile(s, isAdult, s1, subscribe, avatar, clearAvatar);
            }
        });
    }

    @Override
    public final void trackAddress(final AddressModel addressModel) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackAddress(addressModel);
            }
        });
    }

    /**
     * The three ints are copied into the runnable when it is built. A call with 1, 2, 3 therefore
     * delivers 1, 2, 3, whatever the caller's variables hold afterwards.
     */
    @Override
    public final void trackThreeCounts(final int year, final int month, final int dayOfMonth) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackThreeCounts(year, month, dayOfMonth);
            }
        });
    }

    @Override
    public final void onLoad() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onLoad();
            }
        });
    }

    @Override
    public final void navigateTo(final String nickname) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.navigateTo(nickname);
            }
        });
    }

    @Override
    public final void trackAmount(final String key, final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackAmount(key, date);
            }
        });
    }

    /**
     * The double is captured as a copy, so v reaches the delegate at full precision, with no
     * rounding or formatting on the way.
     */
    @Override
    public final void setAmount(final String s, final double v) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setAmount(s, v);
            }
        });
    }

    @Override
    public final void openScreen(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.openScreen(string);
            }
        });
    }

    @Override
    public final void onCreate() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onCreate();
            }
        });
    }

    @Override
    public final void resetTracking() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.resetTracking();
            }
        });
    }

    @Override
    public final void showDialog(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showDialog(string);
            }
        });
    }

    @Override
    public final void showNotice(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showNotice(string);
            }
        });
    }

    /**
     * onDestroy is posted like every other call. It does not cancel runnables posted before or
     * after it, and this proxy keeps its delegate reference afterwards.
     */
    @Override
    public final void onDestroy() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onDestroy();
            }
        });
    }

    @Override
    public final void onShow() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onShow();
            }
        });
    }

    @Override
    public final void showPrompt(final String eventType) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showPrompt(eventType);
            }
        });
    }

    @Override
    public final void onReset() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onReset();
            }
        });
    }

    /**
     * Two Strings and then two doubles are forwarded in order. Latitude and longitude share the
     * type double, so exchanging them here would compile and give the delegate swapped
     * coordinates.
     */
    @Override
    public final void setPlace(final String address, final String sourceRef, final double latitude, final double longitude) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setPlace(address, sourceRef, latitude, longitude);
            }
        });
    }

    /**
     * This overload captures the params map by reference, so entries put into it after the call
     * but before the runnable runs are seen by the delegate. It differs from the AnalyticsAnswer
     * overload only in its parameter list.
     */
    @Override
    public final void trackEvent(final String code, final String condition, final Date scheduledDate, final HashMap<String, String> params, final String eventReason, final String sourceRef, final String partnerRef) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackEvent(code, condition, scheduledDate, params, eventReason, sourceRef, partnerRef);
            }
        });
    }

    @Override
    public final void logout() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.logout();
            }
        });
    }

    @Override
    public final void showChoice(final String channelId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showChoice(channelId);
            }
        });
    }

    @Override
    public final void trackFloat(final float v) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackFloat(v);
            }
        });
    }

    /**
     * file1 and file are both Strings and are forwarded as file1, uri, file. The Uri between them
     * is the only type difference that stops a mix-up of the two names from compiling.
     */
    @Override
    public final void uploadDocument(final String file1, final Uri uri, final String file) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.uploadDocument(file1, uri, file);
            }
        });
    }

    @Override
    public final void showLabel(final String v) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showLabel(v);
            }
        });
    }

    @Override
    public final void stopTracking() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.stopTracking();
            }
        });
    }

    @Override
    public final void onSave() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSave();
            }
        });
    }

    /**
     * Forwarded by position. minutes is a double while refreshTime is an int, so a caller passing
     * the int 5 as minutes has it widened to 5.0 before capture.
     */
    @Override
    public final void recordLocation(final double latitude, final double longitude, final double minutes, final int refreshTime) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.recordLocation(latitude, longitude, minutes, refreshTime);
            }
        });
    }

    @Override
    public final void trackGeoValues(final String geofenceId, final double latitude, final double longitude, final double radius) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackGeoValues(geofenceId, latitude, longitude, radius);
            }
        });
    }

    @Override
    public final void showLink(final String geofenceId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showLink(geofenceId);
            }
        });
    }

    @Override
    public final void purchaseTopup(final String addonId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.purchaseTopup(addonId);
            }
        });
    }

    /**
     * Unlike recordLocation, this takes longitude before latitude and uses an int radius, and the
     * order is kept when forwarding. Passing 13.4 then 52.5 sends longitude 13.4 and latitude 52.5
     * to the delegate.
     */
    @Override
    public final void recordCoordinates(final double longitude, final double latitude, final int radius) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.recordCoordinates(longitude, latitude, radius);
            }
        });
    }

    /**
     * The value is typed Object, so any reference or boxed primitive passes through unchecked. A
     * mutable value stays shared with the caller until the runnable runs.
     */
    @Override
    public final void trackPair(final String key, final Object value) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackPair(key, value);
            }
        });
    }

    @Override
    public final void onHide() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onHide();
            }
        });
    }

    @Override
    public final void setEndDate(final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setEndDate(date);
            }
        });
    }

    /**
     * JSONObject is mutable and captured by reference, so a put on the same object before the
     * runnable runs is visible to the delegate.
     */
    @Override
    public final void trackJson(final JSONObject object) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackJson(object);
            }
        });
    }

    @Override
    public final void showTitle(final String geofenceId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showTitle(geofenceId);
            }
        });
    }
    /**
     * Thirteen arguments, eleven of them Strings, are forwarded strictly by position. Because most
     * share a type, reordering any of them in this signature or in the delegate call would still
     * compile, yet send, for example, city into the state slot.
     */
    @Override
    public final void updateProfileV3(final String line1, final String line2, final String city, final String state, final String zip, final String licenceCountry, final String licenceNo, final String licenceExpiry, final String firstName, final String lastName, final Uri photoUri, final boolean termsAccepted, final String proxyMsisdn) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.updateProfileV3(line1, line2, city, state, zip, licenceCountry, licenceNo, licenceExpiry, firstName, lastName, photoUri, termsAccepted, proxyMsisdn);
            }
        });
    }

    @Override
    public final void refreshAccount() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refreshAccount();
            }
        });
    }

    @Override
    public final void fetchAccount() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.fetchAccount();
            }
        });
    }

    @Override
    public final void fetchProfile() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.fetchProfile();
            }
        });
    }

    /**
     * Java chooses between the two trackEvent overloads by parameter list at compile time. This
     * one-argument form forwards only to the delegate's matching one-argument overload.
     */
    @Override
    public final void trackEvent(final AnalyticsAnswer analytics) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackEvent(analytics);
            }
        });
    }

    @Override
    public final void applyAccountInfo(final PollCardPosition poll) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.applyAccountInfo(poll);
            }
        });
    }

    @Override
    public final void onDetach() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onDetach();
            }
        });
    }

    @Override
    public final void trackRegistrationSource() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackRegistrationSource();
            }
        });
    }

    @Override
    public final void onAttach() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onAttach();
            }
        });
    }

    @Override
    public final void refreshUsage() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refreshUsage();
            }
        });
    }

    @Override
    public final void refreshPlans() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refreshPlans();
            }
        });
    }

    @Override
    public final void hideProgress() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.hideProgress();
            }
        });
    }

    /**
     * Like the params map of the seven-argument trackEvent, this HashMap is shared, not copied,
     * until the delegate runs.
     */
    @Override
    public final void trackMap(final HashMap<String, String> hashMap) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackMap(hashMap);
            }
        });
    }

    @Override
    public final void trackArticleAction(final ArticleActionType action) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackArticleAction(action);
            }
        });
    }

    @Override
    public final void trackScreen(final String url) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackScreen(url);
            }
        });
    }

    /**
     * position is a String, not an index, and is passed on exactly as given, along with the action
     * type.
     */
    @Override
    public final void performArticleActionFor(final String position, final ArticleActionType actionType) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.performArticleActionFor(position, actionType);
            }
        });
    }

    @Override
    public final void showProgress() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showProgress();
            }
        });
    }

    /**
     * The Integer elements are immutable, but only the list reference is captured. Additions or
     * removals before the runnable runs change what the delegate sees.
     */
    @Override
    public final void trackIds(final List<Integer> selectedIds) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.trackIds(selectedIds);
            }
        });
    }

    @Override
    public final void onSelect() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSelect();
            }
        });
    }

    @Override
    public final void showSubtitle(final String title) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showSubtitle(title);
            }
        });
    }

    @Override
    public final void redeemPromo(final String promoId, final String code) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.redeemPromo(promoId, code);
            }
        });
    }

    @Override
    public final void loadBillSummary() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.loadBillSummary();
            }
        });
    }

    @Override
    public final void redeemReward(final String rewardId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.redeemReward(rewardId);
            }
        });
    }

    @Override
    public final void requestEmailVerification() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.requestEmailVerification();
            }
        });
    }

    /**
     * The push message reference is passed on as is. Nothing here checks for null, so a null push
     * reaches the delegate unchanged.
     */
    @Override
    public final void setPendingPush(final PushMessage push) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setPendingPush(push);
            }
        });
    }

    /**
     * Like every override here, it returns nothing and does not wait for the delegate. Any request
     * the delegate starts completes outside this method.
     */
    @Override
    public final void requestDeviceDetails() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.requestDeviceDetails();
            }
        });
    }
}
