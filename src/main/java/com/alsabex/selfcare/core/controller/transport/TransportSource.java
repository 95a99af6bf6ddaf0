/*
 * Gives access to the TransportActions object; AppTransport implements it as a singleton.
 */
package com.alsabex.selfcare.core.controller.transport;

import com.alsabex.selfcare.core.controller.transport.http.TransportActions;

public interface TransportSource {
    TransportActions getListener();
}
