/*
 * Read-only update-delay and lockdown state, backed in PresenterHolder by HandlerCountdownProxy.
 */
package com.alsabex.selfcare.core.controller.internal.presenter;

public interface SessionView {
    boolean isUpdateDelayed();

    long getRemainingDelay();

    boolean isLockdownEnabled();

    String getLockdownTitle();

    String getLockdownDescription();
}
