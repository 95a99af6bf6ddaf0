/*
 * Posts a plan upgrade for a named plan, optionally with a start date, and reads back a numeric
 * code. The constructor formats the date into a string once. serializeParams sends that string
 * only when it is present, and getPath builds the URL from the plan name in lower case.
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
import com.alsabex.api.util.ModelParser;

import java.util.Date;

import org.json.JSONObject;

public final class PlanUpgradeApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class PlanUpgradeRequest extends ApiRequest<PlanUpgradeResponse> {

        private String planName = "";

        /**
         * Stays empty unless a start date is given, and that empty value is what makes
         * serializeParams send no fields.
         */
        private String startDate = "";

        public PlanUpgradeRequest(String planName, Date startDate) {
            this.planName = planName;
            if(startDate != null) {
                // The date is formatted here, so the request keeps only its text form; a null date
                // leaves startDate empty.
                this.startDate = ModelParser.formatDate(startDate, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            if(!TextUtils.isEmpty(startDate)) {
                serializer.put("start_date", startDate);
            }
        }

        /**
         * The plan name goes into the path in lower case, so "Pro" yields
         * "account/my/profile/plan/pro/upgrade/". A null or empty name falls back to a fixed
         * default plan name.
         */
        @Override
        public final String getPath() {
            String path = "";

            if(!TextUtils.isEmpty(planName)) {
                path = "account/my/profile/plan/" + planName.toLowerCase();
            } else {
                path = "account/my/profile/plan/" + "CirclesZero".toLowerCase();
            }

            return path + "/upgrade/";
        }

        @Override
        public final ResultParser<PlanUpgradeResponse> createParser(JsonHttpResult result) {
            return new PlanUpgradeTask(result);
        }
    }

    public static final class PlanUpgradeTask extends ResultParser {

        public PlanUpgradeTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new PlanUpgradeResponse(result);
        }
    }

    public static final class PlanUpgradeResponse extends BaseResponse {

        public final int code;

        public PlanUpgradeResponse(JSONObject result) {
            // optInt gives 0 when code is missing or not numeric.
            code = result.optInt("code");
        }
    }

}
