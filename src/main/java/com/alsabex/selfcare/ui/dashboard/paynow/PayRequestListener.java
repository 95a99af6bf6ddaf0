package com.alsabex.selfcare.ui.dashboard.paynow;

import com.alsabex.api.model.account.BillSummary;

/**
 * Callback fired when the user asks to pay; it receives the account the card was built from.
 */
public interface PayRequestListener {
    void onPayRequested(BillSummary referencedAccount);
}
