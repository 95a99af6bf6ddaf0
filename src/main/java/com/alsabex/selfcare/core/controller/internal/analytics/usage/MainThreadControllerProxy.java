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

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Forwards every call to the delegate by posting it through the handler.
 */
public final class MainThreadControllerProxy extends HandlerController implements AccountView {
    /**
     * Kept alongside the copy passed to the superclass so each forwarding Runnable can call the
     * typed AccountView methods directly. Every method here reads it only inside run(), so it must
     * be set before the first call is made.
     */
    AccountView delegate;
    /**
     * The delegate should be the real view. Passing another proxy would post each call twice
     * before it reaches that view.
     */
    public MainThreadControllerProxy(Handler handler, AccountView delegate){
        // The delegate goes to the superclass first and the handler second, the reverse of this
        // constructor's order. Keep the argument order if either signature changes.
        super(delegate, handler);
        this.delegate = delegate;
    }



    @Override
    public final void refresh() {
        // Every method follows the same pattern: it returns at once and the delegate runs later,
        // inside run(). A caller must not expect the delegate's effects to be visible when the
        // call returns. Exceptions thrown by the delegate surface where the Runnable runs, not at
        // this call site.
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refresh();
            }
        });
    }

    @Override
    public final void reload() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.reload();
            }
        });
    }

    @Override
    public final void clear() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.clear();
            }
        });
    }

    @Override
    public final void addPayment(final String billingAddress, final String gatewayMerchantId, final PaymentType type, final boolean monthly) {
        // Primitives such as monthly are copied into the Runnable when it is created. Object
        // arguments are captured by reference.
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.addPayment(billingAddress, gatewayMerchantId, type, monthly);
            }
        });
    }

    @Override
    public final void setSubscriptions(final List<AddonSubscription> addonSubscriptions) {
        // The list is captured by reference, not copied. If the caller changes it after this call,
        // the delegate sees the list as it stands when run() executes. Pass a list that no one
        // will modify.
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setSubscriptions(addonSubscriptions);
            }
        });
    }

    @Override
    public final void subscribe(final SubscribeAction item, final String target) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.subscribe(item, target);
            }
        });
    }

    @Override
    public final void unsubscribe(final SubscribeAction unsubscribe, final String target) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.unsubscribe(unsubscribe, target);
            }
        });
    }

    @Override
    public final void selectAccount(final String msisdn) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.selectAccount(msisdn);
            }
        });
    }

    /**
     * Lifecycle calls such as dismiss, pause, resume and stop are deferred like the rest. A stop
     * posted after other calls reaches the delegate only once those earlier posts have been
     * handled, and calls posted after it still reach the delegate. The proxy itself keeps no state
     * to drop them.
     */
    @Override
    public final void dismiss() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.dismiss();
            }
        });
    }

    @Override
    public final void pause() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.pause();
            }
        });
    }

    @Override
    public final void resume() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.resume();
            }
        });
    }

    @Override
    public final void stop() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.stop();
            }
        });
    }

    /**
     * Date is mutable and captured by reference. A caller that reuses the same Date and changes it
     * afterwards affects what the delegate receives. The same applies to setEndDate, setNamedDate,
     * loadUsage and submitForm.
     */
    @Override
    public final void setStartDate(final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setStartDate(date);
            }
        });
    }

    @Override
    public final void sync() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.sync();
            }
        });
    }

    @Override
    public final void loadUsage(final UsageCategoryType type, final AddonType subscriptionType, final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.loadUsage(type, subscriptionType, date);
            }
        });
    }

    @Override
    public final void removeItem(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.removeItem(string);
            }
        });
    }

    @Override
    public final void open() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.open();
            }
        });
    }

    @Override
    public final void close() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.close();
            }
        });
    }

    /**
     * All six arguments go to the delegate in the same order. When the signature changes, the
     * names s and s1 make a swapped pair easy to miss, so check the order by position.
     */
    @Override
    public final void saveProfile(final String s, final boolean isAdult,final String s1, final boolean subscribe,final Uri avatar, final boolean clearAvatar) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.saveProfile(s, isAdult, s1, subscribe, avatar, clearAvatar);
            }
        });
    }

    @Override
    public final void setAddress(final AddressModel addressModel) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setAddress(addressModel);
            }
        });
    }

    /**
     * The three ints are copied unchanged. This proxy does no range check and no month-base
     * conversion, so whatever convention the caller uses reaches the delegate as is.
     */
    @Override
    public final void setDate(final int year, final int month, final int dayOfMonth) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setDate(year, month, dayOfMonth);
            }
        });
    }

    @Override
    public final void load() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.load();
            }
        });
    }

    @Override
    public final void setNickname(final String nickname) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setNickname(nickname);
            }
        });
    }

    @Override
    public final void setNamedDate(final String key, final Date date) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setNamedDate(key, date);
            }
        });
    }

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
    public final void selectItem(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.selectItem(string);
            }
        });
    }

    @Override
    public final void retry() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.retry();
            }
        });
    }

    @Override
    public final void cancel() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.cancel();
            }
        });
    }

    @Override
    public final void hide(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.hide(string);
            }
        });
    }

    @Override
    public final void show(final String string) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.show(string);
            }
        });
    }

    @Override
    public final void confirm() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.confirm();
            }
        });
    }

    @Override
    public final void finish() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.finish();
            }
        });
    }

    @Override
    public final void select(final String eventType) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.select(eventType);
            }
        });
    }

    @Override
    public final void reset() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.reset();
            }
        });
    }

    @Override
    public final void setLocation(final String address, final String sourceRef, final double latitude, final double longitude) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setLocation(address, sourceRef, latitude, longitude);
            }
        });
    }

    /**
     * The HashMap and the Date are captured by reference, while the strings cannot change. A map
     * filled and then cleared by the caller may reach the delegate empty.
     */
    @Override
    public final void submitForm(final String code, final String condition, final Date scheduledDate, final HashMap<String, String> params, final String eventReason, final String sourceRef, final String partnerRef) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.submitForm(code, condition, scheduledDate, params, eventReason, sourceRef, partnerRef);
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
    public final void track(final String channelId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.track(channelId);
            }
        });
    }

    @Override
    public final void setZoom(final float v) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setZoom(v);
            }
        });
    }

    @Override
    public final void attachFile(final String file1, final Uri uri, final String file) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.attachFile(file1, uri, file);
            }
        });
    }

    @Override
    public final void remove(final String v) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.remove(v);
            }
        });
    }

    @Override
    public final void next() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.next();
            }
        });
    }

    @Override
    public final void previous() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.previous();
            }
        });
    }

    /**
     * The arguments are copied in declaration order. Note that move below takes longitude before
     * latitude, unlike this method and setRegion, so keep each call's order as declared.
     */
    @Override
    public final void setCoordinates(final double latitude, final double longitude, final double minutes, final int refreshTime) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setCoordinates(latitude, longitude, minutes, refreshTime);
            }
        });
    }

    @Override
    public final void setRegion(final String geofenceId, final double latitude, final double longitude, final double radius) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setRegion(geofenceId, latitude, longitude, radius);
            }
        });
    }

    @Override
    public final void enable(final String geofenceId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.enable(geofenceId);
            }
        });
    }

    /**
     * Longitude comes first here, the opposite of setCoordinates and setRegion. The proxy passes
     * the values positionally, so a caller that swaps them is not caught.
     */
    @Override
    public final void move(final double longitude, final double latitude, final int radius) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.move(longitude, latitude, radius);
            }
        });
    }

    @Override
    public final void setKeyValue(final String key, final String value) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setKeyValue(key, value);
            }
        });
    }

    @Override
    public final void scrollTop() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.scrollTop();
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
     * The JSONObject is mutable and captured by reference. Later puts or removes by the caller are
     * visible to the delegate if they happen before run() executes.
     */
    @Override
    public final void applyJson(final JSONObject object) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.applyJson(object);
            }
        });
    }

    @Override
    public final void disable(final String geofenceId) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.disable(geofenceId);
            }
        });
    }
    /**
     * Thirteen arguments are forwarded by position, and many of them share the type String. When
     * editing, compare this call against the interface declaration one position at a time.
     */
    @Override
    public final void submitApplication(final String line1, final String line2, final String city, final String state, final String zip, final String licenceCountry, final String licenceNo, final String licenceExpiry, final String firstName, final String lastName, final Uri photoUri, final boolean termsAccepted, final String proxyMsisdn) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.submitApplication(line1, line2, city, state, zip, licenceCountry, licenceNo, licenceExpiry, firstName, lastName, photoUri, termsAccepted, proxyMsisdn);
            }
        });
    }

    @Override
    public final void refreshAll() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refreshAll();
            }
        });
    }

    /**
     * Analytics events are forwarded asynchronously too, so the event is logged after this method
     * returns, not at the moment of the call.
     */
    @Override
    public final void logEvent(final AnalyticsAnswer analytics) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.logEvent(analytics);
            }
        });
    }

    @Override
    public final void setPlan(final PollCardPosition poll) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setPlan(poll);
            }
        });
    }

    @Override
    public final void showDialog() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.showDialog();
            }
        });
    }

    @Override
    public final void hideDialog() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.hideDialog();
            }
        });
    }

    @Override
    public final void toggle() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.toggle();
            }
        });
    }

    @Override
    public final void expand() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.expand();
            }
        });
    }

    @Override
    public final void collapse() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.collapse();
            }
        });
    }

    @Override
    public final void clearAll() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.clearAll();
            }
        });
    }

    /**
     * Like submitForm, the map is shared with the caller, not copied.
     */
    @Override
    public final void setParams(final HashMap<String, String> hashMap) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setParams(hashMap);
            }
        });
    }

    @Override
    public final void performAction(final ArticleActionType action) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.performAction(action);
            }
        });
    }

    @Override
    public final void openUrl(final String url) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.openUrl(url);
            }
        });
    }

    @Override
    public final void performActionFor(final String position, final ArticleActionType actionType) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.performActionFor(position, actionType);
            }
        });
    }

    @Override
    public final void rebuild() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.rebuild();
            }
        });
    }

    /**
     * Like setSubscriptions, the list is shared with the caller until the delegate runs.
     */
    @Override
    public final void setSelectedIds(final List<Integer> selectedIds) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setSelectedIds(selectedIds);
            }
        });
    }

    @Override
    public final void notifyChanged() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.notifyChanged();
            }
        });
    }

    @Override
    public final void setTitle(final String title) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setTitle(title);
            }
        });
    }
}
