package com.alsabex.selfcare.core.controller.internal.callback;

/**
 * <p>
 * A basic action callback interface.
 *
 */
public interface ActionCallback {

    /**
     * Single-method interface, usable as a lambda target.
     */
    public abstract void execute();
}
