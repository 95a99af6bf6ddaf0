/*
 * Wraps a parsing failure as a logic-level error with errorCode -1.
 */
package com.alsabex.api.http.exception;

public class ResultParsingException extends LogicLevelException {

    private String resultCauseToFail;

    public ResultParsingException(Exception cause) {
        super(cause);
    }

}
