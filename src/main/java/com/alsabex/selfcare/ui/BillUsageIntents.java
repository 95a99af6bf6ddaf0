/*
 * Builds the explicit intent that opens the bill and usage history screen.
 */
package com.alsabex.selfcare.ui;

import android.content.Context;
import android.content.Intent;

import com.alsabex.selfcare.ui.activity.BillUsageHistoryActivity;

public final class BillUsageIntents {
    public static Intent createIntent(Context context) {
        return new Intent(context, BillUsageHistoryActivity.class);
    }
}
