/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
 */
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterProvider;

/**
 * The providers of the configured help desk.
 */
public final class ProviderStore {

    private final HelpCenterProvider helpCenterProvider;

    ProviderStore(String helpCenterUrl) {
        helpCenterProvider = new HelpCenterProvider(helpCenterUrl);
    }

    public HelpCenterProvider helpCenterProvider() {
        return helpCenterProvider;
    }
}
