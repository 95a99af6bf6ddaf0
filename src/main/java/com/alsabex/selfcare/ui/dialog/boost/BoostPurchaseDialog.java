/*
 * Shows the low-data dialog, with the launcher's title and message or default strings when those
 * are empty. A launcher's show() stores it in the static instance and then starts the activity,
 * which reads that instance once when it is constructed. The button opens the app's launch screen
 * and finishes. The close button posts the launcher's onClose and finishes. The back key follows
 * the launcher's cancelable flag.
 */
package com.alsabex.selfcare.ui.dialog.boost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;

/**
 * Tells the user that data is running low (data warning notification) and offers the boosts:
 * its button opens the app's home screen, where the boost offers are. Texts come from the last
 * launcher shown, or default ones when it sets none.
 */
public class BoostPurchaseDialog extends BaseDialog {

    /**
     * Read when the activity object is made, so a later show() does not change this dialog. It is
     * null when started without a launcher, and every hook then falls back to its default.
     */
    private BoostDialogLauncher launcher = BoostDialogLauncher.instance;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.boost_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Uses the package's own launch intent. When it is null, only the dialog closes.
                final Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null) {
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onDialogClosed(final View view) {
        if (launcher != null && launcher.onClose != null) {
            // Posted on the root view, so onClose runs on the main thread after finish() has
            // already been called below.
            baseViews.rootView.post(launcher.onClose);
        }
        super.onDialogClosed(view);
    }

    @Override
    public String getDialogTitle() {
        // An empty title counts as unset, so "" also gets the default string.
        return launcher != null && !TextUtils.isEmpty(launcher.title) ? launcher.title
                : getString(R.string.boost_purchase_dialog_title);
    }

    @Override
    public String getDialogSubtitle() {
        return launcher != null ? launcher.subtitle : null;
    }

    @Override
    public String getDialogMessage() {
        return launcher != null && !TextUtils.isEmpty(launcher.message) ? launcher.message
                : getString(R.string.boost_purchase_dialog_message);
    }

    @Override
    public int getIconRes() {
        return launcher != null ? launcher.iconRes : 0;
    }

    @Override
    public boolean isCancelable() {
        // Without a launcher, the back key closes the dialog.
        return launcher == null || launcher.cancelable;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.boost_purchase_dialog_layout;
    }

    /**
     * Shows the boost dialog.
     */
    public static final class BoostDialogLauncher extends BaseDialogLauncher {

        static BoostDialogLauncher instance;
        public boolean cancelable = true;

        @Override
        public final void show(final Context context) {
            // Must be set before startActivity, because the dialog reads it at construction and
            // the intent carries nothing.
            instance = this;
            final Intent intent = new Intent(context, BoostPurchaseDialog.class);
            // A context that is not an activity needs this flag to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
