/*
 * Fetches a payment link for an add-on by sending its addonId to
 * account/promotions/payment/url/get/ with a GET. createParser hands the reply to PaymentUrlCall.
 * That parser wraps the reply's url field in a PaymentUrlResponse. The add-on id is the only
 * input, fixed at construction.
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

public final class PaymentUrlApi {

    @RequestOptions(method = HttpMethodType.GET, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class PaymentUrlRequest extends ApiRequest<PaymentUrlResponse> {
        private final String addonId;

        public PaymentUrlRequest(String addonId) {
            this.addonId = addonId;
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // The add-on id is the request's only parameter and is passed on exactly as the caller
            // gave it.
            serializer.put("addonId", this.addonId);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/promotions/payment/url/get/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<PaymentUrlResponse> createParser(JsonHttpResult context) {
            return new PaymentUrlCall(context);
        }
    }

    public static final class PaymentUrlResponse extends BaseResponse {
        public final String url;

        public PaymentUrlResponse(JSONObject json) {
            // A reply without a url key yields "" rather than null, so callers test the field for
            // emptiness, not for null.
            this.url = json.optString("url");
        }
    }

    public static final class PaymentUrlCall extends ResultParser<PaymentUrlResponse> {
        public PaymentUrlCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PaymentUrlResponse doParse() throws Exception {
            // The response reads url from the top level of the reply object.
            return new PaymentUrlResponse(this.context.getJsonObject());
        }
    }
}
