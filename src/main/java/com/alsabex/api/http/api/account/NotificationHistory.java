/*
 * Fetches notification history from account/notifications/history/get/, with an anchor value as
 * the only parameter, and turns the reply into a list of ContactRecord. Unlike the object-based
 * responses in this package, the loader reads the result as a top-level JSON array. It passes that
 * array directly to the response constructor, which hands each element to
 * ApiModelParser.parseMessage and filters the output.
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
import com.alsabex.api.model.account.ContactRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class NotificationHistory {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class NotificationHistoryRequest extends ApiRequest<NotificationHistoryResponse> {

        private final String anchor;

        public NotificationHistoryRequest(String anchor) {
            this.anchor = anchor;
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            // The anchor is forwarded unchanged from the constructor; nothing here validates it.
            serializer.put("anchor", anchor);
        }

        @Override
        public final String getPath() {
            return "account/notifications/history/get/";
        }

        @Override
        public final ResultParser<NotificationHistoryResponse> createParser(JsonHttpResult result) {
            return new NotificationHistoryLoader(result);
        }
    }

    public static final class NotificationHistoryResponse extends BaseResponse {

        public final List<ContactRecord> notifications;

        public NotificationHistoryResponse(JSONArray notifications) {
            List<ContactRecord> list = new ArrayList<>();
            if (notifications != null) {
                for (int i = 0; i < notifications.length(); i++) {
                    ContactRecord contactRecord = ApiModelParser.parseMessage(notifications.optJSONObject(i));
                    // Records that parse to null or carry a null status are dropped. For example,
                    // five elements where one parses with a null status give four notifications.
                    if (contactRecord != null && contactRecord.status != null) {
                        list.add(contactRecord);
                    }
                }
            }
            // Assigned a fresh list in every case, so a null array yields an empty, non-null list.
            this.notifications = list;
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class NotificationHistoryLoader extends ResultParser {

        public NotificationHistoryLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            // getJsonArray is used instead of getJsonObject because this reply's top level is an
            // array.
            JSONArray json = context.getJsonArray();
            return new NotificationHistoryResponse(json);
        }
    }
}
