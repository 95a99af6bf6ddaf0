/*
 * Immutable value pairing an AddonType with a SubscribeAction and a reference string; the
 * constructor stores each argument as given, with no checks.
 */
package com.alsabex.api.model.account;

public final class AddonSubscription {

    public final AddonType addonType;
    public final SubscribeAction subscribeAction;
    public final String reference;

    public AddonSubscription(AddonType addonType, SubscribeAction subscribeAction, String reference) {
        this.addonType = addonType;
        this.subscribeAction = subscribeAction;
        this.reference = reference;
    }
}
