/*
 * Sets the account's roaming spending cap by posting a float limit to account/my/cap/roaming/set/.
 * createParser hands the reply to RoamingCapCall, which reduces it to an integer code in
 * RoamingCapResponse. The limit is fixed when the request is built.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class RoamingCapApi {

    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class RoamingCapRequest extends ApiRequest<RoamingCapResponse> {
        /**
         * No range check is made here, so 0, negative or fractional values are sent as given.
         */
        private final float limit;

        public RoamingCapRequest(float limit) {
            this.limit = limit;
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // The limit is the only body parameter and is written as a float.
            serializer.put("limit", this.limit);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/my/cap/roaming/set/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<RoamingCapResponse> createParser(JsonHttpResult context) {
            return new RoamingCapCall(context);
        }
    }

    public static final class RoamingCapResponse extends BaseResponse {
        public final int code;

        public RoamingCapResponse(JSONObject json) {
            // A reply without code gives 0 through optInt.
            this.code = json.optInt("code");
        }
    }

    public static final class RoamingCapCall extends ResultParser<RoamingCapResponse> {
        public RoamingCapCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final RoamingCapResponse doParse() throws Exception {
            return new RoamingCapResponse(this.context.getJsonObject());
        }
    }
}
