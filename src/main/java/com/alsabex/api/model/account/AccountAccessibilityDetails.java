/*
 * Holds the five text values of a dialog (image URL, title, subtitle, button label and deeplink),
 * all fixed at construction and read back through final getters.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class AccountAccessibilityDetails implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    private final String dialogImageUrl;
    private final String dialogTitle;
    private final String dialogSubtitle;
    private final String dialogButton;
    private final String dialogDeeplink;

    /**
     * Stores each argument as given, with no null or format checks, so callers get back exactly
     * what was passed, nulls included.
     */
    public AccountAccessibilityDetails(String dialogImageUrl, String dialogTitle, String dialogSubtitle, String dialogButton, String dialogDeeplink) {
        this.dialogImageUrl = dialogImageUrl;
        this.dialogTitle = dialogTitle;
        this.dialogSubtitle = dialogSubtitle;
        this.dialogButton = dialogButton;
        this.dialogDeeplink = dialogDeeplink;
    }

    public final String getDialogImageUrl() {
        return dialogImageUrl;
    }

    public final String getDialogTitle() {
        return dialogTitle;
    }

    public final String getDialogSubtitle() {
        return dialogSubtitle;
    }

    public final String getDialogButton() {
        return dialogButton;
    }

    public final String getDialogDeeplink() {
        return dialogDeeplink;
    }
}
