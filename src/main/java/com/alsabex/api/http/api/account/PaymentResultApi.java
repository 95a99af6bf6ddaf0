/*
 * Sends a GET to a caller-supplied payment result URL and reads the JSON reply into a flat
 * PaymentResult. PaymentResultEndpoint parses the raw URL once in its constructor.
 * getCustomTargetUrl reports that URL back whole, getPath gives no path, and serializeParams
 * copies each query parameter into the serializer. createParser hands the HTTP result to
 * PaymentResultRequest, whose doParse passes the JSON object to the PaymentResult constructor.
 * That constructor copies twenty-one fields from snake_case keys.
 */
package com.alsabex.api.http.api.account;

import android.net.Uri;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class PaymentResultApi {
    /**
     * PaymentResult calls methods on the JSON object directly, so the reply must parse to a JSON
     * object for doParse to succeed.
     */
    public static final class PaymentResultRequest extends ResultParser<PaymentResult> {
        public PaymentResultRequest(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PaymentResult doParse() throws Exception {
            JSONObject jsonObject = context.getJsonObject();
            return new PaymentResult(jsonObject);
        }
    }

    @RequestOptions(method = HttpMethodType.GET, encodeJson = true)
    public static final  class PaymentResultEndpoint extends ApiRequest<PaymentResult> {
        /**
         * Parsed once and shared by getCustomTargetUrl and serializeParams, so both see the same
         * URL.
         */
        private Uri uri;
        public PaymentResultEndpoint(final String rawUrl) {
            // Uri.parse keeps the string as given, so getCustomTargetUrl later returns the same
            // text, query included.
            uri = Uri.parse(rawUrl);
        }

        @Override
        public final String getCustomTargetUrl() {
            return uri.toString();
        }

        @Override
        public final ResultParser<PaymentResult> createParser(JsonHttpResult response) {
            return new PaymentResultRequest(response);
        }

        @Override
        public final String getPath() {
            // Returns null as the path, which leaves the full URL from getCustomTargetUrl as the
            // only address this endpoint provides.
            return null;
        }
        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
            // Each distinct query name is put once with its first value, and names and values
            // arrive decoded. For example, a query of ref=7&status=ok&ref=8 puts ref=7 and
            // status=ok.
            for(String key : uri.getQueryParameterNames()) {
                s.put(key, uri.getQueryParameter(key));
            }
        }
    }

    public static final class PaymentResult extends BaseResponse {
        public final String accountNumber;
        public final int id;
        public final String refNum;
        public final double amount;
        public final String status;
        public final String bank;
        public final String paytype;
        public final String tmCurrency;
        public final String tmApprovalCode;
        public final String tmBankResponse;
        public final String recurrentToken;
        public final String tmCcLast4Digit;
        public final String tmErrorMessage;
        public final String tmError;
        public final String cancellationTmBankResponse;
        public final String cancellationTmApprovalCode;
        public final String cancellationTmErrorMessage;
        public final String cancellationTmError;
        public final String createdAt;
        public final String updatedAt;
        public final String mobileNumber;

        /**
         * Missing keys fall back to org.json defaults: id becomes 0, amount becomes NaN rather
         * than 0, and each string becomes empty. A missing key therefore reads the same as an
         * empty string value.
         */
        public PaymentResult(JSONObject jsonObject) {
            id = jsonObject.optInt("id");
            accountNumber = jsonObject.optString("account_number");
            refNum = jsonObject.optString("ref_num");
            // optDouble also converts numeric strings, so "12.50" gives 12.5, while a non-numeric
            // value gives NaN.
            amount = jsonObject.optDouble("amount");
            status = jsonObject.optString("status");
            bank = jsonObject.optString("bank");
            paytype = jsonObject.optString("paytype");
            tmCurrency = jsonObject.optString("tm_currency");
            tmApprovalCode = jsonObject.optString("tm_approval_code");
            tmBankResponse = jsonObject.optString("tm_bank_response");
            recurrentToken = jsonObject.optString("recurrent_token");
            tmCcLast4Digit = jsonObject.optString("tm_cc_last4_digit");
            tmErrorMessage = jsonObject.optString("tm_error_message");
            tmError = jsonObject.optString("tm_error");
            cancellationTmBankResponse = jsonObject.optString("cancellation_tm_bank_response");
            cancellationTmApprovalCode = jsonObject.optString("cancellation_tm_approval_code");
            cancellationTmErrorMessage = jsonObject.optString("cancellation_tm_error_message");
            cancellationTmError = jsonObject.optString("cancellation_tm_error");
            createdAt = jsonObject.optString("created_at");
            updatedAt = jsonObject.optString("updated_at");
            mobileNumber = jsonObject.optString("mobile_number");
        }

        @Override
        public final String toString() {

            // Appends every field with its string values quoted, then the superclass text after a
            // space. A reply with none of the keys shows id=0 and amount=NaN.
            return new StringBuilder("Result{")
                    .append("accountNumber='").append(accountNumber).append('\'')
                    .append(", id=").append(id)
                    .append(", refNum='").append(refNum).append('\'')
                    .append(", amount=").append(amount)
                    .append(", status='").append(status).append('\'')
                    .append(", bank='").append(bank).append('\'')
                    .append(", paytype='").append(paytype).append('\'')
                    .append(", tmCurrency='").append(tmCurrency).append('\'')
                    .append(", tmApprovalCode='").append(tmApprovalCode).append('\'')
                    .append(", tmBankResponse='").append(tmBankResponse).append('\'')
                    .append(", recurrentToken='").append(recurrentToken).append('\'')
                    .append(", tmCcLast4Digit='").append(tmCcLast4Digit).append('\'')
                    .append(", tmErrorMessage='").append(tmErrorMessage).append('\'')
                    .append(", tmError='").append(tmError).append('\'')
                    .append(", cancellationTmBankResponse='").append(cancellationTmBankResponse).append('\'')
                    .append(", cancellationTmApprovalCode='").append(cancellationTmApprovalCode).append('\'')
                    .append(", cancellationTmErrorMessage='").append(cancellationTmErrorMessage).append('\'')
                    .append(", cancellationTmError='").append(cancellationTmError).append('\'')
                    .append(", createdAt='").append(createdAt).append('\'')
                    .append(", updatedAt='").append(updatedAt).append('\'')
                    .append(", mobileNumber='").append(mobileNumber).append('\'')
                    .append('}').append(" ").append(super.toString()).toString();
        }
    }
}
