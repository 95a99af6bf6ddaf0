/*
 * Wraps a SettingsView so that each registration, verification, account and settings command is
 * packed into a Runnable and handed to post from HandlerController. That base was built with the
 * given handler and view. Arguments are captured as final values and passed on unchanged when the
 * Runnable runs. getSettingsPrefs is the one call answered directly on the caller's thread, and it
 * returns the delegate's result at once.
 */
package com.alsabex.selfcare.core.controller.internal.handlerproxy;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;

import java.util.Set;

public final class HandlerSessionProxy extends HandlerController implements SettingsView {

    /**
     * Same view given to the superclass; every posted Runnable calls into it.
     */
    SettingsView delegate;

    public HandlerSessionProxy(
            Handler handler, final SettingsView settingsView) {
        super(settingsView, handler);
        this.delegate = settingsView;
    }

    @Override
    public void retryRegistration() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.retryRegistration();
            }
        });
    }

    @Override
    public void cancelRegistration() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.cancelRegistration();
            }
        });
    }

    @Override
    public void requestRegistration(final String userData, final String notificationData, final String androidV2Data) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.requestRegistration(userData, notificationData, androidV2Data);
            }
        });
    }

    @Override
    public void doVerification(final String sessionToken) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.doVerification(sessionToken);
            }
        });
    }

    @Override
    public void doRefreshAccount() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.doRefreshAccount();
            }
        });
    }

    @Override
    public void doDeactivation() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.doDeactivation();
            }
        });
    }

    @Override
    public void doSyncSettings() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.doSyncSettings();
            }
        });
    }

    @Override
    public SettingsState getSettingsPrefs() {
        // Not posted, because the caller needs a value back, so the delegate is read immediately.
        return delegate.getSettingsPrefs();
    }

    @Override
    public void doSyncSelectedSettings(final Set<String> flags) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.doSyncSelectedSettings(flags);
            }
        });
    }
}
