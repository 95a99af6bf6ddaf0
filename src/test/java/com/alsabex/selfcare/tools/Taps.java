package com.alsabex.selfcare.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

/**
 * Finds a view on the current screen by its text and taps it as a user would: the nearest view
 * holding a click listener, itself or a parent, gets the click. A dialog on top is searched first.
 */
public final class Taps {

    private Taps() {
    }

    /** The first text view whose text starts with the given text, in the dialog shown last first, or null. */
    public static TextView find(ScreenWalker walker, String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return found != null ? found : find(walker.current().getWindow().getDecorView(), text);
    }

    /** The first text view under the view whose text starts with the given text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing the text, then lets the app run for a second. */
    public static void tap(ScreenWalker walker, String text) {
        View view = find(walker, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + walker.fragments() + ": " + walker.texts());
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        walker.runFor(Duration.ofSeconds(1));
    }
}
