/*
 * Gives one access point to the Android context and the controller-layer parts: layer and service
 * accessors, transport and state sources, and the app-state tracker; what each getter returns
 * depends on the implementation.
 */
package com.alsabex.selfcare.core.controller;

import android.content.Context;

import com.alsabex.selfcare.core.controller.internal.LayerAccess;
import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.appstate.AppStateTracker;
import com.alsabex.selfcare.core.controller.transport.StateSource;
import com.alsabex.selfcare.core.controller.transport.TransportSource;

public interface ControllerComponent {
    Context getContext();

    LayerAccess getControllers();

    TransportSource getTransportComponent();

    ServiceAccess getInternalSender();

    StateSource getTransportSender();

    AppStateTracker getSessionComponent();
}
