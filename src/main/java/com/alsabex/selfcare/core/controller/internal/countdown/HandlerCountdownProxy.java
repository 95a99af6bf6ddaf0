/*
 * Adapts a SessionView so its countdown and lockdown queries go through a HandlerController built
 * from the same view and a Handler. Each getter reads the wrapped view directly on the calling
 * thread, and only the two countdown reads hold this proxy's lock.
 */
package com.alsabex.selfcare.core.controller.internal.countdown;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.SessionView;

final public class HandlerCountdownProxy extends HandlerController implements SessionView {

    /**
     * This is the same object given to the superclass, and every query is answered by it.
     */
    private SessionView delegate;

    public HandlerCountdownProxy(Handler handler, SessionView updateDelayProvider) {
        super(updateDelayProvider, handler);
        this.delegate = updateDelayProvider;
    }

    @Override
    synchronized public boolean isUpdateDelayed() {
        return delegate.isUpdateDelayed();
    }

    @Override
    synchronized public long getRemainingDelay() {
        return delegate.getRemainingDelay();
    }

    @Override
    public boolean isLockdownEnabled() {
        return delegate.isLockdownEnabled();
    }

    @Override
    public String getLockdownTitle() {
        return delegate.getLockdownTitle();
    }

    @Override
    public String getLockdownDescription() {
        return delegate.getLockdownDescription();
    }
}
