/*
 * Asks the user for a date of birth and has it checked through the account controller. Pressing
 * Done locks closing, disables the form and sends day, month and year to trackThreeCounts. The
 * answer arrives in accountListener, which is registered in onCreate and removed in onDestroy. A
 * correct date shows a verified status, then the dialog finishes and the launcher's success action
 * runs after 500 ms. A wrong date or a failed request resets the form and shows a dialog. Title,
 * message and success action come from the launcher instance that show() stores in a static field.
 */
package com.alsabex.selfcare.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.core.controller.internal.InternalOperationResult;
import com.alsabex.selfcare.core.controller.internal.callback.ScreenView;
import com.alsabex.selfcare.ui.dialog.base.BaseDialog;
import com.alsabex.selfcare.ui.dialog.base.BaseDialogLauncher;
import com.alsabex.selfcare.util.DialogHelper;

public class UserDOBValidateDialog extends BaseDialog {

    DobFormHolder form;
    /**
     * Read once, when the activity object is created, from the launcher's static instance, so
     * show() must set it before starting. If it is null, the default strings are used and there is
     * no success action.
     */
    private UserDOBValidateDialogLauncher config = UserDOBValidateDialogLauncher.instance;
    private Handler uiHandler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = new DobFormHolder(findViewById(android.R.id.content));
        // Registered here rather than in onStart so it pairs with the removal in onDestroy.
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().addAccountListener(accountListener, uiHandler);
        form.doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final DobFormHolder formView = form;
                // Closing stays blocked while the check is pending. Success or resetForRetry
                // re-enables it.
                setClosable(false);
                formView.doneButton.setEnabled(false);
                formView.doneButton.animate().setDuration(100).alpha(0.3f);
                formView.progressBar.setVisibility(View.VISIBLE);
                // The status is made fully transparent so the success path can fade it back in.
                formView.statusLabel.setAlpha(0.0f);

                // DatePicker months are zero-based, so one is added: a picker month of 5 is sent
                // as 6.
                int month = formView.datePicker.getMonth() + 1;
                int year = formView.datePicker.getYear();
                int day = formView.datePicker.getDayOfMonth();
                AmApplication.getInstance().getControllerService().getControllers().getAccountController().trackThreeCounts(day, month, year);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The account listener stays registered from onCreate until onDestroy, so a response that
        // arrives while stopped still updates the form.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AmApplication.getInstance().getControllerService().getInternalSender().getSessionService().removeAccountListener(accountListener);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.user_dob_validate_dialog_layout;
    }

    @Override
    public final String getDialogTitle() {
        // A non-empty title from the launcher wins. Otherwise the default resource string is used.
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
            return getString(R.string.validate_user_dialog_message);
        }
    }

    @Override
    public final boolean isDismissible() {
        return true;
    }

    final class DobFormHolder {
        final View rootView;

        final TextView doneButton;
        final DatePicker datePicker;
        final TextView statusLabel;
        final ProgressBar progressBar;

        public DobFormHolder(View rootView) {
            this.rootView = rootView;
            this.doneButton = (TextView) rootView.findViewById(R.id.done_button);
            this.datePicker = (DatePicker) rootView.findViewById(R.id.date_picker);
            this.statusLabel = (TextView) rootView.findViewById(R.id.dialog_action_status);
            this.progressBar = (ProgressBar) rootView.findViewById(R.id.dialog_progress);

            // Set the default date on the DatePicker
            this.datePicker.updateDate(1987, 5, 15);
        }

        /**
         * Undoes what the Done click changed: closability, button alpha and enabled state, and
         * spinner. It also hides the status label.
         */
        public final void resetForRetry() {
            final DobFormHolder formView = this;
            UserDOBValidateDialog.this.setClosable(true);
            formView.doneButton.animate().setDuration(100).alpha(1.0f);
            formView.statusLabel.setVisibility(View.GONE);
            formView.progressBar.setVisibility(View.GONE);
            formView.doneButton.setVisibility(View.VISIBLE);
            formView.doneButton.setEnabled(true);
        }
    }

    private ScreenView accountListener = new ScreenView.ScreenViewAdapter() {
        @Override
        public void showData(InternalOperationResult result, boolean isDobCorrect) {
            if (result.success) {
                if (isDobCorrect) {

                    final DobFormHolder formView = form;
                    setClosable(true);
                    formView.doneButton.setVisibility(View.GONE);
                    formView.statusLabel.setVisibility(View.VISIBLE);
                    formView.progressBar.setVisibility(View.GONE);
                    formView.statusLabel.animate().setDuration(500).alpha(1.0f);
                    formView.statusLabel.setText(R.string.registration_pin_code_verified);

                    // Both runnables are posted on the same handler with the same 500 ms delay.
                    // finish is queued first, so it runs before the success action.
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
                    // A wrong date is not an error. The form is reset so the user can pick again,
                    // and an explanatory dialog is shown.
                    form.resetForRetry();
                    Dialog dialog = DialogHelper.createSimpleDialog(UserDOBValidateDialog.this,
                            getString(R.string.dob_invalid_dialog_title),
                            getString(R.string.dob_invalid_dialog_message));
                    dialog.show();
                }
            } else {
                form.resetForRetry();
                // The error dialog is chosen from the result's status code.
                final Dialog errorDialog = DialogHelper.createErrorDialogForCode(UserDOBValidateDialog.this, result.status);
                errorDialog.show();
            }
        }
    };

    /**
     * show() stores itself in the static instance before starting the activity, because the dialog
     * reads that field when it is created. FLAG_ACTIVITY_NEW_TASK lets a non-activity context
     * start it.
     */
    public static final class UserDOBValidateDialogLauncher extends BaseDialogLauncher {
        public static UserDOBValidateDialogLauncher instance;

        @Override
        public final void show(Context context) {
            UserDOBValidateDialogLauncher.instance = this;
            Intent intent = new Intent(context, UserDOBValidateDialog.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
