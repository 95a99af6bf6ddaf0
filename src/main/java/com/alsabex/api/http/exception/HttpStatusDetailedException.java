/*
 * Error for an HTTP status that came with a parsed error payload: it copies every ErrorBody field
 * onto itself and keeps the HTTP status apart from the payload's code.
 */
package com.alsabex.api.http.exception;

import com.alsabex.api.http.api.lib.result.HttpResult;

import java.util.List;

public class HttpStatusDetailedException extends LogicLevelException {
    public final int httpCode;
    public final long updateForbiddenCountdown;
    public final String errorTitle;
    public final String errorMessage;
    public final String errorDetails;
    public final String errorImg;
    public final long blockUntil;
    public final HttpResult.ErrorBody.ErrorData errorData;
    public final List<HttpResult.ErrorBody.ErrorAction> actionsData;

    public HttpStatusDetailedException(int httpCode, String message, HttpResult.ErrorBody errorBody) {
        // errorBody must not be null, since its code is read here and becomes errorCode; the
        // message reads, for example, "HTTP result: 403, Reason: Forbidden".
        super(errorBody.code, String.format("HTTP result: %d, Reason: %s", httpCode, message));
        this.httpCode = httpCode;
        this.updateForbiddenCountdown = errorBody.updateForbiddenCountdown;
        this.errorTitle = errorBody.errorTitle;
        this.errorMessage = errorBody.errorMessage;
        this.errorDetails = errorBody.errorDetails;
        this.errorImg = errorBody.errorImg;
        this.blockUntil = errorBody.blockUntil;
        this.errorData = errorBody.data;
        this.actionsData = errorBody.actions;
    }
}
