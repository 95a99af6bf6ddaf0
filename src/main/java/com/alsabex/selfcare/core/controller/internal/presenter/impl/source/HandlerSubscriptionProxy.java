/*
 * Sits between callers and a SubscriptionSource. The four void calls are queued as Runnables on
 * the handler's thread and run there in the order they were posted. getCount, hasItem and getItems
 * answer at once on the caller's thread. A read made right after a queued write can therefore
 * still see the state from before that write.
 */
package com.alsabex.selfcare.core.controller.internal.presenter.impl.source;

import android.os.Handler;

import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.SubscriptionListView;
import com.alsabex.selfcare.data.model.notification.NotificationEntity;

import java.util.List;

/**
 * Posts the SubscriptionListView calls that return nothing to the data handler; the reads return
 * a value, so they go straight to the source on the caller's thread.
 */
public final class HandlerSubscriptionProxy extends HandlerController implements SubscriptionListView {

    /**
     * The same object passed to the superclass, kept here as a SubscriptionListView so the
     * Runnables can call it directly.
     */
    private final SubscriptionListView delegate;

    public HandlerSubscriptionProxy(Handler handler, SubscriptionSource source) {
        super(source, handler);
        this.delegate = source;
    }

    @Override
    public final int getCount() {
        return delegate.getCount();
    }

    @Override
    public final void addItem(final String id, final String title, final String subtitle) {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.addItem(id, title, subtitle);
            }
        });
    }

    @Override
    public final void setItems(final List<ContactRecord> items) {
        // The Runnable captures the list reference itself, not a copy of it. Changes the caller
        // makes to the list before the post runs are what gets stored.
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.setItems(items);
            }
        });
    }

    @Override
    public final boolean hasItem(String id) {
        return delegate.hasItem(id);
    }

    @Override
    public final void clear() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.clear();
            }
        });
    }

    @Override
    public final List<NotificationEntity> getItems() {
        return delegate.getItems();
    }

    @Override
    public final void refresh() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.refresh();
            }
        });
    }
}
