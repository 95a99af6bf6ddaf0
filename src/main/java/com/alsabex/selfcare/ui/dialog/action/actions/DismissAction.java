package com.alsabex.selfcare.ui.dialog.action.actions;

/**
 * Sends nothing: the dialog closes at once and runs its dismiss callback.
 */
public final class DismissAction extends DialogAction {

    @Override
    public final boolean perform() {
        return false;
    }
}
