package com.alsabex.selfcare.ui.dialog.action.actions;

import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.presenter.AccountView;
import com.alsabex.selfcare.data.prefs.SecurityDetails;

/**
 * The account controller the dialog actions send their requests to.
 */
public final class AccountActions {

    private AccountActions() {
    }

    public static AccountView account() {
        return AmApplication.getControllerService().getControllers().getAccountController();
    }

    /**
     * The security option for purchases (boosts and top-ups).
     */
    static boolean purchaseCheckEnabled() {
        return new SecurityDetails(AmApplication.getAppContext()).boostPurchaseToggle.isChecked();
    }

    /**
     * The security option for plan changes (add-on subscriptions).
     */
    public static boolean planCheckEnabled() {
        return new SecurityDetails(AmApplication.getAppContext()).planUpdateToggle.isChecked();
    }
}
