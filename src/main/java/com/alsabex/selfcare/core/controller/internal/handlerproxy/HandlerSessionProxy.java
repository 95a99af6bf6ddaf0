package com.alsabex.selfcare.core.controller.internal.handlerproxy;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.SettingsView;

import java.util.Set;

/**
 * Posts every SettingsView callback onto the given handler thread; calls are delivered in the
 * order they were posted.
 */
public final class HandlerSessionProxy extends HandlerController implements SettingsView {

    SettingsView delegate;

    public HandlerSessionProxy(
            Handler handler, final SettingsView settingsView) {
        super(settingsView, handler);
        this.delegate = settingsView;
    }

    @Override
    public void onSessionOpened() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionOpened();
            }
        });
    }

    @Override
    public void onSessionClosed() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionClosed();
            }
        });
    }

    @Override
    public void onSessionDataReceived(final String userData, final String notificationData, final String androidV2Data) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionDataReceived(userData, notificationData, androidV2Data);
            }
        });
    }

    @Override
    public void onSessionTokenReceived(final String sessionToken) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionTokenReceived(sessionToken);
            }
        });
    }

    @Override
    public void onSessionRefreshed() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionRefreshed();
            }
        });
    }

    @Override
    public void onSessionExpired() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionExpired();
            }
        });
    }

    @Override
    public void onSessionCleared() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionCleared();
            }
        });
    }

    /**
     * This is not posted: the state is read right away on the caller's thread, because a posted
     * call could not return a value.
     */
    @Override
    public SettingsState getSessionState() {
        return delegate.getSessionState();
    }

    @Override
    public void onSessionFlagsChanged(final Set<String> flags) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.onSessionFlagsChanged(flags);
            }
        });
    }
}
