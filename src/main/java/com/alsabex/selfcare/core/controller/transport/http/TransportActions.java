/*
 * Declares the actions the app can ask of its transport layer: session and account loading, usage
 * and plan refreshes, location reports, payments, registration and verification, settings and
 * uploads, plus UI feedback and lifecycle callbacks. Every method returns void and declares no
 * checked exception, so any outcome has to come back through other calls rather than return values
 * or thrown checked errors. Each implementer must define every method, so adding one here breaks
 * all implementations unless it is given a default body.
 */
package com.alsabex.selfcare.core.controller.transport.http;

import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PollCardPosition;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.api.model.account.UsageCategoryType;
import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.model.newsfeed.ArticleActionType;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface TransportActions {
    void clearSession();

    void logout();

    void refreshAccount();

    /** The account's profile alone; the nickname and picture stay as last loaded. */
    void fetchAccount();

    /** The profile details (nickname, picture) alone, onto the account's profile as last loaded. */
    void fetchProfile();

    void refreshUsage();

    void refreshPlans();

    void reload();

    /**
     * The radius is the only difference from recordCoordinates. Like setPoint and setPlace, both
     * take latitude before longitude, as their callers pass a location's coordinates.
     */
    void recordLocation(double latitude, double longitude, double radius, int count);

    void recordCoordinates(double latitude, double longitude, int providerId);

    void setZoom(float level);

    /**
     * Arguments run from day to year as separate ints, unlike the Date-based setters such as
     * setStartDate.
     */
    void setDate(int day, int month, int year);

    void loadPage(int page, String child);

    void saveAddress(AddressModel addressModel);

    /**
     * Takes the same SubscribeAction and id pair as confirmSubscription.
     */
    void changeSubscription(SubscribeAction action, String id);

    void filterUsage(UsageCategoryType freeUsageCategoryType, AddonType addonType,
                     Date monthYear);

    void applyAccountInfo(PollCardPosition pollCardPosition);

    void trackEvent(AnalyticsAnswer analyticsAnswer);

    void performArticleAction(ArticleActionType articleActionType);

    void openUrl(String paymentSuccessUrl);

    void setAmount(String target, double amount);

    /**
     * Unlike recordLocation, this carries a target name and no count.
     */
    void setPoint(String target, double latitude, double longitude, double radius);

    void performArticleActionFor(String id, ArticleActionType articleActionType);

    void uploadFile(String target, File file);

    void updateGcm(String userId, String gcmRegId);

    /**
     * The value keeps its own type (Boolean, String or Integer), which the server's setting
     * option is typed by.
     */
    void setValue(String target, Object value);

    /**
     * Three Strings follow the params map (description, recurrence, location), and the compiler
     * cannot catch them swapped.
     */
    void saveEvent(String eventId, String type, Date startDate, HashMap<String, String> params, String description, String recurrence, String location);

    /**
     * The place name sits between target and the coordinates, so two Strings lead the argument
     * list.
     */
    void setPlace(String target, String name, double latitude, double longitude);

    void makePayment(String paymentMethodId, String iframeResponse, PaymentType paymentType,
                     boolean shouldSaveCard);

    void register(String countryIso, String countryCode, String phoneNumber);

    /**
     * Adds pin and hash ahead of the same three country and phone arguments that register takes.
     */
    void verify(String pin, String hash, String countryIso, String countryCode, String phoneNumber);

    /**
     * Ten Strings come before the File, then a boolean and a final String for gender, so a swapped
     * pair of Strings still compiles and only the order given here keeps the values straight.
     */
    void submitRegistration(String fullName, String mobileNumber, String email,
                            String password, String dob, String nrID, String nationality,
                            String taxID, String dependent, String address, File document, boolean hasAcceptedTerms, String gender);

    /**
     * Only the start date carries a target, while setSelectedDate and setEndDate take a bare Date.
     */
    void setStartDate(String target, Date value);

    /**
     * The three booleans isPrivate, isNewDocument and compress sit apart in the list, and the
     * compiler will not catch them swapped.
     */
    void uploadAttachment(String JobID, boolean isPrivate, String description, boolean isNewDocument, File file, boolean compress);

    void setSelectedDate(Date time);

    void setFilters(HashMap<String, String> filters);

    void setAddons(List<AddonSubscription> addons);

    void syncSettings(Set<String> settings);

    /**
     * Takes the response as a JSONObject rather than one of the model types used elsewhere.
     */
    void handleResponse(JSONObject responseData);

    void hideProgress();

    void confirmSubscription(SubscribeAction action, String id);

    void showError(String message);

    void setEndDate(Date time);

    /**
     * Ids are boxed Integers, so the list can hold null entries.
     */
    void setSelectedIds(List<Integer> ids);

    void showProgress();

    void showMessage(String message);

    void deactivate();

    void showToast(String toast);

    void onRetry();

    void showWarning(String warning);

    void cancelRegistration();

    void navigateTo(String title);

    void onNext();

    void openScreen(String screen);

    void onCancel();

    void showDialog(String title);

    void notifyVerified();

    void showNotice(String notice);

    void onRefresh();

    void showPrompt(String prompt);

    void onSelect();

    void showChoice(String choice);

    void onClose();

    void showLabel(String label);

    void onOpen();

    void showLink(String link);

    void purchaseTopup(String addonId);

    void onStart();

    void showTitle(String title);

    void onStop();

    void showSubtitle(String subtitle);

    void onPause();

    void onResume();

    void onCreate();

    void onDestroy();

    void onSave();

    void onLoad();

    void onShow();

    void onHide();

    void onAttach();

    void onDetach();

    void onReset();

    /**
     * Takes both an id and a code, whereas redeemReward takes only an id.
     */
    void redeemPromo(String promoId, String code);

    void redeemReward(String rewardId);

    void requestEmailVerification(String email);

    void requestDeviceDetails();
}
