/*
 * Analytics and controller callbacks: lifecycle calls, event tracking, item, amount and request
 * reports, and UI hints such as toasts and dialogs. In PresenterHolder this comes from
 * getAnalytics. It is a MainThreadProxy over AnalyticsManagerCommon, paired with the handler from
 * EventBus.threadHandler(0), and it is null when no controller component was found.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

import android.app.Activity;

public interface ControllerCallbacks {
    void onStart();

    /**
     * The eight values have only positional names: two doubles, then six floats. Swapping any two
     * of the floats still compiles, so keep the order.
     */
    void onLocationUpdated(double first, double second, float third, float fourth, float fifth, float sixth,
            float seventh, float eighth);

    /**
     * onAmountChanged and onAmountSaved take (double, float, String), while onRateChanged takes
     * (float, String, double). The types differ, so mixing up their order fails to compile.
     */
    void onAmountChanged(double amount, float rate, String currency);

    void onRateChanged(float rate, String currency, double amount);

    void onIndexSelected(int index);

    void onTimestamp(long timestamp);

    void openScreen(Activity activity, String screen);

    void setListener(Listener listener);

    void onMessage(String message);

    /**
     * onItemPriced, onItemCharged, onChargeFailed and onTotalChanged share the shape (itemId,
     * name, double).
     */
    void onItemPriced(String itemId, String name, double price);

    void onItemSelected(String itemId, String name, String type);

    /**
     * onRequestSent, onResponseReceived, onRefreshed and onRecordSaved all take four Strings in
     * the order requestId, url, method, payload. The compiler cannot catch a swap among them.
     */
    void onRequestSent(String requestId, String url, String method, String payload);

    /**
     * The general event: the other tracking calls end here; a value of zero or less is left out.
     */
    void trackEvent(String event, String category, String action, String label, int value);

    void setEnabled(boolean enabled);

    void onToggled(boolean active, String name);

    void onPause();

    void onAmountSaved(double amount, float rate, String currency);

    void onCountChanged(int count);

    void onNameChanged(String name);

    void onItemCharged(String itemId, String name, double amount);

    void onResponseReceived(String requestId, String url, String method, String payload);

    void setVisible(boolean visible);

    void onStatusChanged(boolean active, String message);

    void onResume();

    void onProgress(int percent);

    void onError(String message);

    void onChargeFailed(String itemId, String name, double amount);

    void onRefreshed(String requestId, String url, String method, String payload);

    void setLoading(boolean loading);

    void onStop();

    void onWarning(String message);

    void onTotalChanged(String itemId, String name, double total);

    void onRecordSaved(String requestId, String url, String method, String payload);

    void onDestroy();

    void onInfo(String message);

    void clearView();

    void showToast(String message);

    void hideKeyboard();

    void showDialog(String title);

    void onHandshake();

    void onSync();

    void onResetDataWidgetRemoved();

    void onRetry();

    void onCancel();

    void onFinish();

    /**
     * Drops what analytics keeps for the signed-in user (on logout).
     */
    void clearUserData();

    /**
     * Listener is registered through setListener and is told when the controller is ready, or
     * that it could not get ready.
     */
    public interface Listener {
        void onReady();

        void onPause();
    }
}
