/*
 * Sends a card id and an amount, and maps any reply to an empty CreditCardUpdateResponse. The
 * endpoint keeps the two values from its constructor and writes them in serializeParams.
 * createParser hands the HTTP result to CreditCardUpdateRequest, whose doParse returns a new
 * response without reading the body.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.SerializeException;

public final class CreditCardUpdateApi {
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class CreditCardUpdateEndpoint extends ApiRequest<CreditCardUpdateResponse> {
        /**
         * These defaults keep the no-argument form valid: an empty id means serializeParams writes
         * nothing at all.
         */
        private String cardId = "";
        private double amount = 0.0;
        public CreditCardUpdateEndpoint() {
        }

        public CreditCardUpdateEndpoint(String id, double amount) {
            cardId = id;
            this.amount = amount;
        }

        @Override
        public final ResultParser<CreditCardUpdateResponse> createParser(JsonHttpResult response) {
            return new CreditCardUpdateRequest(response);
        }

        @Override
        public final String getPath() {
            return "account/my/profile/creditcard/update/";
        }

        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
            // TextUtils.isEmpty is true for null or length zero, so amount is sent only together
            // with a non-empty id. For example, new CreditCardUpdateEndpoint("c1", 9.5) writes
            // id=c1 and amount=9.5.
            if (!TextUtils.isEmpty(cardId)) {
                s.put("id", cardId);
                s.put("amount", amount);
            }
        }
    }

    public static final class CreditCardUpdateResponse extends BaseResponse {
    }

    public static final class CreditCardUpdateRequest extends ResultParser<CreditCardUpdateResponse> {
        public CreditCardUpdateRequest(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final CreditCardUpdateResponse doParse() throws Exception {
            return new CreditCardUpdateResponse();
        }
    }
}
