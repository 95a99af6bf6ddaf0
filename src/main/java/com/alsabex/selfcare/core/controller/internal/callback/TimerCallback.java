/*
 * Receives a reset signal and a delay given as a long interval. TimerCallbackAdapter makes both
 * no-ops, so a subclass overrides only the one it uses.
 */
package com.alsabex.selfcare.core.controller.internal.callback;

/**
 * <p>
 * A generic callback interface.
 *
 */
public interface TimerCallback {

    public abstract void reset();

    public abstract void onDelay(long interval);

    /**
     * Simple adapter class implementation.
     *
     */
    public static class TimerCallbackAdapter implements TimerCallback {

        @Override
        public void reset() {
        }

        @Override
        public void onDelay(long interval) {
        }
        
    }
}
