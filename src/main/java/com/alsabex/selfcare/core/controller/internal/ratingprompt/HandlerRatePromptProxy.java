/*
 * Wraps a ProgressView so that each of its four counter calls is packed into a Runnable and handed
 * to post from HandlerController, which is built here from the view and the handler. The
 * constructor takes the view before the handler, the reverse order of the other handler proxies.
 */
package com.alsabex.selfcare.core.controller.internal.ratingprompt;

import android.os.Handler;

import com.alsabex.selfcare.core.controller.HandlerController;
import com.alsabex.selfcare.core.controller.internal.presenter.ProgressView;

final public class HandlerRatePromptProxy extends HandlerController implements ProgressView {

    /**
     * Target of every posted Runnable; the same view is also given to the superclass.
     */
    ProgressView delegate;

    public HandlerRatePromptProxy(final ProgressView progressView, Handler handler) {
        super(progressView, handler);
        this.delegate = progressView;
    }

    @Override
    public void recordSessionStart() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.recordSessionStart();
            }
        });
    }

    @Override
    public void recordCallCompleted() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.recordCallCompleted();
            }
        });
    }

    @Override
    public void recordPageVisit() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.recordPageVisit();
            }
        });
    }

    @Override
    public void resetRateCounters() {
        post(new Runnable() {
            @Override
            public final void run() {
                delegate.resetRateCounters();
            }
        });
    }
}
