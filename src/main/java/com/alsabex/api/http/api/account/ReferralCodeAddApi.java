/*
 * Adds a referral code to the account by posting it to account/referral/code/add/. createParser
 * hands the reply to ReferralCodeAddCall. That parser builds a ReferralCodeAddResponse pairing the
 * reply's integer code with a string in a CodeMessagePair. The code given at construction is the
 * only body parameter.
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
import com.alsabex.api.model.account.CodeMessagePair;

import org.json.JSONObject;

public final class ReferralCodeAddApi {

    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class ReferralCodeAddRequest extends ApiRequest<ReferralCodeAddResponse> {
        private final String code;

        public ReferralCodeAddRequest(String code) {
            this.code = code;
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // The code is sent exactly as given, under the key code.
            serializer.put("code", this.code);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/referral/code/add/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<ReferralCodeAddResponse> createParser(JsonHttpResult context) {
            return new ReferralCodeAddCall(context);
        }
    }

    public static final class ReferralCodeAddResponse extends BaseResponse {
        public final CodeMessagePair referralCode;

        public ReferralCodeAddResponse(JSONObject json) {
            // A reply without code gives 0 through optInt.
            int code = json.optInt("code");
            // The text half of the pair is taken from the reply's referralCode key, not from a
            // message key. A missing key gives "".
            String message = json.optString("referralCode");
            this.referralCode = new CodeMessagePair(code, message);
        }
    }

    public static final class ReferralCodeAddCall extends ResultParser<ReferralCodeAddResponse> {
        public ReferralCodeAddCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final ReferralCodeAddResponse doParse() throws Exception {
            // The reply object goes whole to the response constructor, which reads only its top
            // level.
            JSONObject json = this.context.getJsonObject();
            return new ReferralCodeAddResponse(json);
        }
    }
}
