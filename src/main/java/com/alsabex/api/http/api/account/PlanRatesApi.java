/*
 * Fetches the rate tables of one plan with a GET whose path carries the plan id. The response
 * constructor reads three rate containers through ApiModelParser. It builds the roaming container
 * by hand, walking the roaming list and gathering the rate items of every element into one flat
 * list under the roaming title and subtitle. It reads a few plain fields last: the code, the plan
 * id, the providers and the prefix.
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
import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.api.model.account.RateItemModel;
import com.alsabex.api.model.account.RateModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlanRatesApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class PlanRatesRequest extends ApiRequest<PlanRatesResponse> {

        /**
         * Placed directly into the URL path without escaping, so its text must be valid inside a
         * path segment; for example, "42" gives "plan/get/rates/42/".
         */
        private final String planId;

        public PlanRatesRequest(String planId) {

            this.planId = planId;
        }

        /**
         * Empty, because the plan id travels in the path.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "plan/get/rates/" + planId + "/";
        }

        @Override
        public final ResultParser<PlanRatesResponse> createParser(JsonHttpResult result) {
            return new PlanRatesTask(result);
        }
    }

    public static final class PlanRatesTask extends ResultParser {

        public PlanRatesTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new PlanRatesResponse(result);
        }
    }

    public static final class PlanRatesResponse extends BaseResponse {

        public final RateContainerModel gentwo;

        public final RateContainerModel idd002;

        public final RateContainerModel idd021;

        public final RateContainerModel roaming;

        public final int planId;

        public final int code;

        public final String providers;

        public final String prefix;

        public PlanRatesResponse(JSONObject result) {
            gentwo = ApiModelParser.parseRateContainer(result.optJSONObject("gentwo"), null);
            idd002 = ApiModelParser.parseRateContainer(result.optJSONObject("idd002"), null);
            idd021 = ApiModelParser.parseRateContainer(result.optJSONObject("idd021"), null);

            // Stays null when the reply has no roaming object. When that object is present, a
            // container is built even if its list is missing, and it then holds an empty item
            // list.
            RateContainerModel roamingRates = null;

            final JSONObject roamingObj = result.optJSONObject("roaming");
            if (roamingObj != null) {

                final String title = roamingObj.optString("title");
                final String subtitle = roamingObj.optString("subtitle");
                final JSONArray list = roamingObj.optJSONArray("list");

                // One flat list serves all roaming elements. Each element adds up to four items,
                // in the order data, data_roamer, calls and sms, so two elements that have all
                // four parts yield eight items, and the boundaries between elements are lost.
                final List<RateItemModel> items = new ArrayList<>();

                if (list != null) {
                    for (int i = 0; i < list.length(); i++) {

                        final JSONObject roamingElement = list.optJSONObject(i);
                        final String roamingTitle = roamingElement.optString("title");
                        final String roamingSubtitle = roamingElement.optString("subtitle");
                        final int roamingPrefix = roamingElement.optInt("prefix");

                        final RateModel dataGb = new RateModel(null, null, null, ApiModelParser.parsePrice(roamingElement.optJSONObject("price")), null, null);

                        // data and data_roamer are read through parseSingleRateItem, while calls
                        // and sms are read through parseRateItem. Any part that comes back null is
                        // left out of the list below.
                        final RateItemModel data = ApiModelParser.parseSingleRateItem(roamingElement.optJSONObject("data"));
                        final RateItemModel roamer_data = ApiModelParser.parseSingleRateItem(roamingElement.optJSONObject("data_roamer"));
                        final RateItemModel calls = ApiModelParser.parseRateItem(roamingElement.optJSONObject("calls"));
                        final RateItemModel sms = ApiModelParser.parseRateItem(roamingElement.optJSONObject("sms"));

                        if (data != null) {
                            items.add(data);
                        }

                        if (roamer_data != null) {
                            items.add(roamer_data);
                        }

                        if (calls != null) {
                            items.add(calls);
                        }

                        if (sms != null) {
                            items.add(sms);
                        }
                    }
                }

                roamingRates = new RateContainerModel(title, subtitle, items);
            }

            roaming = roamingRates;

            code = result.optInt("code");
            // The key in the reply is spelled planID, unlike the field name.
            planId = result.optInt("planID");
            providers = result.optString("providers");
            prefix = result.optString("prefix");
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
