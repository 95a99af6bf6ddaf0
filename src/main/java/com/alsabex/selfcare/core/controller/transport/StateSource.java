/*
 * Gives access to the shared ListenerDispatcher; StateHolder implements it as a singleton.
 */
package com.alsabex.selfcare.core.controller.transport;

import com.alsabex.selfcare.core.controller.transport.dispatch.ListenerDispatcher;

public interface StateSource {
    ListenerDispatcher getState();
}
