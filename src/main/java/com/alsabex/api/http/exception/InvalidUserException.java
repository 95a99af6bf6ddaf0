/*
 * Carries a fixed message and the constant error code 5.
 */
package com.alsabex.api.http.exception;

public class InvalidUserException extends BaseApiException {
	public final int errorCode;

	public InvalidUserException() {
		super("invalid user");
		this.errorCode = 5;
	}
}
