package com.alsabex.selfcare.core.controller.internal.presenter.impl.source;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.RefreshView;

/**
 * Posts refresh to the background handler, so the reload never runs on the caller's thread.
 */
public final class HandlerRefreshProxy extends HandlerController implements RefreshView {

    private final RefreshView delegate;

    public HandlerRefreshProxy(Handler handler, RefreshSource source) {
        super(source, handler);
        this.delegate = source;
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
