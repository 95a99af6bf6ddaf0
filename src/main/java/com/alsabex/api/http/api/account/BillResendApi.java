/*
 * Asks the server to resend a bill by posting a bill id and a formatted date to
 * account/history/bills/resend/, and turns the reply into a code and message pair.
 * BillResendRequest holds the two values and writes them as body parameters. Its createParser
 * hands the HTTP result to BillResendCall. That parser's doParse passes the reply's JSON object to
 * the BillResendResponse constructor, which reads the code and message.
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
import com.alsabex.api.model.account.IdLabelPair;
import com.alsabex.api.util.ModelParser;

import java.util.Date;

import org.json.JSONObject;

public final class BillResendApi {

    /**
     * Options for this request: POST, parameters sent as the body, and the session and cookies
     * cleared.
     */
    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class BillResendRequest extends ApiRequest<BillResendResponse> {
        private final String date;
        private final String id;

        public BillResendRequest(String id, Date date) {
            this.id = id;
            // The date is formatted once, at construction, so serializeParams only sends the
            // stored string. The pattern ends in a literal Z, which gives text of the form
            // yyyy-MM-ddTHH:mm:ss.SSSZ.
            this.date = ModelParser.formatDate(date, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // The id and the formatted date are the only body parameters, written in this order.
            serializer.put("id", this.id);
            serializer.put("date", this.date);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/history/bills/resend/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<BillResendResponse> createParser(JsonHttpResult context) {
            return new BillResendCall(context);
        }
    }

    public static final class BillResendResponse extends BaseResponse {
        public final IdLabelPair resendResult;

        public BillResendResponse(JSONObject json) {
            // optInt gives 0 and optString gives "" when a key is missing, so a reply without code
            // or message still yields a pair of 0 and "".
            int code = json.optInt("code");
            String message = json.optString("message");
            this.resendResult = new IdLabelPair(code, message);
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class BillResendCall extends ResultParser<BillResendResponse> {
        public BillResendCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final BillResendResponse doParse() throws Exception {
            // The whole reply object goes to the response constructor, which picks out the fields
            // it needs.
            return new BillResendResponse(this.context.getJsonObject());
        }
    }
}
