/*
 * Requests the account's plan usage and builds two models from the JSON reply: data usage from the
 * "data" object and other usage from the "other" object. PlanUsageEndpoint sends no parameters and
 * hands the HTTP result to PlanUsageRequest, whose doParse passes the JSON object to the
 * PlanUsageResponse constructor. That constructor uses ApiModelParser for usage entries, prices
 * and promotions. Its own helpers, parseUsageDataList and parseUsageCategory, handle the nested
 * groups. Either model is null when its object is absent from the reply.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.AppType;
import com.alsabex.api.model.account.DataUsageModel;
import com.alsabex.api.model.account.OtherUsageModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.PricePerUnit;
import com.alsabex.api.model.account.PromotionModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageAppModel;
import com.alsabex.api.model.account.UsageCategoryModel;
import com.alsabex.api.model.account.UsageDataModel;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PlanUsageApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final  class PlanUsageEndpoint extends ApiRequest<PlanUsageResponse> {
        @Override
        public final ResultParser<PlanUsageResponse> createParser(JsonHttpResult response) {
            return new PlanUsageRequest(response);
        }

        @Override
        public final String getPath() {
            return "account/usage/plan/get/";
        }
        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {

        }
    }

    public static class PlanUsageResponse extends BaseResponse {
        public final DataUsageModel dataUsage;
        public final OtherUsageModel otherUsage;

        public PlanUsageResponse(JSONObject jsonObject) {
            //DataUsage
            JSONObject dataUsageJson = jsonObject.optJSONObject("data");
            // Five data buckets are read by key from the same object, all typed as data usage,
            // plus the promotion from "promotion_text". The constructor takes them in the order
            // basic, extra, bonus, boost, plus.
            if (dataUsageJson != null) {
                UsageDataModel basic = ApiModelParser.parseUsageData(dataUsageJson, "basic", UsageType.data);
                UsageDataModel extra = ApiModelParser.parseUsageData(dataUsageJson, "extra", UsageType.data);
                UsageDataModel bonus = ApiModelParser.parseUsageData(dataUsageJson, "bonus", UsageType.data);
                UsageDataModel boost = ApiModelParser.parseUsageData(dataUsageJson, "boost", UsageType.data);
                UsageDataModel extractPlus = ApiModelParser.parseUsageData(dataUsageJson, "plus", UsageType.data);
                PromotionModel promotion = ApiModelParser.parsePromotion(dataUsageJson.optJSONObject("promotion_text"));
                dataUsage = new DataUsageModel(basic, extra, bonus, boost, extractPlus, promotion);
            } else {
                // A missing "data" object leaves dataUsage null rather than an empty model, so
                // callers must check it.
                dataUsage = null;
            }
            //OtherUsage
            JSONObject otherUsageJson = jsonObject.optJSONObject("other");
            if (otherUsageJson != null) {
                // Both "basic" and "boost" share the calls/sms layout, so one helper serves both.
                List<UsageDataModel> basic = parseUsageDataList(otherUsageJson.optJSONObject("basic"));
                JSONObject payAsYouGo = otherUsageJson.optJSONObject("pay_as_you_go");
                List<UsageCategoryModel> payAsYouGoList = new ArrayList<>();
                // Each category comes back null when its object or its "total" is missing, and
                // only non-null categories are added.
                if (payAsYouGo != null) {
                    UsageCategoryModel local_calls = parseUsageCategory(payAsYouGo.optJSONObject("calls"), UsageType.local_calls);
                    UsageCategoryModel local_sms = parseUsageCategory(payAsYouGo.optJSONObject("sms"), UsageType.local_sms);

                    UsageCategoryModel idd_calls = parseUsageCategory(payAsYouGo.optJSONObject("calls_idd"), UsageType.idd_calls);
                    UsageCategoryModel idd_sms = parseUsageCategory(payAsYouGo.optJSONObject("sms_idd"), UsageType.idd_sms);

                    UsageCategoryModel roaming_data = parseUsageCategory(payAsYouGo.optJSONObject("data_roam"), UsageType.roaming_data);
                    UsageCategoryModel roaming_sms = parseUsageCategory(payAsYouGo.optJSONObject("sms_roam"), UsageType.roaming_sms);
                    UsageCategoryModel roaming_calls = parseUsageCategory(payAsYouGo.optJSONObject("calls_roam"), UsageType.roaming_calls);

                    // The adds run in a fixed order: local calls and SMS, then IDD, then roaming
                    // data, SMS and calls. That order sets the list order, so if only "sms" and
                    // "data_roam" have totals the list is [local_sms, roaming_data].
                    if (local_calls != null) {
                        payAsYouGoList.add(local_calls);
                    }
                    if (local_sms != null) {
                        payAsYouGoList.add(local_sms);
                    }
                    if (idd_calls != null) {
                        payAsYouGoList.add(idd_calls);
                    }
                    if (idd_sms != null) {
                        payAsYouGoList.add(idd_sms);
                    }
                    if (roaming_data != null) {
                        payAsYouGoList.add(roaming_data);
                    }
                    if (roaming_sms != null) {
                        payAsYouGoList.add(roaming_sms);
                    }
                    if (roaming_calls != null) {
                        payAsYouGoList.add(roaming_calls);
                    }
                }
                //Apps usage
                JSONObject appsUsage = otherUsageJson.optJSONObject("apps");
                // Created before the check, so apps is an empty list rather than null when "apps"
                // is missing.
                List<UsageAppModel> appsList = new ArrayList<>();
                if (appsUsage != null) {
                    // Only the "gentwo" entry is read, so appsList holds at most one app.
                    JSONObject gentwoApp = appsUsage.optJSONObject("gentwo");
                    if (gentwoApp != null) {
                        // optBoolean gives false when "installed" is missing.
                        boolean installed = gentwoApp.optBoolean("installed");
                        PriceModel usedPrice = null, leftPrice = null;
                        JSONObject creditJson = gentwoApp.optJSONObject("credits");
                        // Without "credits" both prices stay null, and the app is still added.
                        if (creditJson != null) {
                            usedPrice = ApiModelParser.parsePrice(creditJson.optJSONObject("used"));
                            leftPrice = ApiModelParser.parsePrice(creditJson.optJSONObject("left"));
                        }
                        UsageAppModel app = new UsageAppModel(AppType.gentwo, installed, usedPrice, leftPrice);
                        appsList.add(app);
                    }
                }
                List<UsageDataModel> boost = parseUsageDataList(otherUsageJson.optJSONObject("boost"));
                PromotionModel promotion = ApiModelParser.parsePromotion(otherUsageJson.optJSONObject("promotion_text"));
                otherUsage = new OtherUsageModel(basic, payAsYouGoList, appsList, boost, promotion);
            } else {
                otherUsage = null;
            }
        }

        /**
         * A present object always yields exactly two entries, calls then SMS, typed as local calls
         * and local SMS even for the boost group. A null object yields an empty list, never null.
         */
        private static List<UsageDataModel> parseUsageDataList(JSONObject basic) {
            List<UsageDataModel> basicList = new ArrayList<>();
            if (basic != null) {
                UsageDataModel calls = ApiModelParser.parseUsageData(basic, "calls", UsageType.local_calls);
                UsageDataModel sms = ApiModelParser.parseUsageData(basic, "sms", UsageType.local_sms);
                basicList.add(calls);
                basicList.add(sms);
            }
            return basicList;
        }

        /**
         * Returns null unless both json and its "total" object exist. Value, unit type and prices
         * come from "total", while visible comes from the outer object. A missing value gives NaN,
         * a missing "unit_type" passes an empty string to parseUnitType, and pricePerUnit stays
         * null without "price_per_unit".
         */
        private static UsageCategoryModel parseUsageCategory(JSONObject json, UsageType type) {
            if (json != null) {
                JSONObject total = json.optJSONObject("total");
                if (total != null) {
                    double value = total.optDouble("value");
                    String unitTypeStr = total.optString("unit_type");
                    JSONObject price_per_unit = total.optJSONObject("price_per_unit");
                    PricePerUnit pricePerUnit = null;
                    if (price_per_unit != null) {
                        PriceModel price = ApiModelParser.parsePrice(price_per_unit);
                        // The unit for the per-unit price is read from inside "price_per_unit",
                        // separately from the total's own "unit_type".
                        UnitType unit = ModelParser.parseUnitType(price_per_unit.optString("unit"));
                        pricePerUnit = new PricePerUnit(price, unit);
                    }
                    boolean visible = json.optBoolean("visible");
                    PriceModel price = ApiModelParser.parsePrice(total.optJSONObject("price_total"));
                    UnitType unitType = ModelParser.parseUnitType(unitTypeStr);
                    return new UsageCategoryModel(type, value, unitType, price, pricePerUnit, visible);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static final class PlanUsageRequest extends ResultParser<PlanUsageResponse> {
        public PlanUsageRequest(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PlanUsageResponse doParse() throws Exception {
            // The constructor calls optJSONObject on this object directly, so the reply must parse
            // to a JSON object.
            final JSONObject jsonObject = context.getJsonObject();
            return new PlanUsageResponse(jsonObject);
        }
    }
}
