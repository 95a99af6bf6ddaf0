/*
 * Asks the server to resend the account's notifications by posting to
 * account/notifications/resend/ with no parameters. The request's createParser hands the reply to
 * NotificationResendCall. That parser builds a NotificationResendResponse holding the reply's
 * integer code and message text. The path alone selects the action, so the request needs no state
 * of its own.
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

public final class NotificationResendApi {

    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class NotificationResendRequest extends ApiRequest<NotificationResendResponse> {
        /**
         * Writes nothing. The endpoint path is all this request needs.
         */
        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/notifications/resend/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<NotificationResendResponse> createParser(JsonHttpResult context) {
            return new NotificationResendCall(context);
        }
    }

    public static final class NotificationResendResponse extends BaseResponse {
        public final int code;
        public final String message;

        public NotificationResendResponse(JSONObject json) {
            // Missing keys give code 0 and message "", so the response always has non-null fields.
            this.code = json.optInt("code");
            this.message = json.optString("message");
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class NotificationResendCall extends ResultParser<NotificationResendResponse> {
        public NotificationResendCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final NotificationResendResponse doParse() throws Exception {
            // The reply's JSON object is passed whole to the response, which reads code and
            // message from its top level.
            return new NotificationResendResponse(this.context.getJsonObject());
        }
    }
}
