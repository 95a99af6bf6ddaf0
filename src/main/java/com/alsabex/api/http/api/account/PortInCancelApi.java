/*
 * Posts a request to cancel a pending port-in for one phone number and reads back a numeric code.
 * The number given to the constructor is the only field sent. The parser wraps the root JSON
 * object in a response that keeps just the code.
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

public final class PortInCancelApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class PortInCancelRequest extends ApiRequest<PortInCancelResponse> {

        private final String portingNumber;

        public PortInCancelRequest(String portingNumber) {
            this.portingNumber = portingNumber;
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // Sent every time, with no check here for a null or empty number.
            serializer.put("porting_number", portingNumber);
        }

        @Override
        public final ResultParser<PortInCancelResponse> createParser(JsonHttpResult result) {
            return new PortInCancelTask(result);
        }

        @Override
        public final String getPath() {
            return "account/my/portin/request/cancel/";
        }

    }

    public static final class PortInCancelTask extends ResultParser {


        public PortInCancelTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new PortInCancelResponse(result);
        }
    }

    public static final class PortInCancelResponse extends BaseResponse {

        public final int code;

        /**
         * optInt gives 0 when code is missing or not numeric, so a missing code reads the same as
         * a code of 0.
         */
        public PortInCancelResponse(JSONObject result) {
            code = result.optInt("code");
        }
    }
}
