package com.alsabex.selfcare.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

public final class ActivityUtils {

    /**
     * Checks if the activity and fragment are active, ie. the activity is not finishing
     * and the fragment is added.
     */
    public static boolean isActivityAndFragmentActive(Activity activity, Fragment fragment) {
        // Both references are null-checked here first, so a null activity or fragment makes the
        // result false instead of throwing.
        boolean activityAndFragment = fragment != null && activity != null;
        boolean activeActivity = activityAndFragment && !activity.isFinishing();
        boolean activeFragment = activityAndFragment && fragment.isAdded();
        return activeActivity && activeFragment;
    }

    /**
     * Checks if the activity is null or finished.
     */
    public static boolean isActivityFinishedOrNull(Activity activity) {
        return activity == null || activity.isFinishing();
    }

}
