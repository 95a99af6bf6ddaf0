/*
 * Relays BasketView calls to a wrapped presenter. Calls that show, add, clear or present
 * notifications are wrapped in Runnables and handed to the inherited post method.
 * getNotifications, setMuted and setPaused reach the presenter at once on the caller's thread. The
 * superclass is given the same presenter and the Handler.
 */
package com.alsabex.selfcare.core.controller.internal.notification;

import android.os.Bundle;
import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.BasketView;
import com.alsabex.selfcare.data.model.PushMessage;

import java.util.List;

public final class MainThreadNotificationPresenter extends HandlerController implements BasketView {

    /**
     * Posted Runnables read this when they run; the three unposted methods read it directly.
     */
    BasketView presenter;

    public MainThreadNotificationPresenter(Handler handler, BasketView presenter) {
        super(presenter, handler);
        this.presenter = presenter;
    }

    @Override
    public final void showNotification(final String title, final String message, final boolean lowPriority, final Bundle bundle, final int requestId) {
        post(new Runnable() {
            @Override
            public final void run() {
                presenter.showNotification(title, message, lowPriority, bundle, requestId);
            }
        });
    }

    @Override
    public final void cancelAll() {
        post(new Runnable() {
            @Override
            public final void run() {
                presenter.cancelAll();
            }
        });
    }

    @Override
    public final void clearNotifications() {
        post(new Runnable() {
            @Override
            public final void run() {
                presenter.clearNotifications();
            }
        });
    }

    @Override
    public final void addNotification(final PushMessage message, final boolean show) {
        post(new Runnable() {
            @Override
            public final void run() {
                presenter.addNotification(message, show);
            }
        });
    }

    /**
     * Returns whatever the presenter returns, on the caller's thread, without waiting for any
     * posted additions or clears that are still pending.
     */
    @Override
    public final List<PushMessage> getNotifications() {
        return presenter.getNotifications();
    }

    @Override
    public final void clearAll() {
        post(new Runnable() {
            @Override
            public final void run() {
                presenter.clearAll();
            }
        });
    }

    /**
     * The flag is applied immediately, so a presentNotification that was posted but has not yet
     * run sees the new value when it runs.
     */
    @Override
    public final void setMuted(final boolean muted) {
        presenter.setMuted(muted);
    }

    /**
     * Like setMuted, this is not posted, and the same timing applies.
     */
    @Override
    public final void setPaused(final boolean paused) {
        presenter.setPaused(paused);
    }

    @Override
    public final void presentNotification(final PushMessage message, final Runnable onClose) {
        post(new Runnable() {
            @Override
            public final void run() {
                presenter.presentNotification(message, onClose);
            }
        });
    }

}
