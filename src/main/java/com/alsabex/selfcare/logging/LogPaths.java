package com.alsabex.selfcare.logging;

import android.os.Environment;

/**
 * Paths are computed once, at class load, from the external storage root; debugLogFile lies inside
 * circlesDir.
 */
public final class LogPaths {

    /**
     * Stores the absolute path of the external storage directory on the device
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Stores the absolute directory path for the debug log
     */
    public static final String circlesDir = externalDir + "/Acme";

    /**
     * Stores the absolute file path for the debug log
     */
    public static final String debugLogFile = externalDir + "/Acme/AcmeCareDebugLog.log";
}
