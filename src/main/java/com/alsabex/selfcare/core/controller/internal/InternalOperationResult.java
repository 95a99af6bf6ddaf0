/*
 * Wraps a transport Result as a success flag, a status code and an optional
 * InternalLayerException, all built through fromTransport.
 */
package com.alsabex.selfcare.core.controller.internal;

import com.alsabex.selfcare.core.controller.transport.Result;

public final class InternalOperationResult {
    public final boolean success;
    public final int status;
    public final InternalLayerException exception;

    private InternalOperationResult(boolean success,
                                    int status, InternalLayerException exception) {
        this.success = success;
        this.status = status;
        this.exception = exception;
    }

    /**
     * r must not be null, since its fields are read directly; a null r.error becomes a null
     * exception.
     */
    public static InternalOperationResult fromTransport(final Result r) {
        return new InternalOperationResult(r.success, r.statusCode, InternalLayerException.fromTransport(r.error));
    }

    public final InternalLayerException getException() {
        return exception;
    }

    public final boolean isSuccess() {
        return success;
    }

    public final int getStatus() {
        return status;
    }

    @Override
    public final String toString() {
        return "InternalOperationResult{" +
                "exception=" + exception +
                ", success=" + success +
                ", status=" + status +
                '}';
    }
}
