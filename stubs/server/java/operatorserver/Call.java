/*
 * Replacement operator server: a stand-in for the operator's API host.
 */
package operatorserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * One request as a handler sees it, after the path, user key and signature were checked.
 */
final class Call {
    /** The values of the path's "{}" segments, in order. */
    final List<String> pathArgs;
    /** Query and form parameters, URL-decoded. */
    final Map<String, String> params;
    /** The body of a JSON request, else null. */
    final JsonElement json;
    /** The registration the user key names; null on the endpoints without a user key. */
    final Accounts.Session session;
    /** The uploaded file of a multipart request (its "content" part), else null. */
    final byte[] file;

    Call(List<String> pathArgs, Map<String, String> params, JsonElement json, Accounts.Session session, byte[] file) {
        this.pathArgs = pathArgs;
        this.params = params;
        this.json = json;
        this.session = session;
        this.file = file;
    }

    /** The JSON body as an object; 400 when the request has none. */
    JsonObject body() throws ApiError {
        if (json == null || !json.isJsonObject()) {
            throw new ApiError(400, 1001, "JSON object body expected");
        }
        return json.getAsJsonObject();
    }

    /** A required parameter; 400 with code 1001 when it is missing or empty. */
    String required(String name) throws ApiError {
        String value = param(name);
        if (value.isEmpty()) {
            throw new ApiError(400, 1001, name + " missing");
        }
        return value;
    }

    /** A number parameter; 400 with code 1001 when it is missing or not a number. */
    double number(String name) throws ApiError {
        try {
            return Double.parseDouble(required(name));
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1001, name + " is not a number: " + param(name));
        }
    }

    /** The caller's account. */
    JsonObject account() {
        return session.account;
    }

    /** A parameter, or "" when it was not sent. */
    String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }
}
