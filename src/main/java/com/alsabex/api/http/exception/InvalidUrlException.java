/*
 * Carries a fixed detail message, with no cause and no error code.
 */
package com.alsabex.api.http.exception;

public class InvalidUrlException extends BaseApiException {
    public InvalidUrlException() {
        super("invalid token");
    }
}
