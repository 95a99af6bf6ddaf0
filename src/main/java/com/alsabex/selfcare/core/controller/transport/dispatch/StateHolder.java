/*
 * Keeps one ListenerDispatcher for the process. The private constructor creates it when the nested
 * Instance class is first loaded.
 */
package com.alsabex.selfcare.core.controller.transport.dispatch;

import com.alsabex.selfcare.core.controller.transport.StateSource;

/**
 * Holds the only instance of ListenerDispatcher in app.
 */
public final class StateHolder implements StateSource {
    private ListenerDispatcher state;

    private StateHolder() {
        state = new ListenerDispatcher();
    }

    @Override
    public final ListenerDispatcher getState() {
        return state;
    }

    /**
     * This uses the holder-class idiom: the JVM creates INSTANCE lazily and thread-safely on the
     * first getInstance call.
     */
    public static final class Instance {
        private static final StateHolder INSTANCE = new StateHolder();

        public static StateHolder getInstance() {
            return INSTANCE;
        }
    }
}
