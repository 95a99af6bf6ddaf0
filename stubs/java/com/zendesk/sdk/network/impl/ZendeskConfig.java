/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CustomField;

import java.util.ArrayList;
import java.util.List;

/**
 * The help-desk set-up: help-centre address, user identity and the custom fields sent with
 * requests.
 */
public enum ZendeskConfig {
    INSTANCE;

    private ProviderStore providerStore;
    private Identity identity;
    private List<CustomField> customFields = new ArrayList<>();

    public synchronized void init(Context context, String zendeskUrl, String applicationId,
            String oauthClientId) {
        providerStore = new ProviderStore(zendeskUrl);
    }

    public synchronized void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public synchronized Identity getIdentity() {
        return identity;
    }

    public synchronized void setCustomFields(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    /**
     * The providers; {@link #init} must have run first.
     */
    public synchronized ProviderStore provider() {
        if (providerStore == null) {
            throw new IllegalStateException("ZendeskConfig is not initialised");
        }
        return providerStore;
    }
}
