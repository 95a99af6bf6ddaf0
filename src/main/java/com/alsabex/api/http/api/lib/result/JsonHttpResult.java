/*
 * Adds lazily parsed JSON views of the body to HttpResult, with the same 204 placeholder and error
 * handling as the parent.
 */
package com.alsabex.api.http.api.lib.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHttpResult extends HttpResult {
    private JSONObject jsonObject;
    private JSONArray jsonArray;

    public JsonHttpResult(int status, String response) {
        super(status, response, 0, 0);
    }

    public JsonHttpResult(HttpResult source) {
        super(source.status, source.body, source.startTime, source.endTime);
    }
    /**
     * Parses body on the first call and caches it; a failed parse throws and leaves the cache
     * empty, so the next call parses again.
     */
    public final JSONObject getJsonObject() throws JSONException {
        if (jsonObject == null) {
            jsonObject = new JSONObject(body);
        }
        return jsonObject;
    }
    public final JSONArray getJsonArray() throws JSONException {
        if (jsonArray == null) {
            jsonArray = new JSONArray(body);
        }
        return jsonArray;
    }
}
