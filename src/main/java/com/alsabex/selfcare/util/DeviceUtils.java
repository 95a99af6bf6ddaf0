/*
 * Static helpers for runtime-permission results and the device's Android API level.
 */
package com.alsabex.selfcare.util;

import android.os.Build;

public abstract class DeviceUtils {
    public static boolean areAllPermissionsGranted(int[] grantResults) {
        int length = grantResults.length;
        // An empty results array counts as not granted, and every entry must be zero, the granted
        // value.
        if (length <= 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != 0) {
                return false;
            }
        }
        return true;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
