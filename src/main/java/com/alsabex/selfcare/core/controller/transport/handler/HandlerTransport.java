/*
 * Wraps a TransportActions delegate so that each call made on it becomes an anonymous Runnable
 * handed to the inherited post method, instead of being invoked directly. Each overriding method
 * captures its arguments and, inside run, makes the identical call on delegate. Nothing is
 * filtered, merged, reordered or transformed in between. The same delegate is passed to the
 * HandlerController constructor and also kept in its own field, which the runnables read when they
 * execute rather than when they are created. Every method is void, so an action's outcome can
 * reach the caller only through the delegate itself.
 */
package com.alsabex.selfcare.core.controller.transport.handler;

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
import com.alsabex.selfcare.core.controller.transport.http.TransportActions;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Forwards every transport action to the delegate by posting it through the handler.
 */
public final class HandlerTransport extends HandlerController implements TransportActions {

    /**
     * The runnables read this field through the enclosing instance when they execute, not when
     * they are created. Because it is neither final nor private, reassigning it after a post would
     * send the pending runnables to the new object instead of the one current when the action was
     * issued.
     */
    TransportActions delegate;

    /**
     * The superclass receives the two arguments in the opposite order, delegate first and handler
     * second. The delegate is also stored here because the runnables need it typed as
     * TransportActions to call these methods.
     */
    public HandlerTransport(Handler handler, TransportActions delegate) {
        super(delegate, handler);
        this.delegate = delegate;
    }

    @Override
    public final void onReset() {
        // Each action builds a fresh anonymous Runnable. If post defers execution, an exception
        // thrown by the delegate surfaces from run on the executing thread, not from onReset to
        // its caller.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onReset();
            }
        });
    }

    @Override
    public final void navigateTo(final String view) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.navigateTo(view);
            }
        });
    }

    /**
     * Both strings are captured in one runnable, so name and value stay paired and reach the
     * delegate in a single call rather than as two separately posted steps.
     */
    @Override
    public final void updateGcm(final String name, final String value) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.updateGcm(name, value);

            }
        });
    }

    /**
     * Lifecycle callbacks are forwarded one runnable per call, in the order they are handed to
     * post. Nothing here checks that, for example, onStart follows onCreate, so any ordering rule
     * has to be kept by the caller or the delegate.
     */
    @Override
    public final void onCreate() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onCreate();
            }
        });
    }

    /**
     * No state is cleared here on destroy. Runnables posted after this call still hold the
     * enclosing instance and still reach the delegate when they run.
     */
    @Override
    public final void onDestroy() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onDestroy();
            }
        });
    }

    @Override
    public final void onAttach() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onAttach();
            }
        });
    }

    @Override
    public final void onStart() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onStart();
            }
        });
    }

    @Override
    public final void onResume() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onResume();
            }
        });
    }

    @Override
    public final void onStop() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onStop();
            }
        });
    }

    @Override
    public final void onDetach() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onDetach();
            }
        });
    }

    @Override
    public final void onPause() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onPause();
            }
        });
    }

    /**
     * There is no guard against repeats: calling logout twice posts two runnables and produces two
     * delegate calls.
     */
    @Override
    public final void logout() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.logout();
            }
        });
    }

    // region Transport Actions

    @Override
    public final void showDialog(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showDialog(message);
            }
        });
    }

    @Override
    public final void showToast(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showToast(message);
            }
        });
    }

    /**
     * content is not declared final, yet the anonymous class may capture it. It is never
     * reassigned in the method, which Java 8 and later treat as effectively final.
     */
    @Override
    public final void showError(String content) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showError(content);
            }
        });
    }

    @Override
    public final void showWarning(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showWarning(message);
            }
        });
    }

    @Override
    public final void showPrompt(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showPrompt(message);
            }
        });
    }

    @Override
    public final void showNotice(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showNotice(message);
            }
        });
    }

    /**
     * showProgress and hideProgress are posted as separate runnables, so the delegate receives
     * both calls. Their relative order is whatever post preserves; they are never cancelled
     * against each other here.
     */
    @Override
    public final void showProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showProgress();
            }
        });
    }

    @Override
    public final void hideProgress() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.hideProgress();
            }
        });
    }

    @Override
    public final void showMessage(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showMessage(message);
            }
        });
    }

    @Override
    public final void showLink(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showLink(message);
            }
        });
    }

    /**
     * addonId is passed through unchecked, so a null or empty id reaches the delegate unchanged.
     */
    @Override
    public final void purchaseTopup(final String addonId) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.purchaseTopup(addonId);
            }
        });
    }

    @Override
    public final void showLabel(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showLabel(message);
            }
        });
    }

    /**
     * As with showError, message is effectively final rather than declared final, which is enough
     * for the runnable to capture it.
     */
    @Override
    public final void showChoice(String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showChoice(message);
            }
        });
    }

    @Override
    public final void showSubtitle(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showSubtitle(message);
            }
        });
    }

    @Override
    public final void showTitle(final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.showTitle(message);
            }
        });
    }


    /**
     * The AnalyticsAnswer reference is captured, not copied. Any field changed on that object
     * after this call and before the runnable runs is what the delegate observes.
     */
    @Override
    public final void trackEvent(final AnalyticsAnswer event) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.trackEvent(event);
            }
        });
    }

    /**
     * Refresh and fetch requests are forwarded individually and never collapsed: three quick
     * refreshAccount calls mean three runnables and three delegate calls.
     */
    @Override
    public final void refreshAccount() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.refreshAccount();
            }
        });
    }

    @Override
    public final void fetchAccount() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.fetchAccount();
            }
        });
    }

    @Override
    public final void fetchProfile() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.fetchProfile();
            }
        });
    }

    @Override
    public final void refreshPlans() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.refreshPlans();
            }
        });
    }

    @Override
    public final void refreshUsage() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.refreshUsage();
            }
        });
    }



    @Override
    public final void reload() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.reload();
            }
        });
    }

    @Override
    public final void openScreen(final String screenName) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.openScreen(screenName);
            }
        });
    }

    /**
     * The two doubles are copied into the runnable at call time. A latitude of 1.35 stays 1.35
     * even if the caller's own variable changes before run.
     */
    @Override
    public final void setPlace(final String keyPlace,final String place, final double latitude, final double longitude) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setPlace(keyPlace,place,latitude,longitude);
            }
        });
    }

    /**
     * value is an Object reference. If it points to a mutable object, the delegate sees that
     * object's state at run time, not at call time.
     */
    @Override
    public final void setValue(final String keyValue, final Object value) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setValue(keyValue,value);
            }
        });
    }

    /**
     * java.util.Date is mutable. If the caller calls setTime on the same Date after this method
     * returns but before the runnable runs, the delegate receives the changed time.
     */
    @Override
    public final void setEndDate(final Date date) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setEndDate(date);
            }
        });
    }

    /**
     * keyDate is an immutable String, but date is shared by reference, as in setEndDate.
     */
    @Override
    public final void setStartDate(final String keyDate, final Date date) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setStartDate(keyDate,date);
            }
        });
    }
    @Override
    public final void setAmount(final String keyAmount, final double value) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setAmount(keyAmount,value);
            }
        });
    }

    @Override
    public final void onSelect() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onSelect();
            }
        });
    }

    @Override
    public final void setSelectedDate(final Date date) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setSelectedDate(date);
            }
        });
    }

    /**
     * Only the list reference is captured. If the caller passes [3, 7] and then adds 9 before the
     * runnable runs, the delegate receives [3, 7, 9].
     */
    @Override
    public final void setSelectedIds(final List<Integer> selectedIds) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setSelectedIds(selectedIds);
            }
        });
    }

    /**
     * The Set is shared the same way. Clearing it after this call can leave the delegate syncing
     * an empty set.
     */
    @Override
    public final void syncSettings(final Set<String> optionIds) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.syncSettings(optionIds);
            }
        });
    }

    /**
     * energyCost is an int copied by value together with the coordinates. No range check is made
     * on latitude, longitude or energyCost here.
     */
    @Override
    public final void recordCoordinates(final double latitude, final double longitude, final int energyCost) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.recordCoordinates(latitude,longitude,energyCost);
            }
        });
    }

    /**
     * The order latitude, longitude, climb, energyCost is passed unchanged to the delegate.
     * Swapped arguments at the call site would not be detected, since all three coordinates share
     * the double type.
     */
    @Override
    public final void recordLocation(final double latitude, final double longitude, final double climb, final int energyCost) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.recordLocation(latitude,longitude,climb,energyCost);
            }
        });
    }

    /**
     * A File holds a pathname, not contents. Anything read from it happens only after the runnable
     * reaches the delegate, so rewriting or deleting the file before then affects the result.
     */
    @Override
    public final void uploadFile(final String name, final File file) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.uploadFile(name,file);
            }
        });
    }

    @Override
    public final void saveAddress(final AddressModel address) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.saveAddress(address);
            }
        });
    }

    /**
     * Day, month and year are forwarded as separate ints without validation. A day of 31 with a
     * month of 2 reaches the delegate unchanged.
     */
    @Override
    public final void setDate(final int day, final int month, final int year) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setDate(day,month,year);
            }
        });
    }
    /**
     * The PollCardPosition reference is forwarded as given; no conversion into account data
     * happens here.
     */
    @Override
    public final void applyAccountInfo(final PollCardPosition vote) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.applyAccountInfo(vote);
            }
        });
    }

    @Override
    public final void onHide() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onHide();
            }
        });
    }

    @Override
    public final void onShow() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onShow();
            }
        });
    }

    @Override
    public final void onLoad() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onLoad();
            }
        });
    }
    // endregion


    @Override
    public final void confirmSubscription(final SubscribeAction subscribeAction, final String periodTypeId) {
        // The SubscribeAction object is captured by reference and the period id as an immutable
        // String. Both arrive in one delegate call.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.confirmSubscription(subscribeAction,periodTypeId);
            }
        });
    }

    /**
     * The key travels in the same runnable as its three coordinates, so they cannot be split
     * across separate delegate calls.
     */
    @Override
    public final void setPoint(final String key, final double latitude, final double longitude, final double climb) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setPoint(key,latitude,longitude,climb);
            }
        });
    }

    /**
     * The float is copied at call time, so later zoom changes by the caller need another setZoom
     * call to reach the delegate.
     */
    @Override
    public final void setZoom(final float value) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setZoom(value);
            }
        });
    }

    @Override
    public final void onClose() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onClose();
            }
        });
    }

    /**
     * A JSONObject is mutable and captured by reference. Entries put into or removed from it
     * before the runnable runs are visible to the delegate.
     */
    @Override
    public final void handleResponse(final JSONObject response) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.handleResponse(response);
            }
        });
    }

    @Override
    public final void clearSession() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.clearSession();
            }
        });
    }

    @Override
    public final void onCancel() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onCancel();
            }
        });
    }

    /**
     * begin and data are shared mutable objects, while lat, lon and alt are immutable Strings.
     * Changes to the map or the Date made before the runnable runs therefore reach the delegate,
     * but the strings cannot change.
     */
    @Override
    public final void saveEvent(final String screenName, final String action, final Date begin, final HashMap<String, String> data, final String lat, final String lon, final String alt) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.saveEvent(screenName,action,begin,data,lat,lon,alt);
            }
        });
    }

    @Override
    public final void onRetry() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onRetry();
            }
        });
    }

    @Override
    public final void makePayment(final String addonsIdsSeparateByComma, final String durationTypeId, final PaymentType paymentType, final boolean autoTopUp) {
            // The comma-separated id list is forwarded as one string with no splitting or
            // trimming, so "12,15" arrives exactly as given. autoTopUp is copied by value.
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.makePayment(addonsIdsSeparateByComma,durationTypeId,paymentType,autoTopUp);
                }
            });
    }

    @Override
    public final void onSave() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onSave();
            }
        });
    }

    @Override
    public final void onNext() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onNext();
            }
        });
    }

    /**
     * The filter map is shared, not copied. Putting another entry into arguments before the
     * runnable runs adds that filter for the delegate too.
     */
    @Override
    public final void setFilters(final HashMap<String, String> arguments) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setFilters(arguments);
            }
        });
    }

    @Override
    public final void filterUsage(final UsageCategoryType categoryType, final AddonType addType, final Date dateType) {
        // All three filter arguments may be null as far as this method is concerned. It forwards
        // them without checking.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.filterUsage(categoryType,addType,dateType);
            }
        });
    }

    @Override
    public final void onRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onRefresh();
            }
        });
    }

    @Override
    public final void onOpen() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.onOpen();
            }
        });
    }

    @Override
    public final void cancelRegistration() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.cancelRegistration();
            }
        });
    }

    @Override
    public final void deactivate() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.deactivate();
            }
        });
    }

    @Override
    public final void notifyVerified() {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.notifyVerified();
            }
        });
    }

    @Override
    public final void performArticleAction(final ArticleActionType articleActionType) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.performArticleAction(articleActionType);
            }
        });
    }

    @Override
    public final void uploadAttachment(final String name, final boolean privateObject, final String description, final boolean certified, final File file, final boolean changeStatus) {
        // The six arguments keep their order. The three booleans are copied at call time, while
        // the File is a pathname resolved only when the delegate uses it.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.uploadAttachment(name,privateObject,description,certified,file,changeStatus);
            }
        });
    }

    @Override
    public final void register(final String type, final String customFields, final String requestFieldsId) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.register(type,customFields,requestFieldsId);
            }
        });
    }

    /**
     * The addon list is captured by reference, so the delegate sees its contents as they are when
     * the runnable runs.
     */
    @Override
    public final void setAddons(final List<AddonSubscription> addons) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.setAddons(addons);
            }
        });
    }

    /**
     * page is an int copied at call time, so calling loadPage for page 2 and then page 3 posts two
     * independent runnables with their own values.
     */
    @Override
    public final void loadPage(final int page, final String castId) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.loadPage(page,castId);
            }
        });
    }

    @Override
    public final void performArticleActionFor(final String castId, final ArticleActionType articleActionType) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.performArticleActionFor(castId,articleActionType);
            }
        });
    }

    @Override
    public final void verify(final String type, final String locationId, String locationType, String latitude, String longitude) {
        // locationType, latitude and longitude are effectively final rather than declared final,
        // which lets the runnable capture them. The coordinates stay Strings here and are not
        // parsed.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.verify(type,locationId,locationType,latitude,longitude);
            }
        });
    }

    @Override
    public final void changeSubscription(final SubscribeAction subscribeAction, final String amountContract) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.changeSubscription(subscribeAction,amountContract);
            }
        });
    }

    @Override
    public final void openUrl(final String link) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.openUrl(link);
            }
        });
    }

    @Override
    public final void submitRegistration(final String msisdn, final String accessCode, final String firstName,
                                         final String lastName, final String email, final String gender, final String dob,
                                         final String nric, final String birthplace, final String country, File verificationPhoto, boolean isGCPushServiceAvailable, String deviceId) {
        // verificationPhoto, isGCPushServiceAvailable and deviceId are captured as effectively
        // final. The other ten Strings are declared final, and all thirteen values go to the
        // delegate in their declared order.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.submitRegistration(msisdn,accessCode,firstName,lastName,email,gender,dob,nric,birthplace,country,verificationPhoto,isGCPushServiceAvailable,deviceId);
            }
        });


    }

    @Override
    public final void redeemPromo(final String promoId, final String code) {
        // promoId and code are kept together in one runnable, so the delegate never receives one
        // without the other.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.redeemPromo(promoId, code);
            }
        });
    }

    @Override
    public final void redeemReward(final String rewardId) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.redeemReward(rewardId);
            }
        });
    }

    @Override
    public final void requestEmailVerification(final String email) {
        post(new Runnable() {
            @Override
            public void run() {
                delegate.requestEmailVerification(email);
            }
        });
    }

    @Override
    public final void requestDeviceDetails() {
        // Like every action here, this returns nothing. Whatever details the delegate gathers must
        // come back through its own means, not through this method.
        post(new Runnable() {
            @Override
            public void run() {
                delegate.requestDeviceDetails();
            }
        });
    }
}
