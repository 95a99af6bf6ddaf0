/*
 * Immutable outcome of a transport call. It is either a success with a status code and a null
 * error, or a failure with status code -1 and the API exception converted to a
 * TransportLayerException.
 */
package com.alsabex.selfcare.core.controller.transport;

import com.alsabex.api.http.exception.BaseApiException;

public final class Result {
    public static final Result OK = Result.ofCode(0);

    public final boolean success;
    public final int statusCode;
    public final TransportLayerException error;

    private Result(final boolean success, final int statusCode, final TransportLayerException error) {
        this.success = success;
        this.statusCode = statusCode;
        this.error = error;
    }

    public static Result ofCode(final int statusCode) {
        return new Result(true, statusCode, null);
    }

    public static Result ofError(final BaseApiException error) {
        // If error is null, this gives a failure Result whose error field is also null, because
        // from returns null for null input.
        return new Result(false, -1, TransportLayerException.from(error));
    }
}
