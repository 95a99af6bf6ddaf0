package operatorserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/**
 * Replacement operator server (stand-in for the operator's API host): one request as a handler
 * sees it, after the path, user key and signature were checked.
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

    Call(List<String> pathArgs, Map<String, String> params, JsonElement json, Accounts.Session session) {
        this.pathArgs = pathArgs;
        this.params = params;
        this.json = json;
        this.session = session;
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
