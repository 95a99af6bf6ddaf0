/*
 * Forwards every ControllerCallbacks call to the wrapped dispatch object instead of calling it
 * directly. Each method captures its arguments in final parameters and wraps one call to dispatch
 * in a Runnable. It then hands that Runnable to the inherited post method. The superclass gets the
 * same target and the Handler, so HandlerController decides when and on which thread the forwarded
 * call runs. Every method is void and only posts, and the one value the Runnables share is the
 * dispatch field, which they read when they run.
 */
package com.alsabex.selfcare.core.controller.internal.analytics.common;

import android.app.Activity;
import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.ControllerCallbacks;

public final class MainThreadProxy extends HandlerController implements ControllerCallbacks {

    /**
     * Each Runnable reads this when it runs, not when it is posted, because the anonymous classes
     * reach it through the enclosing instance. Assigning a new object here redirects calls that
     * were posted but have not yet run.
     */
    ControllerCallbacks dispatch;

    /**
     * The same target goes to the superclass and to this field, so both refer to one object until
     * the field is reassigned.
     */
    public MainThreadProxy(Handler handler, ControllerCallbacks dispatch) {
        super(dispatch, handler);
        this.dispatch = dispatch;
    }

    /**
     * The listener is installed on the target only when the posted Runnable runs; until then the
     * target still holds whatever listener it had before.
     */
    @Override
    public final void setListener(final Listener listener) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.setListener(listener);
            }
        });
    }

    /**
     * All eight values are primitives copied into the Runnable at call time, so the target
     * receives them as they were passed, however late the Runnable runs.
     */
    @Override
    public final void onLocationUpdated(final double latitude, final double longitude, final float accuracy, final float altitude, final float speed, final float bearing, final float latency, final float deltaTime) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onLocationUpdated(latitude, longitude, accuracy, altitude, speed, bearing, latency, deltaTime);
            }
        });
    }

    /**
     * The double and float are copied when the call is made; productId is the only reference, and
     * a String cannot change after it is captured.
     */
    @Override
    public final void onAmountChanged(final double unitPrice, final float quantity, final String productId) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onAmountChanged(unitPrice, quantity, productId);
            }
        });
    }

    /**
     * The basket methods from here to onTotalChanged share one signature, so a mix-up between them
     * compiles silently. Each one must call the dispatch method of its own name.
     */
    @Override
    public final void onItemPriced(final String basketId, final String itemId, final double price) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onItemPriced(basketId, itemId, price);
            }
        });
    }

    @Override
    public final void onItemCharged(final String basketId, final String itemId, final double price) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onItemCharged(basketId, itemId, price);
            }
        });
    }

    @Override
    public final void onChargeFailed(final String basketId, final String itemId, final double price) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onChargeFailed(basketId, itemId, price);
            }
        });
    }

    @Override
    public final void onTotalChanged(final String basketId, final String itemId, final double price) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onTotalChanged(basketId, itemId, price);
            }
        });
    }

    /**
     * This takes quantity first and unitPrice last, unlike onAmountChanged, and forwards them in
     * that same order.
     */
    @Override
    public final void onRateChanged(final float quantity, final String productId, final double unitPrice) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onRateChanged(quantity, productId, unitPrice);
            }
        });
    }

    /**
     * Lifecycle calls such as onStart, onPause, onResume, onStop and onDestroy are deferred
     * through post like any other call. The caller gets no signal of when the target has handled
     * them.
     */
    @Override
    public final void onStart() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onStart();
            }
        });
    }

    @Override
    public final void onPause() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onPause();
            }
        });
    }

    @Override
    public final void onResume() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onResume();
            }
        });
    }

    /**
     * The Runnable keeps a reference to the Activity until it runs, so the Activity stays
     * reachable at least that long, even if it finishes in between.
     */
    @Override
    public final void openScreen(final Activity activity, final String screenName) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.openScreen(activity, screenName);
            }
        });
    }

    /**
     * The caller supplies the timestamp and it is copied at call time, so it reflects when the
     * event was reported rather than when the target receives it.
     */
    @Override
    public final void onTimestamp(final long timestamp) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onTimestamp(timestamp);
            }
        });
    }

    @Override
    public final void onStop() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onStop();
            }
        });
    }

    @Override
    public final void onMessage(final String token) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onMessage(token);
            }
        });
    }

    @Override
    public final void onNameChanged(final String firstName) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onNameChanged(firstName);
            }
        });
    }

    /**
     * Nothing here refuses calls made after onDestroy; they are posted and forwarded the same way.
     */
    @Override
    public final void onDestroy() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onDestroy();
            }
        });
    }

    @Override
    public final void onItemSelected(final String id, final String name, final String displayValue) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onItemSelected(id, name, displayValue);
            }
        });
    }

    @Override
    public final void onIndexSelected(final int index) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onIndexSelected(index);
            }
        });
    }

    /**
     * onRequestSent and onResponseReceived each pass four Strings straight through. The compiler
     * cannot tell the Strings apart, so the argument order must match the target's declaration by
     * hand.
     */
    @Override
    public final void onRequestSent(final String action, final String controller, final String path, final String data) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onRequestSent(action, controller, path, data);
            }
        });
    }

    @Override
    public final void onResponseReceived(final String method, final String controller, final String host, final String path) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onResponseReceived(method, controller, host, path);
            }
        });
    }

    @Override
    public final void onRefreshed(final String name, final String status, final String value, final String extra) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onRefreshed(name, status, value, extra);
            }
        });
    }

    @Override
    public final void onRecordSaved(final String pk, final String className, final String name, final String view) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onRecordSaved(pk, className, name, view);
            }
        });
    }

    /**
     * The event name, category, action, label and int value reach the target in the same order and
     * unchanged. Nothing here filters or batches events.
     */
    @Override
    public final void trackEvent(final String event, final String category, final String action, final String label, final int value) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.trackEvent(event, category, action, label, value);
            }
        });
    }

    /**
     * onError, onWarning and onInfo only relay the text; the target does any display or logging.
     */
    @Override
    public final void onError(final String message) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onError(message);
            }
        });
    }

    /**
     * Progress updates are posted one by one and never merged, so a burst of calls yields the same
     * number of forwarded calls.
     */
    @Override
    public final void onProgress(final int progress) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onProgress(progress);
            }
        });
    }

    @Override
    public final void onWarning(final String text) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onWarning(text);
            }
        });
    }

    @Override
    public final void onInfo(final String message) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onInfo(message);
            }
        });
    }

    /**
     * The view commands from clearView to showDialog are only forwarded through post, never called
     * directly, so the caller's thread never touches the target for them.
     */
    @Override
    public final void clearView() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.clearView();
            }
        });
    }

    @Override
    public final void showToast(final String message) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.showToast(message);
            }
        });
    }

    @Override
    public final void hideKeyboard() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.hideKeyboard();
            }
        });
    }

    @Override
    public final void showDialog(final String message) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.showDialog(message);
            }
        });
    }

    /**
     * onHandshake, onSync and the other argument-free calls through onFinish carry no data; only
     * when they are posted can matter to the target.
     */
    @Override
    public final void onHandshake() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onHandshake();
            }
        });
    }

    @Override
    public final void onSync() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onSync();
            }
        });
    }

    @Override
    public final void onResetDataWidgetRemoved() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onResetDataWidgetRemoved();
            }
        });
    }

    @Override
    public final void onRetry() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onRetry();
            }
        });
    }

    @Override
    public final void onCancel() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onCancel();
            }
        });
    }

    @Override
    public final void onFinish() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onFinish();
            }
        });
    }

    /**
     * clearUserData is deferred like the rest, so any data the target holds stays in place until
     * the posted Runnable runs.
     */
    @Override
    public final void clearUserData() {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.clearUserData();
            }
        });
    }

    /**
     * setEnabled, setVisible and setLoading each capture their boolean at call time. Two quick
     * calls post two Runnables, and the target ends with whichever runs last.
     */
    @Override
    public final void setEnabled(final boolean enabled) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.setEnabled(enabled);
            }
        });
    }

    @Override
    public final void setVisible(final boolean visible) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.setVisible(visible);
            }
        });
    }

    @Override
    public final void setLoading(final boolean loading) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.setLoading(loading);
            }
        });
    }

    /**
     * onToggled and onStatusChanged forward a boolean and a String in the order declared.
     */
    @Override
    public final void onToggled(final boolean enabled, final String name) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onToggled(enabled, name);
            }
        });
    }

    @Override
    public final void onStatusChanged(final boolean available, final String status) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onStatusChanged(available, status);
            }
        });
    }

    /**
     * This takes the same three values in the same order as onAmountChanged and forwards them to
     * the target's onAmountSaved.
     */
    @Override
    public final void onAmountSaved(final double unitPrice, final float quantity, final String productId) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onAmountSaved(unitPrice, quantity, productId);
            }
        });
    }

    /**
     * The int is forwarded as given; no range check is made here.
     */
    @Override
    public final void onCountChanged(final int last) {
        post(new Runnable() {
            @Override
            public final void run() {
                dispatch.onCountChanged(last);
            }
        });
    }

}
