package com.alsabex.selfcare.ui.dialog.base;

import android.content.Context;
import android.text.Spannable;

/**
 * Holds what a dialog activity shows and starts it. A launcher stores itself in a static field
 * of its dialog before starting it, since the intent carries no extras; the fields here are the
 * ones every dialog reads through its {@link BaseDialog} hooks.
 */
public abstract class BaseDialogLauncher {

    public String title;
    public String subtitle;
    public String message;
    public Spannable spannableMessage;
    public String disclaimer;
    public String badgeText;
    public String hint;
    public String footerText;
    public String footerImageUrl;
    /**
     * Full-size image the footer image opens when tapped; the footer itself shows footerImageUrl.
     */
    public String footerImage;
    public String dialogTitle;
    public String dialogSubtitle;
    public String dialogBody;
    public String extraInfo;
    public int iconRes;
    public int backgroundColorRes;
    public boolean messageFlag;
    public boolean progressShown;
    /** Runs after the dialog has done its action. */
    public Runnable onDismiss;
    /** Runs when the user closes the dialog with its close button. */
    public Runnable onClose;
    /** Runs whenever the dialog finishes. */
    public Runnable onFinish;
    /** Runs once the dialog's check has passed (validation dialogs). */
    public Runnable successAction;

    /**
     * Starts the dialog from the given context.
     */
    public abstract void show(Context context);

    public BaseDialogLauncher setTitle(final String title) {
        this.title = title;
        return this;
    }

    public BaseDialogLauncher setSubtitle(final String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public BaseDialogLauncher setMessage(final String message) {
        this.message = message;
        return this;
    }

    public BaseDialogLauncher setOnDismissCallback(final Runnable onDismiss) {
        this.onDismiss = onDismiss;
        return this;
    }

    public BaseDialogLauncher setCallback(final Runnable successAction) {
        this.successAction = successAction;
        return this;
    }
}
