/*
 * Contract for adding BoostCardListener instances, with or without a Handler, for removing them,
 * and for getting the single listener that events are fired on.
 */
package com.alsabex.selfcare.core.controller.internal.listeners;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener;

public interface AddonRegistry {
    BoostCardListener getAddonListener();

    void addAddonListener(BoostCardListener callback, Handler mHandler);

    void addAddonListener(BoostCardListener callback);

    void removeAddonListener(BoostCardListener callback);
}
