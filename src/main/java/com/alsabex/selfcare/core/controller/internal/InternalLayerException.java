/*
 * Carries an error from the transport layer up to internal callers, keeping its code, HTTP status,
 * title, message, image, block time and follow-up actions. Instances come only from fromTransport,
 * which copies each field of a TransportLayerException. In test builds it also appends the error
 * code and details to the message, so they appear wherever the message is shown.
 */
package com.alsabex.selfcare.core.controller.internal;

import com.alsabex.api.http.api.lib.result.HttpResult;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.core.controller.transport.TransportLayerException;

import java.util.List;

public class InternalLayerException extends Exception {
    public final String errorMessage;
    public final String errorImg;
    public List<HttpResult.ErrorBody.ErrorAction> actionsData;
    private final long blockUntil;
    public final int httpCode;
    public final int errorCode;
    public final String errorTitle;


    /**
     * A null input gives null, so a result without a transport error can be passed straight
     * through, as InternalOperationResult.fromTransport does.
     */
    public static InternalLayerException fromTransport(final TransportLayerException t) {
        if (t == null) {
            return null;
        } else {
            if (BuildFlags.testBuild) {
                // Example: code 401, message "Denied" and details "x" become the message
                // "Denied\n\nCode: 401\nDetails: x".
                return new InternalLayerException(t.errorCode, t.errorTitle, t.errorMessage + "\n\nCode: " + t.errorCode + "\nDetails: " + t.errorDetails, t.errorImg, t.blockUntil, t.httpCode, t.actionsData);
            } else {
                return new InternalLayerException(t.errorCode, t.errorTitle, t.errorMessage, t.errorImg, t.blockUntil, t.httpCode, t.actionsData);
            }
        }
    }

    private InternalLayerException(
            int errorCode,
            String errorTitle,
            String errorMessage,
            String errorImg,
            long blockUntil,
            int httpCode,
            List<HttpResult.ErrorBody.ErrorAction> actionsData) {
        // The Exception message holds the code and message, so stack traces and logs show them
        // without calling toString.
        super("code=" + errorCode +", message=" + errorMessage);
        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.errorImg = errorImg;
        this.blockUntil = blockUntil;
        this.httpCode = httpCode;
        this.actionsData = actionsData;
    }

    public final int getHttpCode() {
        return httpCode;
    }

    public final int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "InternalLayerException{" +
        "httpCode=" + httpCode +
                ", errorCode=" + errorCode +
                ", errorTitle='" + errorTitle + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", errorImg='" + errorImg + '\'' +
                ", blockUntil=" + blockUntil +
                '}';
    }
}
