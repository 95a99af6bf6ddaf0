package com.alsabex.selfcare.ui.dialog;

import android.view.View;

final class RateCirclesDialog$3 implements View.OnClickListener {
    final /* synthetic */ RateCirclesDialog this$0;

    RateCirclesDialog$3(RateCirclesDialog rateCirclesDialog) {
        this.this$0 = rateCirclesDialog;
    }

    @Override
    public final void onClick(View view) {
        // Runs the outer dialog's action for this button, then closes the dialog.
        RateCirclesDialog.access$5200(this.this$0);
        this.this$0.finish();
    }
}
