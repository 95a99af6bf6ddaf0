/*
 * Turns any BaseApiException into one checked exception type whose error fields are public, so
 * screens can read them directly. The static from method tests the concrete subclass in turn. A
 * detailed HTTP exception copies every field. HTTP status, transport-level and logic-level
 * exceptions keep only their error code. An invalid user becomes HTTP 403 with a title and message
 * read from the application context's string resources. Anything else gets code -1. Fields that
 * are not supplied default to zero, empty strings or null.
 */
package com.alsabex.selfcare.core.controller.transport;

import com.alsabex.api.http.api.lib.result.HttpResult.ErrorBody.ErrorAction;
import com.alsabex.api.http.api.lib.result.HttpResult.ErrorBody.ErrorData;
import com.alsabex.api.http.exception.BaseApiException;
import com.alsabex.api.http.exception.HttpStatusDetailedException;
import com.alsabex.api.http.exception.HttpStatusException;
import com.alsabex.api.http.exception.InvalidUserException;
import com.alsabex.api.http.exception.LogicLevelException;
import com.alsabex.api.http.exception.TransportLevelException;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;

import java.util.List;

/**
 * Transport-level exception carrying the error data of the BaseApiException hierarchy.
 */
public class TransportLayerException extends Exception {

    public final int errorCode;
    public final String errorMessage;
    public final String errorTitle;
    public final String errorDetails;
    public final long updateForbiddenCountdown;
    public final String errorImg;
    public final int httpCode;
    public final long blockUntil;
    public final ErrorData errorData;
    public final List<ErrorAction> actionsData;

    private TransportLayerException(final int errorCode) {
        // Code-only form: httpCode 0, empty title, message, details and image, zero countdown and
        // block time, and null error data and actions.
        this(errorCode, 0, "", "", "", 0L, "", 0L, null, null);
    }

    private TransportLayerException(final int errorCode, final int httpCode,
            final String errorTitle, final String errorMessage, final String errorDetails,
            final long updateForbiddenCountdown, final String errorImg,
            final long blockUntil, final ErrorData errorData,
            final List<ErrorAction> actionsData)
    {
        // The Throwable message is the error message followed by the details in parentheses, e.g.
        // "Timeout (retry later)".
        super(errorMessage + " (" + errorDetails + ")");

        this.httpCode = httpCode;
        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.errorDetails = errorDetails;
        this.errorImg = errorImg;
        this.errorData = errorData;
        this.blockUntil = blockUntil;
        this.updateForbiddenCountdown = updateForbiddenCountdown;
        this.actionsData = actionsData;
    }

    public static TransportLayerException from(final BaseApiException error) {
        if (null == error) {
            return null;
        }
        else if (error instanceof HttpStatusDetailedException) {
            final HttpStatusDetailedException extErr = (HttpStatusDetailedException) error;
            return new TransportLayerException(extErr.errorCode, extErr.httpCode,
                    extErr.errorTitle, extErr.errorMessage, extErr.errorDetails,
                    extErr.updateForbiddenCountdown, extErr.errorImg, extErr.blockUntil,
                    extErr.errorData, extErr.actionsData);
        }
        else if (error instanceof HttpStatusException) {
            final HttpStatusException httpErr = (HttpStatusException) error;
            // Only the error code survives, so httpCode stays 0 even for an HTTP status error.
            return new TransportLayerException(httpErr.errorCode);
        }
        else if (error instanceof TransportLevelException) {
            final TransportLevelException transportErr = (TransportLevelException) error;
            return new TransportLayerException(transportErr.errorCode);
        }
        else if (error instanceof LogicLevelException) {
            final LogicLevelException logicErr = (LogicLevelException) error;
            return new TransportLayerException(logicErr.errorCode);
        }
        else if (error instanceof InvalidUserException) {
            final InvalidUserException invUser = (InvalidUserException) error;
            // The server refused the user key with HTTP 403: the screens tell the user is invalid.
            return new TransportLayerException(invUser.errorCode, 403,
                    AmApplication.getAppContext().getString(R.string.dialog_error_message_user_invalid_header),
                    AmApplication.getAppContext().getString(R.string.dialog_error_message_user_invalid), "", 0L, "", 0L, null, null);
        }
        else {
            // Any other BaseApiException subtype loses its data and is reported with error code -1
            // and httpCode 0.
            return new TransportLayerException(-1);
        }
    }
}
