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

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Account operations view. PresenterHolder backs it with a MainThreadControllerProxy bound to the
 * main handler.
 */
public interface AccountView {

    void clearAll();

    void rebuild();

    void notifyChanged();

    void refresh();

    void setAddress(AddressModel address);

    void performAction(ArticleActionType type);

    void setStartDate(Date date);

    void setParams(HashMap<String, String> params);

    void applyJson(JSONObject json);

    void setSubscriptions(List<AddonSubscription> subscriptions);

    void selectAccount(String id);

    void performActionFor(String id, ArticleActionType type);

    void setNamedDate(String id, Date date);

    void setKeyValue(String id, String value);

    /**
     * The two title parameters, title and title2, are separate arguments; callers must keep them
     * in this order.
     */
    void submitForm(String id, String title, Date date, HashMap<String, String> values, String title2, String text, String url);

    void addPayment(String id, String reference, PaymentType type, boolean autoBilling);

    /**
     * Thirteen positional parameters, twelve of them strings except location (Uri) and confirmed
     * (boolean); the strings are easily swapped, so order matters.
     */
    void submitApplication(String firstName, String lastName, String email, String identifier, String body, String nationality, String plan, String documentUrl, String imageData, String city, Uri location, boolean confirmed, String json);

    void setLocation(String id, String title, double lat, double lng);

    void attachFile(String id, Uri uri, String label);

    void saveProfile(String id, boolean active, String name, boolean ready, Uri uri, boolean visible);

    void setAmount(String id, double value);

    /**
     * Takes only three bounds, minLat, maxLat and minLng; there is no max longitude parameter.
     */
    void setRegion(String id, double minLat, double maxLat, double minLng);

    void subscribe(SubscribeAction action, String email);

    void loadUsage(UsageCategoryType category, AddonType add_on_type, Date date);

    void logEvent(AnalyticsAnswer answer);

    void setPlan(PollCardPosition pollCardPosition);

    /**
     * Same as move with an added accuracy value; mode is an int code whose values are not defined
     * here.
     */
    void setCoordinates(double lat, double lng, double accuracy, int mode);

    void move(double lat, double lng, int mode);

    void setZoom(float value);

    /**
     * All three arguments are ints and none is a date value; they identify a target, an index and
     * a mode.
     */
    void setDate(int id, int index, int mode);

    void reload();

    void setEndDate(Date val);

    void setSelectedIds(List<Integer> ids);

    void removeItem(String id);

    void unsubscribe(SubscribeAction action, String email);

    void clear();

    void setNickname(String nickname);

    void dismiss();

    void selectItem(String id);

    void pause();

    void hide(String id);

    void resume();

    void show(String id);

    void stop();

    void select(String id);

    void sync();

    void track(String id);

    void open();

    void remove(String id);

    void close();

    void enable(String id);

    void load();

    void disable(String id);

    void retry();

    void openUrl(String url);

    void cancel();

    void setTitle(String title);

    void confirm();

    void finish();

    void reset();

    void logout();

    void next();

    void previous();

    void scrollTop();

    void refreshAll();

    void showDialog();

    void hideDialog();

    void toggle();

    void expand();

    void collapse();
}
