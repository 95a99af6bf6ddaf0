/*
 * Can be built only from within this package; it has a null message and an inherited errorCode of
 * -1.
 */
package com.alsabex.api.http.exception;

public final class ServerReturnErrorException extends LogicLevelException {

    private int errorCode;
    private String errorMessage;

    protected ServerReturnErrorException() {
        super((String) null);
    }
}
