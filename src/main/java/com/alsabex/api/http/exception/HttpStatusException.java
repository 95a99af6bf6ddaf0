package com.alsabex.api.http.exception;

// Exception occurs when response HTTP status is wrong
public final class HttpStatusException extends LogicLevelException {
    /**
     * errorCode is always -1 here; the status lives only in httpStatus.
     */
    public final int httpStatus;
    
    public HttpStatusException(int httpStatus, String message) {
        super(String.format("HTTP result: %d, Reason: %s", httpStatus, message));
        this.httpStatus = httpStatus;
    }
}
