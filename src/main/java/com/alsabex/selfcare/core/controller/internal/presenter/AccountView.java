package com.alsabex.selfcare.core.controller.internal.presenter;

import android.net.Uri;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PollCardPosition;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.model.newsfeed.ArticleActionType;
import com.alsabex.selfcare.data.model.PushMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Account operations view. PresenterHolder backs it with a MainThreadControllerProxy bound to the
 * main handler.
 */
public interface AccountView {

    void hideProgress();

    void showProgress();

    void onSelect();

    void refresh();

    void trackAddress(AddressModel address);

    void trackArticleAction(ArticleActionType type);

    void trackDate(Date date);

    void trackMap(HashMap<String, String> params);

    void trackJson(JSONObject json);

    void trackCartItems(List<AddonSubscription> subscriptions);

    void trackLoginSource(String id);

    void performArticleActionFor(String id, ArticleActionType type);

    void trackAmount(String id, Date date);

    void trackPair(String id, Object value);

    /**
     * The two title parameters, title and title2, are separate arguments; callers must keep them
     * in this order.
     */
    void trackEvent(String id, String title, Date date, HashMap<String, String> values, String title2, String text, String url);

    void trackPayment(String id, String reference, PaymentType type, boolean autoBilling);

    /**
     * Thirteen positional parameters, twelve of them strings except location (Uri) and confirmed
     * (boolean); the strings are easily swapped, so order matters.
     */
    void updateProfileV3(String firstName, String lastName, String email, String identifier, String body, String nationality, String plan, String documentUrl, String imageData, String city, Uri location, boolean confirmed, String json);

    void setPlace(String id, String title, double lat, double lng);

    void uploadDocument(String id, Uri uri, String label);

    void updateProfile(String id, boolean active, String name, boolean ready, Uri uri, boolean visible);

    void setAmount(String id, double value);

    /**
     * Takes only three bounds, minLat, maxLat and minLng; there is no max longitude parameter.
     */
    void trackGeoValues(String id, double minLat, double maxLat, double minLng);

    void trackSubscribe(SubscribeAction action, String email);

    void trackUsageCategory(UsageCategoryType category, AddonType add_on_type, Date date);

    void trackEvent(AnalyticsAnswer answer);

    void applyAccountInfo(PollCardPosition pollCardPosition);

    /**
     * Same as recordCoordinates with an added accuracy value; mode is an int code whose values
     * are not defined here.
     */
    void recordLocation(double lat, double lng, double accuracy, int mode);

    void recordCoordinates(double lat, double lng, int mode);

    void trackFloat(float value);

    /**
     * All three arguments are ints and none is a date value; they identify a target, an index and
     * a mode.
     */
    void trackThreeCounts(int id, int index, int mode);

    void startTracking();

    void setEndDate(Date val);

    void trackIds(List<Integer> ids);

    void showWarning(String id);

    void trackUnsubscribe(SubscribeAction action, String email);

    void clearSession();

    void navigateTo(String nickname);

    void showToast();

    void openScreen(String id);

    void onPause();

    void showDialog(String id);

    void onResume();

    void showNotice(String id);

    void onStop();

    void showPrompt(String id);

    void onStart();

    void showChoice(String id);

    void onOpen();

    void showLabel(String id);

    void onClose();

    void showLink(String id);

    /**
     * Buys a talk-app top-up add-on.
     */
    void purchaseTopup(String addonId);

    void onLoad();

    void showTitle(String id);

    void onCreate();

    void trackScreen(String url);

    void resetTracking();

    void showSubtitle(String title);

    void onDestroy();

    void onShow();

    void onReset();

    void logout();

    void stopTracking();

    void onSave();

    void onHide();

    void refreshAccount();

    void fetchAccount();

    void fetchProfile();

    void onDetach();

    void trackRegistrationSource();

    void onAttach();

    void refreshUsage();

    void refreshPlans();

    /**
     * Redeems a location promotion with the secret code; the result comes back as hideLoading.
     */
    void redeemPromo(String promoId, String code);

    /**
     * Loads the bill summary of the current cycle (BillHistory), delivered as a BillSummary.
     */
    void loadBillSummary();

    /**
     * Claims the reward with this id.
     */
    void redeemReward(String rewardId);

    /**
     * Sends the user's e-mail again, so the server mails a new verification link; the result
     * comes back through showRetry.
     */
    void requestEmailVerification();

    /**
     * The push message waiting to be shown; null once the dashboard has shown it.
     */
    void setPendingPush(PushMessage push);

    void requestDeviceDetails();
}
