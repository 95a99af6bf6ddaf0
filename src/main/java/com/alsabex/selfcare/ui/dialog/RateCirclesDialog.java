package com.alsabex.selfcare.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.util.GeneralUtils;

/**
 * Asks the user to rate the app: one button opens the app's store page, the other puts the
 * question off and runs the builder's callback. Its settings come from the last builder shown.
 */
public class RateCirclesDialog extends BaseDialog {

    private RateCirclesDialogBuilder builder = RateCirclesDialogBuilder.instance;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View root = findViewById(android.R.id.content);
        root.findViewById(R.id.rate_dialog_rate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Runs the rate action for this button, then closes the dialog.
                rate();
                finish();
            }
        });
        root.findViewById(R.id.rate_dialog_later_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Runs the later action for this button, then closes the dialog.
                later();
                finish();
            }
        });
    }

    private void rate() {
        baseViews.rootView.post(new Runnable() {
            @Override
            public final void run() {
                // Opens this app's own store page, using the application context so no activity is held.
                GeneralUtils.openPlayStore(getApplicationContext(), getPackageName());
            }
        });
    }

    private void later() {
        if (builder != null && builder.callback != null) {
            baseViews.rootView.post(builder.callback);
        }
    }

    @Override
    public String getDialogTitle() {
        return getString(R.string.rate_dialog_title);
    }

    @Override
    public String getDialogMessage() {
        return getString(R.string.rate_dialog_message);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.rate_circles_dialog_layout;
    }

    /**
     * Shows the rate dialog; the callback runs when the user puts the rating off.
     */
    public static final class RateCirclesDialogBuilder extends BaseDialogLauncher {

        static RateCirclesDialogBuilder instance;
        Runnable callback;

        public final RateCirclesDialogBuilder setCallback(final Runnable callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public final void show(final Context context) {
            instance = this;
            final Intent intent = new Intent(context, RateCirclesDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
