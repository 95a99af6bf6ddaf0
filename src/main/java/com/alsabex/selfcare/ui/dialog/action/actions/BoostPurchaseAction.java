package com.alsabex.selfcare.ui.dialog.action.actions;

import com.alsabex.api.model.account.PaymentType;

/**
 * Buys a data boost (or takes the free boost) with the card on file; the result comes back to the
 * dialog through the account listeners.
 */
public final class BoostPurchaseAction extends DialogAction {

    final String addonId;
    final String freeBoostId;
    final PaymentType paymentType;
    final boolean free;
    final String quantity;

    public BoostPurchaseAction(final String addonId, final String freeBoostId, final PaymentType paymentType,
                               final boolean free, final String quantity) {
        this.addonId = addonId;
        this.freeBoostId = freeBoostId;
        this.paymentType = paymentType;
        this.free = free;
        this.quantity = quantity;
    }

    @Override
    public final boolean perform() {
        AccountActions.account().trackPayment(addonId, free ? freeBoostId : null, paymentType, free);
        return true;
    }

    @Override
    public final boolean requiresValidation() {
        return AccountActions.purchaseCheckEnabled();
    }
}
