/*
 * Hands out three listener registries and the listener hub. As in LayerAccess, the return type
 * shows what each accessor yields: for example, getCacheService returns a SettingsRegistry.
 */
package com.alsabex.selfcare.core.controller.internal;

import com.alsabex.selfcare.core.controller.internal.listeners.ActionRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.AddonRegistry;
import com.alsabex.selfcare.core.controller.internal.listeners.ListenerHub;
import com.alsabex.selfcare.core.controller.internal.listeners.SettingsRegistry;

public interface ServiceAccess {

    SettingsRegistry getCacheService();

    ListenerHub getSessionService();

    ActionRegistry getStorageService();

    AddonRegistry getAuthService();

}
