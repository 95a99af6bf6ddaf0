/*
 * Loads the account's current plan and turns the nested JSON reply into one UserPlanModel.
 * PlanDetailsRequest sends no parameters, and PlanDetailsFetcher reads the body as a JSON object
 * and passes it to PlanDetailsResult. That constructor walks the basic_plan, bill, billing_cycle,
 * addons_subscribed and autoboost sections in turn, building a model for each. It then combines
 * them with the top-level monkey value into the plan field. Optional sections leave their model
 * null, and two private helpers turn unit/value objects and bonus arrays into models.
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
import com.alsabex.api.model.account.AutoBoostModel;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.BillModel;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.BonusDataModel;
import com.alsabex.api.model.account.BonusModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.BoostUnlimitedModel;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.SubscribedAddon;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.model.account.UserPlanModel;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlanDetails {

    @RequestOptions(useParamsAsBody = true, method = HttpMethodType.GET, clearSession = true, clearCookies = true)
    public static final class PlanDetailsRequest extends ApiRequest<PlanDetailsResult> {

        @Override
        public final String getPath() {
            return "account/my/plan/details/get/";
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final ResultParser<PlanDetailsResult> createParser(JsonHttpResult jsonResult) {
            return new PlanDetailsFetcher(jsonResult);
        }
    }

    public static class PlanDetailsResult extends BaseResponse {

        public final UserPlanModel plan;

        public PlanDetailsResult(JSONObject json) {

            // optLong yields 0 when monkey is absent or not a number, so a missing value reaches
            // UserPlanModel as 0 rather than failing.
            long m = json.optLong("monkey");

            JSONObject basicPlan;
            basicPlan = json.optJSONObject("basic_plan");
            // Each of calls, sms and data goes through parseBasicData, so a missing component
            // becomes null in BasicPlanModel rather than a zero amount.
            BasicDataModel basicCalls = parseBasicData(basicPlan.optJSONObject("calls"));
            BasicDataModel basicSms = parseBasicData(basicPlan.optJSONObject("sms"));
            BasicDataModel basicData = parseBasicData(basicPlan.optJSONObject("data"));
            // optBoolean treats an absent key as false, so each of these four flags defaults to
            // off.
            boolean componentsChanged = basicPlan.optBoolean("components_changed");
            boolean unlimitedData = basicPlan.optBoolean("unlimited_data");
            boolean unlimitedCallsIncoming = basicPlan.optBoolean("unlimited_calls_incoming");
            boolean unlimitedCallsOutgoing = basicPlan.optBoolean("unlimited_calls_outgoing");
            // The local p is reassigned below for the bill and autoboost prices. BasicPlanModel is
            // built before those reassignments, so it keeps the plan's own price.
            PriceModel p = ApiModelParser.parsePrice(basicPlan.optJSONObject("price"));
            BoostUnlimitedModel b = ModelParser.parseBoostUnlimited(basicPlan.optJSONObject("unlimited_data_boost"));
            BasicPlanModel plan = new BasicPlanModel(basicData, basicSms, basicCalls, p,
                    componentsChanged,
                    unlimitedData,
                    unlimitedCallsIncoming, unlimitedCallsOutgoing, b);

            JSONObject bill, object;
            // Stays null when the reply has no bill object.
            BillModel billModel = null;
            bill = json.optJSONObject("bill");
            if (bill != null) {
                p = ApiModelParser.parsePrice(bill.optJSONObject("price"));
                // The due date is parsed with the same millisecond pattern that the bonus entries
                // use.
                Date date = ModelParser.parseDate(bill.optString("due_by_date"),
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                billModel = new BillModel(p, date);
            }

            BillingCycle billingCycle = ApiModelParser.parseBillingCycle(json.optJSONObject("billing_cycle"));

            object = json.optJSONObject("addons_subscribed");

            JSONObject extraObject = object.optJSONObject("extra");
            // All three extras stay null when there is no extra object. When there is one, each
            // missing sub-object is passed to parseExtraAddon as null.
            ExtraAddonModel extraCalls = null, extraData = null, extraSms = null;
            if (extraObject != null) {
                extraCalls = ApiModelParser.parseExtraAddon(extraObject.optJSONObject("calls"));
                extraSms = ApiModelParser.parseExtraAddon(extraObject.optJSONObject("sms"));
                extraData = ApiModelParser.parseExtraAddon(extraObject.optJSONObject("data"));
            }

            // optJSONArray returns null for a missing topup key, so parseBoostAddons receives null
            // in that case. The general list below is handled the same way.
            List<BoostAddonModel> boostAddons = ApiModelParser.parseBoostAddons(object.optJSONArray("topup"));

            List<GeneralAddonModel> generalAddons = ApiModelParser.parseGeneralAddons(object.optJSONArray("general"), false);

            BonusModel bonusModel = null;
            JSONObject bonusObject = object.optJSONObject("bonus");

            if (bonusObject != null) {
                // BonusModel takes data first, then calls, then sms, which is not the order in
                // which these lists are read.
                List<BonusDataModel> calls = parseBonusDataList(bonusObject.optJSONArray("calls"));
                List<BonusDataModel> data = parseBonusDataList(bonusObject.optJSONArray("data"));
                List<BonusDataModel> sms = parseBonusDataList(bonusObject.optJSONArray("sms"));
                bonusModel = new BonusModel(data, calls, sms);
            }


            // SubscribedAddon takes the extras in calls, data, sms order, which differs from the
            // calls, sms, data order in which they were parsed.
            SubscribedAddon addon = new SubscribedAddon(extraCalls, extraData, extraSms, generalAddons, boostAddons, bonusModel);


            AutoBoostModel autoBoost = null;
            JSONObject autoboostObject = json.optJSONObject("autoboost");
            if (autoboostObject != null) {
                boolean enabled = autoboostObject.optBoolean("enabled");
                p = ApiModelParser.parsePrice(autoboostObject.optJSONObject("price"));
                // The autoboost amount reuses parseBasicData, so it has the same unit/value shape
                // as the basic plan components.
                BasicDataModel boost = parseBasicData(autoboostObject.optJSONObject("data"));
                autoBoost = new AutoBoostModel(enabled, p, boost);
            }

            // Sections absent from the reply arrive here as null: the bill, the autoboost, and the
            // bonus inside the add-ons.
            this.plan = new UserPlanModel(plan, billModel, billingCycle, addon, m, autoBoost);

        }


        /**
         * Builds bonus entries from an array. A null array gives an empty list, never null, and
         * elements that are not objects are skipped. For example, an array holding an object, a
         * number and another object yields two entries. Missing string fields read as empty
         * strings, and a missing value reads as 0.
         */
        private static List<BonusDataModel> parseBonusDataList(JSONArray array) {
            List<BonusDataModel> data = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        String dateString = object.optString("date");
                        String id = object.optString("order_id");
                        long value = object.optLong("value");
                        String typeString = object.optString("type");
                        String unitString = object.optString("unit");
                        PriceModel price = ApiModelParser.parsePrice(object.optJSONObject("price"));
                        Date date = ModelParser.parseDate(dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        UsageType type = ModelParser.parseUsageType(typeString);
                        UnitType unit = ModelParser.parseUnitType(unitString);
                        data.add(new BonusDataModel(date, id, value, type, price, unit));
                    }
                }
            }
            return data;
        }

        /**
         * Turns a unit/value pair into a BasicDataModel and returns null for a null object. optInt
         * gives 0 for a missing value, so an object holding only a unit yields an amount of 0 in
         * that unit.
         */
        private static BasicDataModel parseBasicData(JSONObject object) {
            if (object != null) {
                String unit = object.optString("unit");
                int value = object.optInt("value");
                UnitType unitType = ModelParser.parseUnitType(unit);
                return new BasicDataModel(value, unitType);
            }
            return null;
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static final class PlanDetailsFetcher extends ResultParser {

        public PlanDetailsFetcher(JsonHttpResult jsonResult) {
            super(jsonResult);
        }

        @Override
        public final Object doParse() throws Exception {
            // All parsing happens in the result constructor, so any exception thrown there
            // propagates out of doParse.
            JSONObject json = this.context.getJsonObject();
            final PlanDetailsResult result = new PlanDetailsResult(json);
            return result;
        }
    }
}
