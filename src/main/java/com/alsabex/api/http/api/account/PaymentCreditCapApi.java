/*
 * Sends a POST that always carries the single field creditCap, and maps the reply to a
 * PaymentCreditCapResponse. createParser passes the HTTP result to PaymentCreditCapRequest. Its
 * doParse reads the JSON object and returns a new response whose account is a fresh EmptyModel.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.EmptyModel;

public final class PaymentCreditCapApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final  class PaymentCreditCapEndpoint extends ApiRequest<PaymentCreditCapResponse> {
        @Override
        public final ResultParser<PaymentCreditCapResponse> createParser(JsonHttpResult response) {
            return new PaymentCreditCapRequest(response);
        }

        @Override
        public final String getPath() {
            return "account/history/bills/payment/set/";
        }
        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
            // The value is the string "true", not a boolean. It is the same on every call because
            // the endpoint has no fields of its own.
            s.put("creditCap", "true");
        }
    }

    public static final  class PaymentCreditCapResponse extends BaseResponse {
        /**
         * A new EmptyModel is created for each response, so account is never null for callers.
         */
        public final EmptyModel account = new EmptyModel();

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class PaymentCreditCapRequest extends ResultParser<PaymentCreditCapResponse> {
        public PaymentCreditCapRequest(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PaymentCreditCapResponse doParse() throws Exception {
            context.getJsonObject();
            return new PaymentCreditCapResponse();
        }
    }
}
