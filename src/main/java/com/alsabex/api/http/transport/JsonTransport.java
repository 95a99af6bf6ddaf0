/*
 * Sends an HttpMethod through the shared HttpExecutor with the stored context and wraps the
 * outcome as a JsonHttpResult. A body that does not parse as a JSON object is logged and still
 * returned, so the caller decides what to do with it.
 */
package com.alsabex.api.http.transport;

import android.content.Context;

import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.BaseApiException;
import com.alsabex.api.util.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.json.JSONException;

public class JsonTransport {
    private static final String logTag = "d";

    public final HttpExecutor rawExecutor = HttpExecutor.getInstance();

    public Context context;

    private JsonTransport() {

    }

     /*
     * Gets singleton instance of JsonTransport class.
     */
    public static JsonTransport getInstance() {
        return JsonTransportHolder.instance;
    }

     /*
     * Executes HTTP(S) method without initializing session.
     *
     * Returns result of execution of this request.
     */
    public final JsonHttpResult execute(HttpMethod method) throws BaseApiException {
        // context must be assigned before the first call; it is passed to the executor for its
        // network check.
        if (this.context == null) throw new IllegalStateException("transport is not initialized");

        JsonHttpResult result = new JsonHttpResult(rawExecutor.execute(this.context, method));

        try {
            // Parsed only as a test; the parsed value is discarded. Bodies longer than 401
            // characters are logged as their first 400.
            result.getJsonObject();
        } catch (JSONException je) {
            Logger.warn(logTag, "execJsonHttpMethod: result is not JSON object, error checking is skipped, "
                + (result.body.length() > 401 ? result.body.substring(0, 400) : result.body));
        }

        return result;
    }

    static final class JsonTransportHolder {
        private static final JsonTransport instance = new JsonTransport();
    }
}
