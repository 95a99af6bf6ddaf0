package com.alsabex.selfcare.ui.dialog.action.actions;

/**
 * What a button of {@link com.alsabex.selfcare.ui.dialog.action.CommonActionDialog} does.
 */
public abstract class DialogAction {

    /**
     * Runs the action. Returns true when a server response follows, so the dialog waits for it;
     * false when the action is done and the dialog closes at once.
     */
    public abstract boolean perform();

    /**
     * Whether the user must pass the security check (date of birth, passcode or touch id) before
     * the action runs.
     */
    public boolean requiresValidation() {
        return false;
    }
}
