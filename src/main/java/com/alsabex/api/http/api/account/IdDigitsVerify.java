/*
 * Sends a string of ID digits to account/my/profile/id/digits/verify/get/ and exposes the server's
 * valid flag as a boolean. The request serializes the digits under id_digits. IdDigitsVerifyLoader
 * then reads the top-level JSON object and builds IdDigitsVerifyResponse from it.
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

public final class IdDigitsVerify {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class IdDigitsVerifyRequest extends ApiRequest<IdDigitsVerifyResponse> {

        private final String idDigits;

        public IdDigitsVerifyRequest(String idDigits) {
            this.idDigits = idDigits;
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // The digits are forwarded exactly as given to the constructor; no local format or
            // length check happens here.
            serializer.put("id_digits", idDigits);
        }

        @Override
        public final String getPath() {
            return "account/my/profile/id/digits/verify/get/";
        }

        @Override
        public final ResultParser<IdDigitsVerifyResponse> createParser(JsonHttpResult result) {
            return new IdDigitsVerifyLoader(result);
        }
    }

    public static final class IdDigitsVerifyResponse extends BaseResponse {
        public final boolean valid;

        public IdDigitsVerifyResponse(JSONObject json) {
            // optBoolean yields false when valid is absent or not boolean-like, so a missing flag
            // reads the same as a rejection.
            valid = json.optBoolean("valid");
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class IdDigitsVerifyLoader extends ResultParser {

        public IdDigitsVerifyLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            // Reads the reply as a JSON object; the verdict sits at its top level, not in a nested
            // field.
            JSONObject json = context.getJsonObject();
            return new IdDigitsVerifyResponse(json);
        }
    }
}
