package com.alsabex.selfcare.ui.dialog.action.actions;

/**
 * Buys a talk-app top-up; the result comes back to the dialog through the account listeners.
 */
public final class TopupPurchaseAction extends DialogAction {

    final String addonId;

    public TopupPurchaseAction(final String addonId) {
        this.addonId = addonId;
    }

    @Override
    public final boolean perform() {
        AccountActions.account().purchaseTopup(addonId);
        return true;
    }

    @Override
    public final boolean requiresValidation() {
        return AccountActions.purchaseCheckEnabled();
    }
}
