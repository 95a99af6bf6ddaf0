/*
 * Receives the log calls that Logger forwards once a sink is set.
 */
package com.alsabex.database.common.log;

public interface LogSink {

    void error(String tag, String message);

    void error(String tag, String message, Exception error);

    void debug(String tag, String message);
}
