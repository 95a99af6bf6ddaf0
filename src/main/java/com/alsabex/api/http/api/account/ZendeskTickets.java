/*
 * Fetches the account's support tickets. The request sends no parameters, and the fetcher reads
 * the reply as a JSON object. The result stores the object's numeric code and converts each object
 * in its result array into a ticket model with an update time, subject, description and status.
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
import com.alsabex.api.model.account.ZendeskTicketModel;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZendeskTickets {

    @RequestOptions(useParamsAsBody = true, method = HttpMethodType.GET, clearSession = true, clearCookies = true)
    public static final class ZendeskTicketsRequest extends ApiRequest<ZendeskTicketsResult> {

        @Override
        public final String getPath() {
            return "account/zendeskTickets/";
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final ResultParser createParser(JsonHttpResult jsonResult) {
            return new ZendeskTicketsFetcher(jsonResult);
        }
    }

    public static final class ZendeskTicketsResult extends BaseResponse {

        /**
         * Taken from the top-level code key; optInt yields 0 when it is absent.
         */
        public final int code;
        /**
         * Created empty up front, so it is never null and stays empty when result is missing or is
         * not an array.
         */
        public final List<ZendeskTicketModel> tickets = new ArrayList<>();

        public ZendeskTicketsResult(JSONObject json) {

            code = json.optInt("code");


            JSONArray zenJSONArray = json.optJSONArray("result");
            if (zenJSONArray != null) {
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array.
                for (int i = 0; i < zenJSONArray.length(); i++) {
                    JSONObject zenJSONObject = zenJSONArray.optJSONObject(i);
                    if (zenJSONObject != null) {

                        String subject = zenJSONObject.optString("subject");
                        String description = zenJSONObject.optString("description");
                        // Ticket times use a pattern without fractional seconds, unlike the
                        // millisecond pattern in the plan and profile parsers.
                        Date upd = ModelParser.parseDate(
                                zenJSONObject.optString("updated_at"),
                                "yyyy-MM-dd'T'HH:mm:ss'Z'");

                        // Unknown statuses are treated as open
                        ZendeskTicketModel.Status heading;
                        // Lowercasing makes the match case-insensitive, so On-Hold maps to
                        // ON_HOLD, while a spelling such as on_hold falls through to the default.
                        // A missing status reads as an empty string and also takes the default.
                        switch (zenJSONObject.optString("status").toLowerCase()) {
                            case "open":
                                heading = ZendeskTicketModel.Status.OPEN;
                                break;
                            case "resolved":
                                heading = ZendeskTicketModel.Status.RESOLVED;
                                break;
                            case "closed":
                                heading = ZendeskTicketModel.Status.CLOSED;
                                break;
                            case "on-hold":
                                heading = ZendeskTicketModel.Status.ON_HOLD;
                                break;
                            case "pending":
                                heading = ZendeskTicketModel.Status.PENDING;
                                break;
                            default:
                                heading = ZendeskTicketModel.Status.OPEN;
                        }

                        tickets.add(new ZendeskTicketModel(upd, subject, description, heading));
                    }
                }
            }
        }
    }

    public static final class ZendeskTicketsFetcher extends ResultParser {

        public ZendeskTicketsFetcher(JsonHttpResult jsonResult) {
            super(jsonResult);
        }

        @Override
        public final Object doParse() throws Exception {
            // Parsing happens in the result constructor, so any exception thrown there propagates
            // out of doParse.
            JSONObject json = this.context.getJsonObject();
            final ZendeskTicketsResult result = new ZendeskTicketsResult(json);
            return result;
        }
    }
}
