/*
 * Asks the user for their passcode and sends it to the account controller through showLabel. The
 * answer arrives in accountListener.refreshView; that listener is registered at the end of
 * onCreate and removed in onDestroy. The first and last identity letters are shown beside the
 * input, with "*" when a letter is missing. On success a green verified message appears, then the
 * dialog finishes and the launcher's success action runs after 500 ms. A rejected passcode clears
 * the input and shows a red message. A failed request does the same and also shows an error dialog
 * while the activity is alive. Title, message and success action come from the static launcher
 * instance.
 */
package com.alsabex.selfcare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.data.prefs.SecurityDetails;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.ui.widget.PasscodeInputView;
import com.alsabex.selfcare.util.ActivityUtils;
import com.alsabex.selfcare.util.DialogHelper;

public class UserPasscodeValidateDialog extends BaseDialog {

    PasscodeFormHolder form;
    /**
     * Read from the launcher's static instance when the activity object is created. A null value
     * falls back to the default strings and no success action.
     */
    private UserPasscodeValidateDialogLauncher config = UserPasscodeValidateDialogLauncher.instance;

    private Handler uiHandler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new PasscodeFormHolder(findViewById(android.R.id.content));
        form.passcodeInput.setPasscodeInputListener(new PasscodeInputView.PasscodeInputListener() {

            @Override
            public void onPasscodeComplete(String passcode) {
                PasscodeFormHolder formView = form;
                // Input is disabled while the check is pending so no second passcode can be sent.
                // Both outcomes re-enable it.
                formView.passcodeInput.setEnabled(false);
                formView.statusLabel.animate().setDuration(700).alpha(0);
                formView.progressBar.setVisibility(View.VISIBLE);

                AmApplication.getInstance().getControllerService().getControllers().getAccountController().showLabel(passcode);
            }

            @Override
            public void onFirstDigit() {
                // Typing the first digit of a new attempt fades out the previous red message.
                form.statusLabel.animate().setDuration(600).alpha(0);
            }
        });

        final SecurityDetails securityDetails = new SecurityDetails(getApplicationContext());
        String firstLetter = securityDetails.getIdentityFirstLetter();
        String lastLetter = securityDetails.getIdentityLastLetter();

        // An empty or null letter is shown as "*".
        form.nricFirstLabel.setText(TextUtils.isEmpty(firstLetter) ? "*" : firstLetter);
        form.nricLastLabel.setText(TextUtils.isEmpty(lastLetter) ? "*" : lastLetter);

        // Registered after the form is built, because every callback path uses form.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(accountListener, uiHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(accountListener);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_passcode_validate_dialog_layout;
    }

    @Override
    public final String getDialogTitle() {
        if (config != null && !TextUtils.isEmpty(config.title)) {
            return config.title;
        } else {
            return getString(R.string.validate_user_dialog_title);
        }
    }

    @Override
    public final String getDialogMessage() {
        if (config != null && !TextUtils.isEmpty(config.message)) {
            return config.message;
        } else {
            return getString(R.string.security_option_passcode_subtitle);
        }
    }

    @Override
    public final boolean isDismissible() {
        // Returns false, unlike the date-of-birth dialog.
        return false;
    }

    final class PasscodeFormHolder {

        final View rootView;

        final PasscodeInputView passcodeInput;
        final TextView statusLabel;
        final ProgressBar progressBar;

        final TextView nricFirstLabel;
        final TextView nricLastLabel;

        public PasscodeFormHolder(View rootView) {
            this.rootView = rootView;
            this.passcodeInput = (PasscodeInputView) rootView.findViewById(R.id.passcode_input_view);
            this.statusLabel = (TextView) rootView.findViewById(R.id.dialog_action_status);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.dialog_progress);

            // These labels belong to the PasscodeInputView and are taken from the pair it returns.
            this.nricFirstLabel = passcodeInput.getNricFirstAndLast().first;
            this.nricLastLabel = passcodeInput.getNricFirstAndLast().second;
        }

        /**
         * Shared by the rejected and failed paths. A failed request therefore also shows the
         * invalid-passcode text, in red, next to its error dialog.
         */
        public final void resetForRetry() {
            PasscodeFormHolder formHolder = this;
            formHolder.passcodeInput.setEnabled(true);
            formHolder.passcodeInput.clearInput();

            formHolder.statusLabel.setText(R.string.passcode_invalid_dialog_message);
            formHolder.statusLabel.setTextColor(getResources().getColor(R.color.red));
            formHolder.statusLabel.animate().setDuration(700).alpha(1);
            formHolder.progressBar.setVisibility(View.GONE);
        }
    }

    private ScreenView accountListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void refreshView(InternalOperationResult result, boolean isPinTimestampUpdated) {
            if (result.success) {
                // A true flag means the passcode was accepted.
                if (isPinTimestampUpdated) {

                    final PasscodeFormHolder formView = form;
                    formView.passcodeInput.setEnabled(true);
                    formView.statusLabel.setText(R.string.registration_pin_code_verified);
                    formView.statusLabel.setTextColor(getResources().getColor(R.color.green));
                    formView.statusLabel.animate().setDuration(700).alpha(1);
                    formView.progressBar.setVisibility(View.GONE);
                    // Both runnables share the handler and the 500 ms delay, so finish is queued
                    // before the success action.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                    if (config != null && config.successAction != null) {
                        uiHandler.postDelayed(config.successAction, 500);
                    }
                } else {
                    form.resetForRetry();
                }
            } else {
                form.resetForRetry();
                // No dialog is shown once the activity is finishing or gone. When the result
                // carries an exception, its errorCode picks the dialog.
                if (!ActivityUtils.isActivityFinishedOrNull(UserPasscodeValidateDialog.this)) {
                    // A failure without an exception shows the error for its status.
                    final Dialog errorDialog = DialogHelper.createErrorDialogForCode(UserPasscodeValidateDialog.this, result.exception != null ? result.exception.errorCode : result.status);
                    errorDialog.show();
                }
            }
        }
    };

    /**
     * show() stores itself in the static instance before starting the activity, which reads that
     * field when it is created. FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it.
     */
    public static final class UserPasscodeValidateDialogLauncher extends BaseDialogLauncher {

        public static UserPasscodeValidateDialogLauncher instance;

        @Override
        public final void show(Context context) {
            UserPasscodeValidateDialogLauncher.instance = this;
            Intent intent = new Intent(context, UserPasscodeValidateDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
