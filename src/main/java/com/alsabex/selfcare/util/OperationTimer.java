/*
 * Measures wall-clock time for one operation at a time, for debug logging. start records the begin
 * time; stop logs the elapsed milliseconds under this timer's tag and again under a shared
 * TimeLogger tag, then clears both timestamps.
 */
package com.alsabex.selfcare.util;

import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.logging.AppLogger;

public final class OperationTimer {
    public static final boolean DEBUG = ServerConfig.loggingEnabled;
    public long startTime;
    public long loopStartTime;
    public long loopCount;
    public final String tag;

    public OperationTimer(String tag) {
        this.tag = tag;
    }

    /**
     * start must come before stop; otherwise the elapsed time is counted from zero.
     */
    public final void start(String operation, String message) {
        if (DEBUG) {
            AppLogger.logDebug(this.tag, operation + " [timer -> start: total=0, loop=0] " + message);
        }
        this.startTime = System.currentTimeMillis();
        this.loopStartTime = System.currentTimeMillis();
    }

    public final void stop(String operation, String message) {
        // Elapsed time is taken before logging; loopStartTime is set only by start, so loop tracks
        // total.
        long currentTimeMillis = System.currentTimeMillis() - this.startTime;
        if (DEBUG) {
            AppLogger.logDebug(this.tag, operation + " [timer -> stop: total=" + (System.currentTimeMillis() - this.startTime) + ", loop=" + (System.currentTimeMillis() - this.loopStartTime) + "] " + message);
        }
        this.startTime = 0;
        this.loopStartTime = 0;
        if (DEBUG) {
            AppLogger.logDebug("TimeLogger", "Operation name=" + this.tag + "." + operation.replace(":", "") + ", spent time=" + currentTimeMillis);
        }
    }
}
