/*
 * Contract that groups registration for four callback kinds: status (TimerCallback), data
 * (TransportCallback), settings (ItemCallback) and account (ScreenView). Each kind has an add
 * method, a remove method and a getter for the listener that callers fire.
 */
package com.alsabex.selfcare.core.controller.internal.listeners;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.internal.callback.ItemCallback;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.core.controller.internal.callback.TimerCallback;
import com.alsabex.selfcare.core.controller.internal.callback.TransportCallback;

public interface ListenerHub {
    /**
     * Status and settings listeners have no Handler overload here, unlike data and account
     * listeners.
     */
    void addStatusListener(TimerCallback statusCallback);

    TimerCallback getStatusListener();

    TransportCallback getDataListener();

    void addDataListener(TransportCallback callback);

    void addDataListener(TransportCallback callback, Handler mHandler);

    void removeDataListener(TransportCallback callback);

    void removeStatusListener(TimerCallback statusCallback);

    void addSettingsListener(ItemCallback callback);

    ItemCallback getSettingsListener();

    void removeSettingsListener(ItemCallback callback);

    void addAccountListener(ScreenView screenListener);

    /**
     * Works like the one-argument form but also takes the Handler to associate with the listener.
     */
    void addAccountListener(ScreenView screenListener, Handler mHandler);

    ScreenView getAccountListener();

    void removeAccountListener(ScreenView screenListener);
}
