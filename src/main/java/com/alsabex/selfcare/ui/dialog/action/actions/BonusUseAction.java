package com.alsabex.selfcare.ui.dialog.action.actions;

/**
 * Uses an available bonus (birthday or surprise bonus); the result comes back to the dialog
 * through the account listeners.
 */
public final class BonusUseAction extends DialogAction {

    final String bonusId;

    public BonusUseAction(final String bonusId) {
        this.bonusId = bonusId;
    }

    @Override
    public final boolean perform() {
        AccountActions.account().showLink(bonusId);
        return true;
    }
}
