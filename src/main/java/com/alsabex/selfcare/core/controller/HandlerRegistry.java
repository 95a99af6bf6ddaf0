/*
 * Keeps listener-to-Handler maps copy-on-write: register and unregister build a new HashMap from
 * the given map, change it and return it, leaving the input untouched. Callers must store the
 * returned map themselves. dispatch walks whatever map it is given without locking, so a caller
 * can iterate an old snapshot while another thread swaps in a new one.
 */
package com.alsabex.selfcare.core.controller;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class HandlerRegistry {

    /**
     * If t is already a key, its handler in the copy is replaced.
     */
    public final synchronized <T> HashMap<T, Handler> register(T t, Handler handler, Map<T, Handler> map) {
        HashMap<T, Handler> hashMap;
        hashMap = new HashMap<>(map);
        if (handler == null) {
            // Without a handler, callbacks post to the registering thread's looper;
            // on a thread without one, Looper.myLooper() is null and the handler stays null.
            Looper looper = Looper.myLooper();
            if (looper != null) {
                handler = new Handler(looper);
            }
        }
        hashMap.put(t, handler);
        return hashMap;
    }

    public final synchronized <T> HashMap<T, Handler> unregister(T t, Map<T, Handler> map) {
        HashMap<T, Handler> hashMap;
        hashMap = new HashMap<>(map);
        hashMap.remove(t);
        return hashMap;
    }

    public final <T> void dispatch(Map<T, Handler> map, final KeyedCallback<T> keyedCallback) {
        for (final Map.Entry<T, Handler> entry : map.entrySet()) {
            Handler handler = (Handler) entry.getValue();
            // A null Handler makes the callback run at once on the dispatching thread; otherwise
            // it is queued and runs later on that handler's looper.
            if (handler == null) {
                keyedCallback.accept(entry.getKey());
            } else {
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        keyedCallback.accept(entry.getKey());
                    }
                });
            }
        }
    }

    public interface KeyedCallback<T> {
        void accept(T t);
    }
}
