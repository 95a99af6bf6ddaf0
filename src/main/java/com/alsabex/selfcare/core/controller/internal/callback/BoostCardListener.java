/*
 * Declares the actions a boost card forwards to its host: six handleAction overloads, three
 * handleSelect, two handleToggle, two handleReset and one handleRefresh. Several of them take a
 * showDialog flag, a PushMessage, a BoostAddonModel or tooltip data (an anchor View, a title, a
 * message and a dismiss listener). BoostCardListenerAdapter gives every method an empty body, so a
 * host extends it and overrides only the callbacks its card raises; any it leaves out are ignored.
 */
package com.alsabex.selfcare.core.controller.internal.callback;

import android.view.View;

import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.selfcare.data.model.PushMessage;
import com.alsabex.selfcare.ui.tooltip.TooltipDismissListener;

/**
 * <p>
 * A basic boost card list interface.
 *
 */
public interface BoostCardListener {

    public abstract void handleAction();

    public abstract void handleAction(PushMessage message);

    public abstract void handleAction(BoostAddonModel addon, boolean showDialog);

    /**
     * Tooltip variant that carries an item position. The next overload takes the same arguments
     * without the int, so a handler that needs the index must override this one.
     */
    public abstract void handleAction(int position, View v, String title, String message, TooltipDismissListener dismissListener);

    public abstract void handleAction(View v, String title, String message, TooltipDismissListener dismissListener);


    public abstract void handleSelect();

    public abstract void handleSelect(PushMessage message);

    public abstract void handleToggle();

    public abstract void handleToggle(boolean showDialog);

    /**
     * Declared without public abstract, but interface methods are implicitly public and abstract,
     * so it is the same kind of member as the others.
     */
    void handleReset(boolean showDialog);

    public abstract void handleAction(boolean showDialog);

    public abstract void handleSelect(boolean showDialog);

    public abstract void handleRefresh(boolean showDialog);

    public abstract void handleReset();
    /**
     * Simple adapter class implementation.
     *
     */
    public static class BoostCardListenerAdapter implements BoostCardListener {

        @Override
        public void handleAction() {}

        @Override
        public void handleAction(PushMessage message) {}

        @Override
        public void handleAction(BoostAddonModel addon, boolean showDialog) {}

        @Override
        public void handleAction(int position, View v, String title, String message, TooltipDismissListener dismissListener) {}

        @Override
        public void handleAction(View v, String title, String message, TooltipDismissListener dismissListener){}


        @Override
        public void handleSelect() {}

        @Override
        public void handleSelect(PushMessage message) {}

        @Override
        public void handleToggle() {}

        @Override
        public void handleToggle(boolean showDialog) {}

        @Override
        public void handleReset(boolean showDialog) {}

        @Override
        public void handleAction(boolean showDialog) {}

        @Override
        public void handleSelect(boolean showDialog) {}

        @Override
        public void handleRefresh(boolean showDialog) {}

        @Override
        public void handleReset() {

        }

    }
}
