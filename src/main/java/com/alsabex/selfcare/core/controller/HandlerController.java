/*
 * Base for controllers that hand work to the Handler they are given; that handler's looper decides
 * which thread runs each posted runnable.
 */
package com.alsabex.selfcare.core.controller;

import android.os.Handler;

public abstract class HandlerController {
    private Handler handler;
    private Object owner;

    public HandlerController(Object owner, Handler handler) {
        this.owner = owner;
        this.handler = handler;
    }

    protected final void post(Runnable runnable) {
        this.handler.post(runnable);
    }
}
