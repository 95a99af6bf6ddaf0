/*
 * Sends error and debug messages to one static LogSink when one is set, and to Android's Log
 * otherwise.
 */
package com.alsabex.database.common.log;

import android.util.Log;

import java.text.SimpleDateFormat;

public final class Logger {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private static LogSink delegate;

    /**
     * Replaces the sink for all later calls; passing null sends output back to Android's Log.
     */
    public static void setDelegate(LogSink delegate) {
        Logger.delegate = delegate;
    }

    public static void error(String tag, String message) {
        if (Logger.delegate != null) {
            Logger.delegate.error(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    public static void error(String tag, String message, Exception exception) {
        if (Logger.delegate != null) {
            // The exception's message is appended after a space, so "save failed" with message
            // "disk full" logs "save failed disk full".
            Logger.delegate.error(tag, message + " " + exception.getMessage(), exception);
        } else {
            Log.e(tag, message + " " + exception.getMessage(), exception);
        }
    }

    public static void debug(String tag, String message) {
        if (Logger.delegate != null) {
            Logger.delegate.debug(tag, message);
        } else {
            Log.d(tag, message);
        }
    }
}
