/*
 * Wraps a failure during request serialization, keeping both message and cause.
 */
package com.alsabex.api.http.exception;

public final class SerializeException extends BaseApiException {
    public SerializeException(String detailMessage, Exception cause) {
        super(detailMessage, cause);
    }
}
