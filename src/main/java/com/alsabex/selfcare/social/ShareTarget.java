package com.alsabex.selfcare.social;

import android.graphics.drawable.Drawable;

/**
 * Simple holder for Android share targets
 *
 */
public final class ShareTarget {

    /**
     * activityName is empty for built-in entries added for apps not installed.
     */
    public final String label;
    public final Drawable icon;
    public final String packageName;
    public final String activityName;

    /**
     * @param label App label
     * @param icon App icon
     * @param packageName App package name
     * @param activityName App activity name
     */
    public ShareTarget(String label, Drawable icon, String packageName, String activityName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.activityName = activityName;
    }
}
