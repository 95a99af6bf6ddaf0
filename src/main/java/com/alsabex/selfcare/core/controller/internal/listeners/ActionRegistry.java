/*
 * Contract for registering ActionCallback listeners with a Handler and getting the one callback
 * that fires them.
 */
package com.alsabex.selfcare.core.controller.internal.listeners;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.internal.callback.ActionCallback;

public interface ActionRegistry {
    ActionCallback getActionListener();

    void addActionListener(ActionCallback callback, Handler mHandler);
}
