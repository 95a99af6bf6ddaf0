/*
 * Keeps ActionCallback listeners keyed to Handlers and exposes one ActionCallback; calling execute
 * on it passes that map to the inherited dispatch with a body that runs execute on the object it
 * is given.
 */
package com.alsabex.selfcare.core.controller.internal.listeners.impl;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.ActionRegistry;
import com.alsabex.selfcare.core.controller.internal.callback.ActionCallback;

import java.util.HashMap;
import java.util.Map;

public final class ActionRegistryImpl extends HandlerRegistry implements ActionRegistry {


    //ACTION------------------------------
    Map<ActionCallback, Handler> actionListeners = new HashMap<>();

    /**
     * This is a final field, so getActionListener returns the same instance on every call.
     */
    private final ActionCallback actionListener = new ActionCallback() {

        @Override
        public final void execute() {

            dispatch(actionListeners, new KeyedCallback() {

                @Override
                public final void accept(Object callback) {
                    ((ActionCallback) callback).execute();
                }
            });
        }
    };

    @Override
    public final void addActionListener(ActionCallback callback, Handler mHandler) {
        actionListeners = register(callback, mHandler, actionListeners);
    }

    @Override
    public final ActionCallback getActionListener() {
        return actionListener;
    }
}
