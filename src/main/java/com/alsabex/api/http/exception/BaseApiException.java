/*
 * Checked root of the API exceptions; its four constructors mirror Exception's, and only the
 * message-plus-cause form is public.
 */
package com.alsabex.api.http.exception;

/**
 * Base exception
 */
public abstract class BaseApiException extends Exception {

	protected BaseApiException() {
		super();
	}

	protected BaseApiException(String detailMessage) {
		super(detailMessage);
	}

	protected BaseApiException(Exception cause) {
		super(cause);
	}

	public BaseApiException(String detailMessage, Exception cause) {
		super(detailMessage, cause);
	}

}
