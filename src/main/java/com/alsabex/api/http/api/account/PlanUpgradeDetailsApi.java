/*
 * Fetches the details for upgrading a plan through a GET that sends no parameters and names the
 * plan in its path. The response reads code and status from the root object. It then builds an
 * upgrade model from the nested "result" object, including an optional plan_details part with an
 * id and an amount.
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
import com.alsabex.api.model.account.CirclesZeroPlanUpgradeModel;
import com.alsabex.api.model.account.UpgradePlanDetailsModel;
import com.alsabex.api.util.ModelParser;

import org.json.JSONObject;

public final class PlanUpgradeDetailsApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class PlanUpgradeDetailsRequest extends ApiRequest<PlanUpgradeDetailsResponse> {

        private String planName = "";

        public PlanUpgradeDetailsRequest(String planName) {
            this.planName = planName;
        }

        /**
         * Sends nothing; the plan name travels only in the path.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        /**
         * Lowercases the plan name, so "Pro" gives
         * "account/my/profile/plan/pro/upgrade/details/get/". A null or empty name uses a fixed
         * default plan name instead.
         */
        @Override
        public final String getPath() {
            String path = "";

            if(!TextUtils.isEmpty(planName)) {
                path = "account/my/profile/plan/" + planName.toLowerCase();
            } else {
                path = "account/my/profile/plan/" + "CirclesZero".toLowerCase();
            }

            return path + "/upgrade/details/get/";
        }

        @Override
        public final ResultParser<PlanUpgradeDetailsResponse> createParser(JsonHttpResult result) {
            return new PlanUpgradeDetailsTask(result);
        }
    }

    public static final class PlanUpgradeDetailsTask extends ResultParser {

        public PlanUpgradeDetailsTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new PlanUpgradeDetailsResponse(result);
        }
    }

    public static final class PlanUpgradeDetailsResponse extends BaseResponse {

        /**
         * These fields are not final. code comes from optInt, so it is 0 when the reply lacks it.
         */
        public int code;

        public String status;

        /**
         * Stays null when the reply has no result object, and then none of the upgrade details are
         * available.
         */
        public CirclesZeroPlanUpgradeModel upgradeModel;

        public PlanUpgradeDetailsResponse(JSONObject resultObj) {
            code = resultObj.optInt("code");
            // Passes null as the default for this string and for every string read below, instead
            // of relying on optString.
            status = ModelParser.optStringOrDefault(resultObj, "status", null);

            final JSONObject result = resultObj.optJSONObject("result");

            if(result != null) {
                String banner_image_url = ModelParser.optStringOrDefault(result, "banner_image_url", null);
                final JSONObject plan_details = result.optJSONObject("plan_details");

                // Stays null when plan_details is absent; the upgrade model is still built, with a
                // null details part.
                UpgradePlanDetailsModel details = null;
                if(plan_details != null) {
                    final String id = ModelParser.optStringOrDefault(plan_details, "id", null);
                    // optDouble yields NaN, not 0, when amount is missing or not numeric.
                    final double amount = plan_details.optDouble("amount");

                    details = new UpgradePlanDetailsModel(id, amount);
                }

                final String title = ModelParser.optStringOrDefault(result, "title", null);
                final String subtitle = ModelParser.optStringOrDefault(result, "subtitle", null);
                final String no_card_error_header = ModelParser.optStringOrDefault(result, "no_card_error_header", null);
                final String no_card_error_message = ModelParser.optStringOrDefault(result, "no_card_error_message", null);
                final String button_title = ModelParser.optStringOrDefault(result, "button_title", null);

                upgradeModel = new CirclesZeroPlanUpgradeModel(banner_image_url, title, subtitle, no_card_error_header, no_card_error_message, button_title, details);
            }
        }

        /**
         * Always returns an empty string.
         */
        @Override
        public final String toString() {
            return "";
        }
    }
}
