/*
 * Signals a rejected session with a fixed message and no cause.
 */
package com.alsabex.api.http.exception;

public class InvalidSessionException extends BaseApiException {
	public InvalidSessionException() {
		super("invalid token");
	}
}
