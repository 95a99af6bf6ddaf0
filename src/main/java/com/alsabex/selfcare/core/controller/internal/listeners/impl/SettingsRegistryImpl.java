/*
 * Two separate fan-outs, each going through the inherited dispatch: settingsListener forwards
 * onItems, onItem and reset over settingsListeners, and boolListener forwards onResult over
 * boolListeners. Registration replaces the matching map field with the value that register or
 * unregister returns, so the next dispatch uses that map.
 */
package com.alsabex.selfcare.core.controller.internal.listeners.impl;

import android.os.Handler;

import com.oblaria.EventBus;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.core.controller.HandlerRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.SettingsRegistry;
import com.alsabex.selfcare.core.controller.internal.callback.BooleanCallback;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.data.model.PushMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsRegistryImpl extends HandlerRegistry implements SettingsRegistry {

    private static final String TAG = "d";
    private static final boolean DEBUG = ServerConfig.loggingEnabled;

    private final Handler mainHandler = EventBus.threadHandler(0);

    /**
     * The map is keyed by callback, so one ItemCallback has at most one Handler entry at a time.
     */
    private Map<ItemCallback, Handler> settingsListeners = new HashMap<>();

    private final ItemCallback settingsListener = new ItemCallback() {

        // The list is captured and passed by reference, so every forwarded onItems call gets the
        // same List object; no copy is made here.
        @Override
        public void onItems(final List<PushMessage> items) {

            dispatch(settingsListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((ItemCallback) callback).onItems(items);
                }
            });
        }

        @Override
        public void onItem(final PushMessage item) {

            dispatch(settingsListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((ItemCallback) callback).onItem(item);
                }
            });
        }

        // reset carries no data and is forwarded as it is, separately from the item methods.
        @Override
        public final void reset() {

            dispatch(settingsListeners, new KeyedCallback() {

                @Override
                public final void accept(Object callback) {
                    ((ItemCallback) callback).reset();
                }
            });
        }
    };

    @Override
    public final ItemCallback getSettingsListener() {
        return settingsListener;
    }

    /**
     * Delegates with a null Handler and leaves the handling of that null to register.
     */
    @Override
    public final void addSettingsListener(ItemCallback callback) {
        addSettingsListener(callback, null);
    }

    @Override
    public final void addSettingsListener(ItemCallback callback, Handler mHandler) {
        settingsListeners = register(callback, mHandler, settingsListeners);
    }

    @Override
    public final void removeSettingsListener(ItemCallback callback) {
        // Only settings listeners can be removed; this class has no unregister path for
        // boolListeners.
        settingsListeners = unregister(callback, settingsListeners);
    }

    /**
     * This field is declared after the settings members. Field initializers run in textual order,
     * and boolListener reads this map only when onResult is called, so the map is set by then.
     */
    private Map<BooleanCallback, Handler> boolListeners = new HashMap<>();

    private final BooleanCallback boolListener = new BooleanCallback() {
        @Override
        public final void onResult(final boolean result) {

            dispatch(boolListeners, new KeyedCallback() {

                @Override
                public final void accept(Object callback) {
                    ((BooleanCallback) callback).onResult(result);
                }

            });
        }
    };

    @Override
    public final void addBoolListener(BooleanCallback callback, Handler mHandler) {
        boolListeners = register(callback, mHandler, boolListeners);
    }

    /**
     * Returns the same final instance on every call; calling onResult on it drives dispatch over
     * boolListeners.
     */
    @Override
    public final BooleanCallback getBoolListener() {
        return boolListener;
    }

}
