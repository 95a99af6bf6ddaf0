/*
 * Replacement operator server: a stand-in for the operator's API host.
 */
package operatorserver;

import com.google.gson.JsonObject;

/**
 * A refused request. It carries the HTTP status and the error envelope the app reads in
 * HttpResult.ErrorBody (code, title, description, data).
 */
final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    final int status;
    final int code;
    final JsonObject data;

    ApiError(int status, int code, String reason) {
        this(status, code, reason, null);
    }

    ApiError(int status, int code, String reason, JsonObject data) {
        super(reason);
        this.status = status;
        this.code = code;
        this.data = data;
    }
}
