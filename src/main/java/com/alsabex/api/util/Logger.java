package com.alsabex.api.util;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * A basic logger implementation.
 *
 */
public final class Logger {

	/**
	 * When set, every log call goes to this sink instead of android.util.Log; null restores the
	 * platform log.
	 */
	private static LogSink delegate;

	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

	/**
	 * Sets the log sink to handle logs.
	 *
	 */
	public static void setDelegate(LogSink delegate){
		Logger.delegate = delegate;
	}

	/**
	 * For error log.
	 *
	 */
	public static void error(String tag, String message){
		if(delegate != null){
			delegate.error(tag, message);
		}else{
			Log.e(tag, message);
		}
	}

	/**
	 * For error log with exception.
	 *
	 */
	public static void error(String tag, String message, Exception e){
		if(delegate != null){
			// The exception message is appended to the text, so a null message reads as "null" at
			// the end.
			delegate.error(tag, message + " " + e.getMessage(), e);
		}else{
			Log.e(tag, message + " " + e.getMessage(), e);
		}
	}

	/**
	 * For debug log.
	 *
	 */
	public static void debug(String tag, String message){
		if(delegate != null){
			delegate.debug(tag, message);
		}else{
			Log.d(tag, message);
		}
	}

	/**
	 * For warning log.
	 *
	 */
	public static void warn(String tag, String message){
		if(delegate != null){
			delegate.warn(tag, message);
		}else{
			Log.w(tag, message);
		}
	}

}
