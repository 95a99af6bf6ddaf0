package com.alsabex.selfcare.ui.dialog.action.request;

import com.alsabex.api.model.account.SubscribeAction;
import com.alsabex.selfcare.ui.dialog.action.actions.AccountActions;
import com.alsabex.selfcare.ui.dialog.action.actions.DialogAction;

/**
 * Subscribes to or unsubscribes from one add-on of the talk app (its own add-on list, not the
 * plan's); the result comes back to the dialog through the account listeners.
 */
public final class SubscribeActionRequest extends DialogAction {

    final SubscribeAction action;
    final String addonId;

    public SubscribeActionRequest(final SubscribeAction action, final String addonId) {
        this.action = action;
        this.addonId = addonId;
    }

    @Override
    public final boolean perform() {
        AccountActions.account().trackUnsubscribe(action, addonId);
        return true;
    }

    @Override
    public final boolean requiresValidation() {
        return AccountActions.planCheckEnabled();
    }
}
