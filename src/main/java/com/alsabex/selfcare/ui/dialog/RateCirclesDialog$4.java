package com.alsabex.selfcare.ui.dialog;

import com.alsabex.selfcare.util.GeneralUtils;

final class RateCirclesDialog$4 implements Runnable {
    final /* synthetic */ RateCirclesDialog this$0;

    RateCirclesDialog$4(RateCirclesDialog rateCirclesDialog) {
        this.this$0 = rateCirclesDialog;
    }

    @Override
    public final void run() {
        // Opens this app's own store page, using the application context so no activity is held.
        GeneralUtils.openPlayStore(this.this$0.getApplicationContext(), this.this$0.getPackageName());
    }
}
