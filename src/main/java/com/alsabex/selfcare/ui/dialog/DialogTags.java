/*
 * Declares an empty marker interface with no methods, beside a private tag string.
 */
package com.alsabex.selfcare.ui.dialog;

public class DialogTags {
    private static String TAG = "com.alsabex.selfcare.ui.dialog.f";

    public interface DialogMarker {
    }
}
