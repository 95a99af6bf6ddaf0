package com.alsabex.selfcare.ui.dialog.action.actions;

import android.app.Activity;

import com.alsabex.selfcare.ui.activity.CreditCardUpdateActivity;

/**
 * Opens the credit card update for a boost bought without a card on file. The dialog hands in
 * itself as {@link #activity} and its {@link #callback}, so it can refresh the card summary after
 * a successful update.
 */
public final class BoostOptionAction extends DialogAction {

    final String addonId;
    final double amount;
    public Activity activity;
    public CreditCardUpdateActivity.CardUpdateCallback callback;

    public BoostOptionAction(final String addonId, final double amount) {
        this.addonId = addonId;
        this.amount = amount;
    }

    @Override
    public final boolean perform() {
        final CreditCardUpdateActivity.CardUpdateLauncher launcher = new CreditCardUpdateActivity.CardUpdateLauncher();
        launcher.setListener(callback);
        launcher.setCardId(addonId);
        launcher.setAmount(amount);
        launcher.show(activity);
        return false;
    }
}
