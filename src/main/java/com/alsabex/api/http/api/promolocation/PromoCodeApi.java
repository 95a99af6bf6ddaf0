/*
 * Posts a promo id and a code to account/promotions/location/promo/set/ as URL-encoded parameters,
 * and reads back a single integer "code" from the reply. CodeRequest holds both strings from
 * construction and writes them unchanged. CodeParser takes the context's JSON object and builds a
 * CodeResponse from it.
 */
package com.alsabex.api.http.api.promolocation;

import android.util.Log;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class PromoCodeApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        type = HttpType.URLENCODED,
        clearSession = true,
        clearCookies = true,
        useParamsAsBody =  true
    )
    public static final class CodeRequest extends ApiRequest<CodeResponse> {
        private final String promoId;
        private final String code;

        public CodeRequest (String promoId, String code) {
            this.promoId = promoId;
            this.code = code;
        }

        @Override
        public final String getPath () {
            return "account/promotions/location/promo/set/";
        }

        @Override
        public final void serializeParams (Serializer<?> serializer) throws
                SerializeException {
            // code from arguments of constructor.
            serializer.put("code", this.code);
            // Both values are written exactly as given, with no null or empty check.
            serializer.put("promoId", this.promoId);
        }

        @Override
        public final ResultParser<CodeResponse> createParser (JsonHttpResult result) {
            return new CodeParser(result);
        }
    }

    public static final class CodeResponse extends BaseResponse {
        public final int code;

        public CodeResponse (JSONObject response) {
            // Logs the whole reply at debug level under the tag PromoLocationCode before reading
            // it.
            Log.d("PromoLocationCode", response.toString());
            // optInt falls back to 0 when "code" is missing or cannot be read as a number, so a 0
            // here cannot be told apart from an absent field.
            this.code = response.optInt("code");
        }
    }

    public static final class CodeParser extends ResultParser {
        public CodeParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse () throws Exception {
            final JSONObject json = this.context.getJsonObject();
            return new CodeResponse(json);
        }
    }
}
