/*
 * Builds the app's single TransportActions on first use. It is a HandlerTransport that pairs an
 * event-bus thread handler with a CommonTransportHttp built from the application's controller
 * component.
 */
package com.alsabex.selfcare.core.controller.transport.impl;

import com.oblaria.EventBus;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.ControllerComponent;
import com.alsabex.selfcare.core.controller.transport.TransportSource;
import com.alsabex.selfcare.core.controller.transport.http.TransportActions;
import com.alsabex.selfcare.core.controller.transport.handler.CommonTransportHttp;
import com.alsabex.selfcare.core.controller.transport.handler.HandlerTransport;

/**
 * Singleton that holds the app's transport actions.
 */
public final class AppTransport implements TransportSource {
    private TransportActions listener;

    private AppTransport() {
        // Runs once, on the first getInstance call, because INSTANCE is created when the nested
        // Instance class loads.
        final ControllerComponent controller = AmApplication.getControllerService();
        listener = new HandlerTransport(EventBus.threadHandler(1), new CommonTransportHttp(controller));
    }

    @Override
    public final TransportActions getListener() {
        return listener;
    }

    public static final class Instance {
        private static final AppTransport INSTANCE = new AppTransport();

        public static AppTransport getInstance() {
            return INSTANCE;
        }
    }
}
