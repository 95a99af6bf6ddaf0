/*
 * Sends a POST that changes a top-up addon subscription and reads back a numeric status. The
 * caller fixes every choice in the constructor, and serializeParams turns those choices into
 * request fields. The parser wraps the root JSON object in a response that keeps only the status.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.SubscribeAction;

import org.json.JSONObject;

public final class AddonTopupUpdateApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class AddonTopupUpdateRequest extends ApiRequest<AddonTopupUpdateResponse> {

        private final String subscriptionId;

        private final String freeId;

        private final SubscribeAction action;

        private final PaymentType payment;

        /**
         * Only takes effect when subscriptionId is non-empty, and even then freeId must be
         * non-empty too.
         */
        private final boolean useFreeId;

        public AddonTopupUpdateRequest(String subscriptionId, String freeId, SubscribeAction action, PaymentType payment, boolean useFreeId) {
            this.subscriptionId = subscriptionId;
            this.freeId = freeId;
            this.action = action;
            this.payment = payment;
            this.useFreeId = useFreeId;
        }

        /**
         * Which fields are sent depends on subscriptionId: a null or empty id sends neither id nor
         * free_id, even when useFreeId is true. For example, ("s1", "f9", a, p, true) sends
         * free_id=f9, id=s1, action and payment, but ("", "f9", a, p, true) sends only action and
         * payment. Both action and payment must be non-null, since toString is called on each.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            if (!TextUtils.isEmpty(subscriptionId)) {
                if (useFreeId && !TextUtils.isEmpty(freeId)) {
                    serializer.put("free_id", freeId);
                }
                serializer.put("id", subscriptionId);
            }
            serializer.put("action", action.toString());
            serializer.put("payment", payment.toString());
        }

        @Override
        public final String getPath() {
            return "account/addon/topup/update/set/";
        }

        @Override
        public final ResultParser<AddonTopupUpdateResponse> createParser(JsonHttpResult result) {
            return new AddonTopupUpdateTask(result);
        }
    }

    public static final class AddonTopupUpdateTask extends ResultParser {

        public AddonTopupUpdateTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new AddonTopupUpdateResponse(result);
        }

    }

    public static final class AddonTopupUpdateResponse extends BaseResponse {

        public final int status;

        /**
         * optInt gives 0 when status is missing or not a number, so a 0 here cannot be told apart
         * from an absent field.
         */
        public AddonTopupUpdateResponse(JSONObject result) {
            status = result.optInt("status");
        }
    }

}
