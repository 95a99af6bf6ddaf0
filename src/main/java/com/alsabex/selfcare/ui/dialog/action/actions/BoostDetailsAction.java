package com.alsabex.selfcare.ui.dialog.action.actions;

/**
 * Pays for a boost with bank points or rewards: asks the server for the payment page, which the
 * dialog opens in a browser when the URL comes back.
 */
public final class BoostDetailsAction extends DialogAction {

    final String addonId;
    final String quantity;

    public BoostDetailsAction(final String addonId, final String quantity) {
        this.addonId = addonId;
        this.quantity = quantity;
    }

    @Override
    public final boolean perform() {
        AccountActions.account().openScreen(addonId);
        return true;
    }

    @Override
    public final boolean requiresValidation() {
        return AccountActions.purchaseCheckEnabled();
    }
}
