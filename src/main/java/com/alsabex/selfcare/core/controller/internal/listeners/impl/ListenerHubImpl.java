/*
 * Holds one instance of each of the four registry implementations, created together with the hub,
 * and hands them out through the ServiceAccess getters. The private constructor and the holder
 * class make sInstance the only hub. The getter names differ from the registries they return; for
 * example, getSessionService yields the ListenerHub.
 */
package com.alsabex.selfcare.core.controller.internal.listeners.impl;

import com.alsabex.selfcare.core.controller.internal.ServiceAccess;
import com.alsabex.selfcare.core.controller.internal.listeners.ActionRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.AddonRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
import com.alsabex.selfcare.core.controller.internal.listeners.SettingsRegistry;

public final class ListenerHubImpl implements ServiceAccess {

    private SettingsRegistry dataRegistry = new SettingsRegistryImpl();
    private ListenerHub listenerHub = new ListenerDispatcher();
    private ActionRegistry actionRegistry = new ActionRegistryImpl();
    private AddonRegistry addonRegistry = new AddonRegistryImpl();

    private ListenerHubImpl() {
    }

    @Override
    public final ListenerHub getSessionService() {
        return listenerHub;
    }

    @Override
    public ActionRegistry getStorageService() {
        return actionRegistry;
    }

    @Override
    public AddonRegistry getAuthService() {
        return addonRegistry;
    }

    @Override
    public SettingsRegistry getCacheService() {
        return dataRegistry;
    }

    /**
     * sInstance is built when SingletonHolder is first initialized, which the JVM does only once,
     * so every getInstance call returns the same object.
     */
    public static final class SingletonHolder {
        private static final ListenerHubImpl sInstance = new ListenerHubImpl();

        public static ListenerHubImpl getInstance() {
            return sInstance;
        }
    }
}
