/*
 * Wraps one subscription request as a dialog action: a subscribe or unsubscribe for a single
 * add-on, or a whole list of add-on changes. The constructor used decides which request perform
 * sends. perform always returns true, so the dialog waits for the response. The security check is
 * required only while the plan-change option is on.
 */
package com.alsabex.selfcare.ui.dialog.action.callback;

import com.alsabex.api.model.account.AddonSubscription;
import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.selfcare.ui.dialog.action.actions.AccountActions;
import com.alsabex.selfcare.ui.dialog.action.actions.DialogAction;

import java.util.List;

/**
 * Subscribes to or unsubscribes from one add-on, or sends a whole changed add-on list; the result
 * comes back to the dialog through the account listeners.
 */
public final class SubscribeActionCallback extends DialogAction {

    final SubscribeAction action;
    final String addonId;
    final List<AddonSubscription> subscriptions;

    public SubscribeActionCallback(final SubscribeAction action, final String addonId) {
        this.action = action;
        this.addonId = addonId;
        this.subscriptions = null;
    }

    public SubscribeActionCallback(final List<AddonSubscription> subscriptions) {
        // The list constructor leaves action and addonId null.
        this.action = null;
        this.addonId = null;
        this.subscriptions = subscriptions;
    }

    @Override
    public final boolean perform() {
        // Only the list constructor sets subscriptions, so a non-null list here means a cart
        // update.
        if (subscriptions != null) {
            AccountActions.account().trackCartItems(subscriptions);
        } else {
            AccountActions.account().trackSubscribe(action, addonId);
        }
        return true;
    }

    @Override
    public final boolean requiresValidation() {
        return AccountActions.planCheckEnabled();
    }
}
