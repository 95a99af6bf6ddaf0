/*
 * Logging contract taking a tag and message per level, with an error variant that also carries an
 * exception.
 */
package com.alsabex.api.util;

/**
 * Interface for logging.
 *
 */
public interface LogSink {

	public void error(String tag, String message);

	public void error(String tag, String message, Exception e);

	public void debug(String tag, String message);

	public void warn(String tag, String message);
	
}
