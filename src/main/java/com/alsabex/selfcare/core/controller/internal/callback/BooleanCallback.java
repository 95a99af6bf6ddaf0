package com.alsabex.selfcare.core.controller.internal.callback;

/**
 * <p>
 * A basic boolean callback interface.
 *
 */
public interface BooleanCallback {

    /**
     * Single-method interface, so a lambda can implement it.
     */
    public abstract void onResult(boolean value);
}
