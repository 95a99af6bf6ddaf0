/*
 * Transport error with code -3 when created bare, or -4 when wrapping a cause.
 */
package com.alsabex.api.http.exception;

public class NetworkException extends TransportLevelException {

    public NetworkException() {
        super(-3);
    }

    public NetworkException(Exception e) {
        super(e);
    }
}
