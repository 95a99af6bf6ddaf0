/*
 * Builds the app's progress and alert dialogs from string resources, error codes and
 * server-supplied error details. Most alert factories resolve resource ids in createDialog and
 * pass strings to buildDialog, which chooses the buttons. A given callback adds its button, no
 * callbacks give a lone OK, and a non-empty list of error actions overrides them with deep-link
 * buttons. Error codes map to texts through the static errorInfoByCode table, with
 * unknownErrorInfo for codes it lacks. Every factory returns an unshown dialog or builder, so the
 * caller must show it.
 */
package com.alsabex.selfcare.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alsabex.api.http.api.lib.result.HttpResult.ErrorBody.ErrorAction;
import com.alsabex.discover.R;
import com.alsabex.selfcare.core.controller.internal.InternalLayerException;
import com.alsabex.selfcare.social.ShareDialogAdapter;
import com.alsabex.selfcare.social.ShareTarget;

import java.util.List;

public final class DialogHelper {

    /**
     * Receives the ShareTarget the user taps in createSocialPickerDialog.
     */
    public static interface SelectionListener {
        void onSelected(final Object item);
    }

    /**
     * Pair of string resource ids for an error dialog. A titleRes of 0 gives no title, because
     * createDialog resolves only ids above 0.
     */
    public static final class ErrorInfo {
        public final int titleRes;
        public final int messageRes;

        private ErrorInfo(final int titleRes, final int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }
    }

    /**
     * Maps error codes to dialog texts. The static block fills codes -4, -3 and 1 to 5, and a get
     * for any other code returns null.
     */
    public static final SparseArray<ErrorInfo> errorInfoByCode = new SparseArray<>();
    /**
     * Fallback used by every code lookup in this class when a code has no entry.
     */
    public static final ErrorInfo unknownErrorInfo =
            new ErrorInfo(R.string.dialog_error_message_unknown_title, R.string.dialog_error_message_unknown);

    static {
        // SparseArray.append falls back to a sorted insert when a key is not above the last one,
        // so appending 2 before 1 still gives correct lookups.
        errorInfoByCode.append(-4,
                new ErrorInfo(R.string.dialog_error_title_network, R.string.dialog_error_message_network));
        // A titleRes of 0 means this dialog shows only its message.
        errorInfoByCode.append(-3,
                new ErrorInfo(0, R.string.dialog_error_message_no_connection));
        errorInfoByCode.append(2,
                new ErrorInfo(0, R.string.dialog_error_message_sim_id_not_found));
        errorInfoByCode.append(1,
                new ErrorInfo(0, R.string.dialog_error_message_version_key_invalid));
        errorInfoByCode.append(3,
                new ErrorInfo(0, R.string.dialog_error_message_credentials_incorrect));
        errorInfoByCode.append(4,
                new ErrorInfo(0, R.string.dialog_error_message_session_key_incorrect));
        errorInfoByCode.append(5,
                new ErrorInfo(R.string.dialog_error_message_user_invalid_header, R.string.dialog_error_message_user_invalid));
    }

    /**
     * Each progress factory returns a spinner that cannot be cancelled, with a fixed message. The
     * caller must show it and also dismiss it.
     */
    public static ProgressDialog reRegistrationProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_re_registration);
    }

    public static ProgressDialog registrationProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_registration);
    }

    public static ProgressDialog verificationProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_verification);
    }

    public static ProgressDialog sendingProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_sending);
    }

    public static ProgressDialog updatingProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_updating);
    }

    public static ProgressDialog cancellingProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_cancelling);
    }

    public static ProgressDialog loggingOutProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_logging_out);
    }

    public static ProgressDialog loadingProgress(final Context context) {
        return createProgressDialog(context, R.string.progress_loading);
    }

    /**
     * With no callbacks, buildDialog gives this dialog a single OK button. An empty message is
     * replaced by the unknown-error text.
     */
    public static AlertDialog createMessageDialog(final Context context, final String title, final String message) {
        return buildDialog(context, title, message, null, null, null, null, null);
    }

    /**
     * The dialog cannot be cancelled, so back and outside taps do nothing and only the OK button
     * closes it, running action. With a null action, buildDialog's plain OK button is used
     * instead.
     */
    public static AlertDialog createSessionExpiredDialog(final Context context, final Runnable action) {
        final AlertDialog dialog = createDialog(context,
                R.string.dialog_error_message_user_invalid_header,
                R.string.dialog_error_message_user_invalid,
                action, null, R.string.ok, 0);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Looks up the code's texts, falling back to the unknown error, and puts action on OK and
     * onDismiss on Retry. A button appears only if its Runnable is non-null. For example, -3 gives
     * a dialog with no title and the no-connection message.
     */
    public static AlertDialog createErrorDialog(final Context context,
                                                final int errorCode,
                                                final Runnable action,
                                                final Runnable onDismiss) {
        ErrorInfo errorInfo = errorInfoByCode.get(errorCode);
        if (errorInfo == null) {
            errorInfo = unknownErrorInfo;
        }
        return createDialog(context,
                errorInfo.titleRes, errorInfo.messageRes,
                action, onDismiss, R.string.ok, R.string.retry);
    }

    /**
     * Yes runs action and No runs onDismiss. With both null, only OK is shown.
     */
    public static AlertDialog createLogoutDialog(final Context context, final Runnable action, final Runnable onDismiss) {
        return createDialog(context,
                R.string.setting_logout, R.string.logout_message,
                action, onDismiss, R.string.yes, R.string.no);
    }

    /**
     * The empty Runnable exists only because buildDialog adds the negative button just for a
     * non-null onDismiss. Cancel therefore just closes the dialog.
     */
    public static AlertDialog createAutoboostOffDialog(final Context context, final Runnable onContinue) {
        return createDialog(context,
                R.string.setting_turning_off_autoboost_title, R.string.setting_turning_off_autoboost_message,
                onContinue, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, R.string.continue_, R.string.cancel);
    }

    /**
     * Same button layout as the turning-off dialog, with the turning-on texts.
     */
    public static AlertDialog createAutoboostOnDialog(final Context context, final Runnable onContinue) {
        return createDialog(context,
                R.string.setting_turning_on_autoboost_title, R.string.setting_turning_on_autoboost_message,
                onContinue, new Runnable() {
                    @Override
                    public void run() {

                    }
                }, R.string.continue_, R.string.cancel);
    }

    /**
     * The caller supplies the title resource. Open settings runs onEnableClicked, and Cancel only
     * closes the dialog through the empty Runnable.
     */
    public static AlertDialog createLocationPermissionDialog(final Context context,
                                                             final int title,
                                                             final Runnable onEnableClicked) {
        return createDialog(context,
                title, R.string.setting_permission_location_enable,
                onEnableClicked,
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }, R.string.open_settings, R.string.cancel);
    }

    /**
     * Continue runs onContinueClicked, and Cancel only closes the dialog.
     */
    public static AlertDialog createLocationRequiredDialog(final Context context,
                                                           final Runnable onContinueClicked) {
        return createDialog(context,
                R.string.setting_permission_location_required_title,
                R.string.setting_permission_location_required_message,
                onContinueClicked,
                new Runnable() {
                    @Override
                    public void run() {

                    }
                }, R.string.continue_, R.string.cancel);
    }

    /**
     * When the exception carries a non-empty message and a non-zero code, the server's title,
     * message and actions are shown through createDeepLinkDialog. Otherwise the code is looked up
     * in errorInfoByCode. A null exception, or a code 0 or an unlisted code, ends in the
     * unknown-error dialog.
     */
    public static AlertDialog createExceptionDialog(final Context context, final InternalLayerException exception) {
        ErrorInfo errorInfo = null;
        if(exception != null) {
            if(!TextUtils.isEmpty(exception.errorMessage)) {
                // These listed codes take the deep-link dialog; the branch for other non-zero
                // codes below does the same.
                if(exception.errorCode == 31) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 1001) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 32) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 70) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 71) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 72) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 74) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 76) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 77) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 78) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 79) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 80) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                } else if(exception.errorCode == 89) {
                    return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                }
                else if(exception.errorCode != 0) {
                    // The message is already known non-empty here, so this check passes and any
                    // other non-zero code also gets the deep-link dialog.
                    final String title = exception.errorTitle;
                    final String message = exception.errorMessage;
                    if(!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
                        return createDeepLinkDialog(context,exception.errorTitle,exception.errorMessage,exception.actionsData);
                    }
                }
            }
            // Reached with an empty message or with code 0. For example, code 3 with no message
            // gives the credentials-incorrect text with no title.
            errorInfo = errorInfoByCode.get(exception.errorCode);
        }
        if (errorInfo == null) {
            errorInfo = unknownErrorInfo;
        }
        // Both callbacks are null, so buildDialog shows a single OK button and the OK and Retry
        // labels are not used.
        return DialogHelper.createDialog(context,
                errorInfo.titleRes, errorInfo.messageRes,
                null, null, R.string.ok, R.string.retry);
    }

    /**
     * Same lookup as createErrorDialog, but with no callbacks, so the dialog has only an OK
     * button.
     */
    public static AlertDialog createErrorDialogForCode(final Context context, final int errorCode) {
        ErrorInfo errorInfo = errorInfoByCode.get(errorCode);
        if (errorInfo == null) {
            errorInfo = unknownErrorInfo;
        }
        return DialogHelper.createDialog(context, errorInfo.titleRes, errorInfo.messageRes, null, null,
                R.string.ok, R.string.retry);
    }

    /**
     * A message id of 0 or below gives a spinner with no message.
     */
    private static ProgressDialog createProgressDialog(final Context context,
                                                       final int messageResId) {
        final String message;
        if (messageResId > 0) {
            message = context.getString(messageResId);
        } else {
            message = null;
        }
        return buildProgressDialog(context, message);
    }

    private static ProgressDialog buildProgressDialog(final Context context,
                                                      final String message) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(null)) {
            progressDialog.setTitle(null);
        }
        if (!TextUtils.isEmpty(message)) {
            progressDialog.setMessage(message);
        }
        // The progress dialog cannot be cancelled, so back and outside taps leave it open until
        // code dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    /**
     * Each id above 0 is resolved to a string and any other id becomes null. A null title is
     * omitted, and a null message becomes the unknown-error text in buildDialog.
     */
    public static AlertDialog createDialog(final Context context,
                                           final int titleResId,
                                           final int messageResId,
                                           final Runnable onAction,
                                           final Runnable onDismiss,
                                           final int actionTextResId,
                                           final int dismissTextResId) {
        final String title;
        if (titleResId > 0) {
            title = context.getString(titleResId);
        } else {
            title = null;
        }
        final String message;
        if (messageResId > 0) {
            message = context.getString(messageResId);
        } else {
            message = null;
        }
        final String actionText;
        if (actionTextResId > 0) {
            actionText = context.getString(actionTextResId);
        } else {
            actionText = null;
        }
        final String dismissText;
        if (dismissTextResId > 0) {
            dismissText = context.getString(dismissTextResId);
        } else {
            dismissText = null;
        }
        return buildDialog(context, title, message, onAction, onDismiss, actionText, dismissText, null);
    }

    /**
     * The empty button texts are never used, because with no callbacks buildDialog adds its own OK
     * button.
     */
    public static AlertDialog createSimpleDialog(final Context context,
                                                 final String title,
                                                 final String message) {
        return buildDialog(context, title, message, null, null, "", "", null);
    }

    /**
     * A null or empty actions list gives a plain dialog with one OK button. Otherwise up to three
     * actions become buttons that broadcast deep links.
     */
    public static AlertDialog createDeepLinkDialog(final Context context,
                                                   final String title,
                                                   final String message,
                                                   final List<ErrorAction> actions) {
        return buildDialog(context, title, message, null, null, "", "", actions);
    }

    /**
     * Unlike createDialog, the ids are not checked for 0, so both must name existing string
     * resources or getString throws.
     */
    public static AlertDialog createResourceDialog(final Context context,
                                                   final int title,
                                                   final int message) {
        return buildDialog(context, context.getString(title), context.getString(message), null, null, "", "", null);
    }

    /**
     * Same as createDialog, but with ready-made strings instead of resource ids.
     */
    public static AlertDialog createConfirmDialog(final Context context,
                                                  final String title,
                                                  final String message,
                                                  final Runnable onAction,
                                                  final Runnable onDismiss,
                                                  final String actionText,
                                                  final String dismissText) {
        return buildDialog(context, title, message, onAction, onDismiss, actionText, dismissText, null);
    }

    /**
     * Assembly order matters: callback buttons or the lone OK are set first, then the action
     * buttons, because a later set call for the same button replaces the earlier one.
     */
    private static AlertDialog buildDialog(final Context context,
                                           final String title,
                                           final String message,
                                           final Runnable onAction,
                                           final Runnable onDismiss,
                                           final String actionText,
                                           final String dismissText,
                                           final List<ErrorAction> actions) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Every dialog gets a message; an empty or null one becomes the unknown-error text.
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        } else {
            builder.setMessage(R.string.dialog_error_message_unknown);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // With at least one callback, only the buttons whose callbacks are given are added. A
        // dialog with only onAction has just a positive button.
        if (onDismiss != null || onAction != null) {
            if (onDismiss != null) {
                builder.setNegativeButton(dismissText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The callback runs before dismiss. A failure in dismiss, such as a window
                        // already gone, is swallowed so the click still completes.
                        onDismiss.run();
                        try {
                            dialog.dismiss();
                        } catch (final Exception e) {
                            // ignore
                        }
                    }
                });
            }
            if (onAction != null) {
                builder.setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        onAction.run();
                        try {
                            dialog.dismiss();
                        } catch (final Exception e) {
                            // ignore
                        }
                    }
                });
            }
        } else {
            // Fallback when neither callback is given: an OK button that only closes the dialog.
            builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    try {
                        dialog.dismiss();
                    } catch (final Exception e) {
                        // ignore
                    }
                }
            });
        }
        // Up to three actions replace the positive, negative and neutral buttons, each broadcasting its deep link
        if(actions != null && actions.size() > 0) {
            // With one or two actions, a CLOSE button with no listener stays in the neutral slot
            // and only closes the dialog. A third action replaces it.
            builder.setNeutralButton("CLOSE",null);
            int i = 0;
            for(final ErrorAction action : actions) {
                // The position picks the slot: the first action is positive, the second is
                // negative and the third is neutral. A fourth and later action get no button.
                if(i == 0) {
                    builder.setPositiveButton(action.text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The dialog is closed before the broadcast, so whatever handles the
                            // deep link opens with the dialog already gone.
                            dialog.dismiss();
                            // The action's link travels in the deep_link extra of a broadcast with
                            // this action name. It goes to any receiver registered for that
                            // action.
                            final Intent intent = new Intent("com.alsabex.discover.action.DEEP_LINK_ACTION");
                            intent.putExtra("deep_link",action.link);
                            context.sendBroadcast(intent);
                        }
                    });
                } else if(i == 1) {
                    builder.setNegativeButton(action.text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            final Intent intent = new Intent("com.alsabex.discover.action.DEEP_LINK_ACTION");
                            intent.putExtra("deep_link",action.link);
                            context.sendBroadcast(intent);
                        }
                    });
                } else if(i == 2) {
                    builder.setNeutralButton(action.text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            final Intent intent = new Intent("com.alsabex.discover.action.DEEP_LINK_ACTION");
                            intent.putExtra("deep_link",action.link);
                            context.sendBroadcast(intent);
                        }
                    });
                }
                i++;
            }
        }
        // create does not show the dialog, so the caller must call show.
        return builder.create();
    }

    /**
     * Positive runs onAction and negative runs onDismiss, with live-chat labels. A null Runnable
     * leaves its button out.
     */
    public static AlertDialog createLiveChatDialog(final Context context,
                                                  final Runnable onAction,
                                                  final Runnable onDismiss) {
        return createDialog(context, R.string.live_chat_session_alert_title,
                R.string.live_chat_session_alert_message, onAction, onDismiss,
                R.string.live_chat_session_alert_positive, R.string.live_chat_session_alert_negative);
    }

    /**
     * Returns the builder rather than a dialog, so the caller can add to it before creating and
     * showing it. The items and title must not be null.
     */
    public static AlertDialog.Builder createSocialPickerDialog(final Context context, final List<ShareTarget> items,
                                                   final SelectionListener selectionListener, String title) {
        final ShareDialogAdapter adapter = new ShareDialogAdapter(context, items.toArray());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // An empty title leaves the picker without a title. A null title would throw here.
        if (!title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int item) {
                // The tapped position indexes the adapter built from items, so the cast holds for
                // entries from that list. The listener is optional, and the dialog closes after
                // the selection is passed on.
                ShareTarget selectedItem = (ShareTarget) adapter.getItem(item);
                if(selectionListener != null) {
                    selectionListener.onSelected(selectedItem);
                }
                dialog.dismiss();
            }
        });
        return builder;
    }
}
