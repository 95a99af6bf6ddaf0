/*
 * Delivers PushMessage records to a listener either one at a time through onItem or as a whole
 * list through onItems, with reset as a separate signal. ItemCallbackAdapter gives all three empty
 * bodies, so a listener overrides only the ones it needs.
 */
package com.alsabex.selfcare.core.controller.internal.callback;

import com.alsabex.selfcare.data.model.PushMessage;

import java.util.List;

/**
 * <p>
 * A basic item interface.
 *
 */
public interface ItemCallback {

    public abstract void onItem(PushMessage record);


    public abstract void onItems(List<PushMessage> results);

    public abstract void reset();

    /**
     * Simple adapter class implementation.
     *
     */
    public static class ItemCallbackAdapter implements ItemCallback {

        @Override
        public void onItem(PushMessage record) {}

        @Override
        public void onItems(List<PushMessage> results) {}

        @Override
        public void reset() {}

    }
}
