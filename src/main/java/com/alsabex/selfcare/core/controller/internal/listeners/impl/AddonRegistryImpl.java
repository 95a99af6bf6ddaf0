/*
 * Fans out BoostCardListener events. Callers fire methods on the single listener returned by
 * getAddonListener. Each of its overrides passes addonListeners to the inherited dispatch with a
 * KeyedCallback that repeats the same call, with the same arguments, on the object it is given.
 * Listeners enter and leave the map through register and unregister, and the field is replaced by
 * their return value each time. As a result, dispatch works on the map from the latest change.
 */
package com.alsabex.selfcare.core.controller.internal.listeners.impl;

import android.os.Handler;
import android.view.View;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.selfcare.core.controller.HandlerRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.AddonRegistry;
import com.alsabex.selfcare.core.controller.internal.callback.BoostCardListener;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;

import java.util.HashMap;
import java.util.Map;

public final class AddonRegistryImpl extends HandlerRegistry implements AddonRegistry {

    /**
     * The map is keyed by listener, so a listener has at most one Handler entry at a time.
     */
    Map<BoostCardListener, Handler> addonListeners = new HashMap<>();

    // Forwards every event to each registered listener.
    private final BoostCardListener addonListener = new BoostCardListener() {

        @Override
        public final void handleAction(boolean go) {

            // accept takes an Object, so each forwarding body casts it to BoostCardListener before
            // repeating the call. The parameters it uses are captured by the anonymous class and
            // must be effectively final, which holds here with or without the final keyword.
            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public final void accept(Object callback) {
                    ((BoostCardListener) callback).handleAction(go);
                }
            });
        }

        // Each overload is forwarded only to the same overload. For example, the no-argument
        // handleAction never triggers handleAction(boolean) on a listener.
        @Override
        public final void handleAction() {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleAction();
                }
            });
        }

        @Override
        public void handleToggle(final boolean go) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleToggle(go);
                }
            });
        }

        @Override
        public void handleToggle() {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleToggle();
                }
            });
        }

        @Override
        public void handleSelect(final boolean go) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleSelect(go);
                }
            });
        }

        @Override
        public final void handleReset() {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public final void accept(Object callback) {
                    ((BoostCardListener) callback).handleReset();
                }
            });
        }

        @Override
        public void handleSelect() {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleSelect();
                }
            });
        }

        // model is passed on as the captured reference; nothing here copies it.
        @Override
        public void handleAction(BoostAddonModel model, boolean go) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleAction(model, go);
                }
            });
        }

        // All five arguments, including the View and the TooltipDismissListener, are handed on
        // unchanged, so every call made through accept uses the same View object.
        @Override
        public void handleAction(final int position, final View view, String dynamicCode, String tipId, TooltipDismissListener listener) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleAction(position, view, dynamicCode, tipId, listener);
                }
            });
        }

        // handleSelect(PushMessage) and handleAction(PushMessage) are separate paths, so a
        // listener that overrides only one of them gets only that event.
        @Override
        public void handleSelect(PushMessage offer) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleSelect(offer);
                }
            });
        }

        @Override
        public void handleAction(PushMessage offer) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleAction(offer);
                }
            });
        }

        // Same as the positional overload above, but without the position argument.
        @Override
        public void handleAction(View view, String dynamicCode, String tipId, TooltipDismissListener listener) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleAction(view, dynamicCode, tipId, listener);

                }
            });
        }

        @Override
        public void handleRefresh(final boolean go) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleRefresh(go);
                }
            });
        }

        @Override
        public void handleReset(final boolean go) {

            dispatch(addonListeners, new KeyedCallback() {

                @Override
                public void accept(Object callback) {
                    ((BoostCardListener) callback).handleReset(go);
                }
            });
        }
    };

    /**
     * Replaces addonListeners with the result of register instead of changing the map in place
     * here.
     */
    @Override
    public final void addAddonListener(BoostCardListener callback, Handler mHandler) {
        addonListeners = register(callback, mHandler, addonListeners);
    }

    /**
     * Passes a null Handler, and how that null is treated is up to register.
     */
    @Override
    public final void addAddonListener(BoostCardListener callback) {
        addAddonListener(callback, null);
    }

    /**
     * Replaces addonListeners with the result of unregister. What happens for a listener that was
     * never added is left to unregister.
     */
    @Override
    public final void removeAddonListener(BoostCardListener callback) {
        addonListeners = unregister(callback, addonListeners);
    }

    /**
     * Returns the final fan-out instance, the same object on every call. Firing its methods is
     * what drives dispatch over addonListeners.
     */
    @Override
    public final BoostCardListener getAddonListener() {
        return addonListener;
    }
}
