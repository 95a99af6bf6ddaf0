/*
 * Base for errors at the server-API level, adding an errorCode that is -1 unless a code is passed,
 * as HttpStatusDetailedException does with the payload code.
 */
package com.alsabex.api.http.exception;

// Any exception bound with server API

public abstract class LogicLevelException extends BaseApiException {
    public final int errorCode;

    protected LogicLevelException(String detailMessage) {
        super(detailMessage);

        this.errorCode = -1;
    }

    protected LogicLevelException(int errorCode, String detailMessage) {
        super(detailMessage);

        this.errorCode = errorCode;
    }

    protected LogicLevelException(Exception cause) {
        super(cause);

        this.errorCode = -1;
    }
}
