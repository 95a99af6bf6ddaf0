/*
 * Contract for settings (ItemCallback) and boolean-result (BooleanCallback) listeners, each with a
 * getter for the listener that callers fire.
 */
package com.alsabex.selfcare.core.controller.internal.listeners;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.internal.callback.BooleanCallback;
import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;

public interface SettingsRegistry {
    void addSettingsListener(ItemCallback callback);

    void addSettingsListener(ItemCallback callback, Handler mHandler);

    void removeSettingsListener(ItemCallback callback);

    ItemCallback getSettingsListener();

    /**
     * Boolean listeners can be added only together with a Handler, and this contract has no method
     * that removes them.
     */
    void addBoolListener(BooleanCallback callback, Handler mHandler);

    BooleanCallback getBoolListener();
}
