/*
 * Base for connection-level errors; errorCode is whatever a subclass passes, or -4 when the
 * exception wraps a cause.
 */
package com.alsabex.api.http.exception;

public class TransportLevelException extends BaseApiException {

    public final int errorCode;

    protected TransportLevelException(int errorCode) {
        super();
        this.errorCode = errorCode;
    }

    public TransportLevelException(Exception cause) {
        super(cause);

        this.errorCode = -4;
    }
}
