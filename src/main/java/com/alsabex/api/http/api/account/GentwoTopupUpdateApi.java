/*
 * Posts an action for a Gentwo top-up subscription and reads back a numeric status. The
 * constructor stores the subscription id and the action, and serializeParams turns them into
 * fields. The parser passes the root JSON object to a response that keeps only the status.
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
import com.alsabex.api.model.account.SubscribeAction;

import org.json.JSONObject;

public final class GentwoTopupUpdateApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class GentwoTopupUpdateRequest extends ApiRequest<GentwoTopupUpdateResponse> {

        /**
         * Optional; when it is null or empty, the request carries no id field.
         */
        private final String subscriptionId;

        private final SubscribeAction action;

        public GentwoTopupUpdateRequest(String subscriptionId, SubscribeAction action) {
            this.subscriptionId = subscriptionId;
            this.action = action;

        }

        /**
         * id is written only for a non-empty subscriptionId, while action is always written, so an
         * empty id gives a request that holds just the action. action must not be null, since its
         * toString is called.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            if (!TextUtils.isEmpty(subscriptionId)) {
                serializer.put("id", subscriptionId);
            }
            serializer.put("action", action.toString());
        }

        @Override
        public final String getPath() {
            return "account/addon/apps/gentwo/topup/update/set/";
        }

        @Override
        public final ResultParser<GentwoTopupUpdateResponse> createParser(JsonHttpResult result) {
            return new GentwoTopupUpdateTask(result);
        }
    }

    public static final class GentwoTopupUpdateTask extends ResultParser {

        public GentwoTopupUpdateTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new GentwoTopupUpdateResponse(result);
        }

    }

    public static final class GentwoTopupUpdateResponse extends BaseResponse {

        public final int status;

        /**
         * optInt returns 0 when status is missing or not a number, so 0 also stands for an absent
         * status.
         */
        public GentwoTopupUpdateResponse(JSONObject result) {
            status = result.optInt("status");
        }
    }
}
