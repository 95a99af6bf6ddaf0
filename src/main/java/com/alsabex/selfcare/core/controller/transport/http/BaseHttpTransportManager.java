/*
 * Turns an exception raised during an HTTP call into an integer error code for subclasses, logging
 * each case when logging is enabled. Transport and logic level exceptions supply their own code,
 * while other failures get fixed negative values.
 */
package com.alsabex.selfcare.core.controller.transport.http;

import com.alsabex.api.http.exception.BaseApiException;
import com.alsabex.api.http.exception.LogicLevelException;
import com.alsabex.api.http.exception.TransportLevelException;
import com.alsabex.selfcare.config.ServerConfig;
import com.alsabex.selfcare.logging.AppLogger;

import org.json.JSONException;

public abstract class BaseHttpTransportManager {
	/**
	 * Read once when the class is initialised, so later changes to the config flag do not reach
	 * this class.
	 */
	private static final boolean DEBUG = ServerConfig.loggingEnabled;

	/**
	 * Maps an exception to an error code: the code carried by transport and logic level exceptions,
	 * -8 for JSON errors and -1 for anything else.
	 */
	protected static int getExceptionErrorCode(Exception e) {
		if (e instanceof TransportLevelException) {
			int errorCode = ((TransportLevelException) e).errorCode;
			if (DEBUG) AppLogger.logError("BaseHttpTransportManager", "getExceptionErrorCode: TransportLevelException, e=" + e.getMessage() + ", errorCode=" + errorCode);
			return errorCode;
		} else if (e instanceof LogicLevelException) {
			int errorCode = ((LogicLevelException) e).errorCode;
			if (DEBUG) AppLogger.logError("BaseHttpTransportManager", "getExceptionErrorCode: TransportLevelException, e=" + e.getMessage() + ", errorCode=" + errorCode);
			return errorCode;
		} else if (e instanceof BaseApiException) {
			if (DEBUG) AppLogger.logError("BaseHttpTransportManager", "getExceptionErrorCode: BaseApiException, e=" + e.getMessage());
			return -1;
		} else if (e instanceof JSONException) {
			// JSON and unknown errors log the exception itself along with its message, while the
			// API cases above log only the message.
			if (DEBUG) AppLogger.logException("BaseHttpTransportManager", "getExceptionErrorCode: JSONException, e=" + e.getMessage(), e);
			return -8;
		} else {
			if (DEBUG) AppLogger.logException("BaseHttpTransportManager", "getExceptionErrorCode: Unknown, e=" + e.getMessage(), e);
			return -1;
		}
	}
}
