/*
 * Posts a stored pass to registration/refresh/ and returns the session_key from the reply.
 * RefreshRequest sends the pass string unchanged. RefreshParser reads the context's JSON object,
 * and RefreshResponse copies out that one field. The options ask for cookie clearing but not
 * session clearing.
 */
package com.alsabex.api.http.api.registration;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class RefreshApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        clearCookies = true,
        useParamsAsBody = true
    )
    public static final class RefreshRequest extends ApiRequest<RefreshResponse> {

        private final String pass;

        public RefreshRequest (final String pass) {
            super();
            this.pass = pass;
        }

        @Override
        public final String getPath () {
            return "registration/refresh/";
        }

        @Override
        public final void serializeParams (final Serializer<?> serializer) throws
                SerializeException {
            // Sent unchanged, with no null or empty check.
            serializer.put("pass", this.pass);
        }

        @Override
        public final ResultParser createParser(final JsonHttpResult result) {
            return new RefreshParser(result);
        }
    }

    public static final class RefreshParser extends ResultParser {
        public RefreshParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject json = this.context.getJsonObject();
            return new RefreshResponse(json);
        }
    }

    public static final class RefreshResponse extends BaseResponse {
        public final String sessionKey;

        public RefreshResponse (final JSONObject response) {
            // optString yields an empty string when session_key is absent, so callers see ""
            // rather than null and need an emptiness check to detect a missing key.
            this.sessionKey = response.optString("session_key");
        }

        @Override
        public final String toString () {
            // Prints only the session key, e.g. Result{sessionKey='abc'}.
            return "Result{" +
                    "sessionKey='" + this.sessionKey + '\'' +
                    '}';
        }
    }
}
