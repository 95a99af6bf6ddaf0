/*
 * Requests the account dashboard from account/my/dashboard/get/ with no parameters and parses the
 * reply into a DashboardResponse. DashboardLoader passes the top-level JSON object to the response
 * constructor. That constructor reads code and status, then delegates the page content to
 * ApiModelParser.parseDataScreenPage.
 */
package com.alsabex.api.http.api.account;

import static com.alsabex.api.util.ModelParser.optStringOrDefault;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.DataScreenPageModel;

import org.json.JSONObject;

public final class Dashboard {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class DashboardRequest extends ApiRequest<DashboardResponse> {

        public DashboardRequest() {
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/my/dashboard/get/";
        }

        @Override
        public final ResultParser<DashboardResponse> createParser(JsonHttpResult result) {
            return new DashboardLoader(result);
        }
    }

    public static class DashboardResponse extends BaseResponse {

        public int code;
        public String status;
        public DataScreenPageModel dashboard;

        public DashboardResponse(JSONObject json) {
            // optInt gives 0 when code is absent or not numeric, so a missing code reads the same
            // as a literal 0.
            code = json.optInt("code");
            status = optStringOrDefault(json, "status", null);
            // The whole top-level object is passed rather than a nested field, so the page parser
            // reads from the same level as code and status.
            dashboard = ApiModelParser.parseDataScreenPage(json);
        }
    }

    public static final class DashboardLoader extends ResultParser {

        public DashboardLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            // The top-level JSON object from the result context goes straight to the response
            // constructor with no extra checks.
            JSONObject json = context.getJsonObject();
            return new DashboardResponse(json);
        }
    }
}
