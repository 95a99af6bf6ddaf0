/*
 * Sends a POST to account/notifications/readstatus/update/set/ carrying one id string under
 * RequestKeys.idsKey, and parses the reply's numeric status into ReadStatusResponse.
 * ReadStatusLoader passes the top-level JSON object straight to that response's constructor.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class ReadStatusUpdate {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class ReadStatusRequest extends ApiRequest<ReadStatusResponse> {

        /**
         * Holds the id passed to the constructor as statusId; it is serialized as a single string
         * value.
         */
        private final String readStatus;

        public ReadStatusRequest(String statusId) {
            readStatus = statusId;
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            serializer.put(RequestKeys.idsKey, readStatus);
        }

        @Override
        public final String getPath() {
            return "account/notifications/readstatus/update/set/";
        }

        @Override
        public final ResultParser<ReadStatusResponse> createParser(JsonHttpResult result) {
            return new ReadStatusLoader(result);
        }
    }

    public static final class ReadStatusResponse extends BaseResponse {
        public final int status;

        public ReadStatusResponse(JSONObject json) {
            // optInt returns 0 when status is absent or not numeric, so callers cannot tell a
            // missing status from a literal 0.
            status = json.optInt("status");
        }
    }

    public static final class ReadStatusLoader extends ResultParser {

        public ReadStatusLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject json = context.getJsonObject();
            return new ReadStatusResponse(json);
        }
    }
}
