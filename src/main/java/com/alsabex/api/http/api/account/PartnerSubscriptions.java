/*
 * Fetches partner subscriptions from account/partners/subscription/ and maps each entry of the
 * result array into a PartnerSubscriptionModel. Each model carries nested deeplink, current-cycle,
 * bonus and total-bonus models. PartnerSubscriptionsLoader passes the top-level JSON object to the
 * response constructor, which walks the array once and appends one model per object entry. Each
 * nested object is optional: when its key is missing, the matching model argument is null and the
 * parent is still created.
 */
package com.alsabex.api.http.api.account;

import static com.alsabex.api.util.ModelParser.optStringOrDefault;
import static com.alsabex.api.util.ModelParser.parseDate;
import static com.alsabex.api.util.ModelParser.parseUnitType;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.PartnerBonusModel;
import com.alsabex.api.model.account.PartnerCurrentCycleModel;
import com.alsabex.api.model.account.PartnerSubscriptionModel;
import com.alsabex.api.model.account.PartnerTotalBonusModel;
import com.alsabex.api.model.account.UnitType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PartnerSubscriptions {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class PartnerSubscriptionsRequest extends ApiRequest<PartnerSubscriptionsResponse> {

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/partners/subscription/";
        }

        @Override
        public final ResultParser<PartnerSubscriptionsResponse> createParser(JsonHttpResult result) {
            return new PartnerSubscriptionsLoader(result);
        }
    }

    public static class PartnerSubscriptionsResponse extends BaseResponse {

        /**
         * Initialized at declaration, so it stays an empty, non-null list when result is missing
         * or holds no object entries.
         */
        public final List<PartnerSubscriptionModel> subscriptions = new ArrayList<>();

        public PartnerSubscriptionsResponse(JSONObject json) {
            final JSONArray result = json.optJSONArray("result");
            if (result != null) {
                for (int i = 0; i < result.length(); i++) {
                    final JSONObject item = result.optJSONObject(i);
                    // Non-object entries give null from optJSONObject and are skipped, so the list
                    // can be shorter than the array.
                    if (item != null) {
                        final boolean subscribed = item.optBoolean("subscribed");
                        final String partnerId = optStringOrDefault(item, "partner_id", null);
                        final String name = optStringOrDefault(item, "name", null);
                        final String title = optStringOrDefault(item, "title", null);
                        final String subTitle = optStringOrDefault(item, "sub_title", null);
                        final String description = optStringOrDefault(item, "description", null);
                        final String disclaimer = optStringOrDefault(item, "disclaimer", null);
                        PartnerSubscriptionModel.Deeplinks deeplinks = null;
                        final JSONObject deeplinksJson = item.optJSONObject("deeplink");
                        // A Deeplinks object is created whenever the deeplink object exists, even
                        // if both platform entries are absent, in which case it holds two nulls.
                        if (deeplinksJson != null) {
                            PartnerSubscriptionModel.Deeplink android = null;
                            final JSONObject androidJson = deeplinksJson.optJSONObject("android");
                            if (androidJson != null) {
                                final String appLink = optStringOrDefault(androidJson, "app_link", null);
                                final String storeLink = optStringOrDefault(androidJson, "store_link", null);
                                android = new PartnerSubscriptionModel.Deeplink(appLink, storeLink);
                            }
                            PartnerSubscriptionModel.Deeplink ios = null;
                            final JSONObject iosJson = deeplinksJson.optJSONObject("ios");
                            if (iosJson != null) {
                                final String appLink = optStringOrDefault(iosJson, "app_link", null);
                                final String storeLink = optStringOrDefault(iosJson, "store_link", null);
                                ios = new PartnerSubscriptionModel.Deeplink(appLink, storeLink);
                            }
                            deeplinks = new PartnerSubscriptionModel.Deeplinks(android, ios);
                        }
                        final String buttonTitle = optStringOrDefault(item, "button_title", null);
                        // Read with optString rather than optStringOrDefault, so an absent value
                        // reaches parseDate as an empty string.
                        final String last_updatedStr = item.optString("last_updated");
                        final Date lastUpdated = parseDate(last_updatedStr, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        PartnerCurrentCycleModel currentCycle = null;
                        final JSONObject currentCycleJson = item.optJSONObject("current_cycle");
                        if (currentCycleJson != null) {
                            // The explicit 0 fallbacks make missing or non-numeric point fields
                            // read as 0.0 rather than NaN.
                            final double pointsBalance = currentCycleJson.optDouble("points_balance", 0);
                            final double pointsCap = currentCycleJson.optDouble("points_cap", 0);
                            // The cycle unit goes through optStringOrDefault, while the bonus and
                            // total-bonus units below pass the raw optString value to
                            // parseUnitType.
                            final UnitType unit = parseUnitType(optStringOrDefault(currentCycleJson, "unit", null));
                            final boolean pointsRedeemed = currentCycleJson.optBoolean("points_redeemed");
                            final String currentCycleTitle = optStringOrDefault(currentCycleJson, "title", null);
                            final String currentCycleDescription = optStringOrDefault(currentCycleJson, "description", null);
                            final Date startDate = parseDate(currentCycleJson.optString("start_date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            final Date endDate = parseDate(currentCycleJson.optString("end_date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            final String currentCycleDisclaimer = optStringOrDefault(currentCycleJson, "disclaimer", null);
                            PartnerBonusModel bonusData = null;
                            final JSONObject bonusDataJson = currentCycleJson.optJSONObject("bonus_data");
                            // bonus_data is optional inside current_cycle; without it the cycle
                            // model is built with null bonus data.
                            if (bonusDataJson != null) {
                                final double valueBd = bonusDataJson.optDouble("value", 0);
                                final UnitType unitBd = parseUnitType(bonusDataJson.optString("unit"));
                                final Date dateBd = parseDate(bonusDataJson.optString("date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                bonusData = new PartnerBonusModel(valueBd, unitBd, dateBd);
                            }
                            // The argument order must match the PartnerCurrentCycleModel
                            // constructor. Neighbouring arguments share types (two doubles,
                            // several Strings, two Dates), so a swap would still compile.
                            currentCycle = new PartnerCurrentCycleModel(pointsBalance, pointsCap, unit, pointsRedeemed, currentCycleTitle,
                                    currentCycleDescription, startDate, endDate, currentCycleDisclaimer, bonusData);
                        }
                        PartnerTotalBonusModel totalBonus = null;
                        final JSONObject totalBonusJson = item.optJSONObject("total_bonus_data");
                        // total_bonus_data is read independently of current_cycle, so either can
                        // be present without the other.
                        if (totalBonusJson != null) {
                            final double value = totalBonusJson.optDouble("value", 0);
                            final UnitType unit = parseUnitType(totalBonusJson.optString("unit"));
                            totalBonus = new PartnerTotalBonusModel(value, unit);
                        }
                        // Takes twelve positional arguments, and the six consecutive Strings after
                        // subscribed can be reordered without a compile error, so keep them
                        // aligned with the model's constructor.
                        subscriptions.add(new PartnerSubscriptionModel(subscribed, partnerId, name, title, subTitle, description, disclaimer,
                                deeplinks, buttonTitle, lastUpdated, currentCycle, totalBonus));
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static final class PartnerSubscriptionsLoader extends ResultParser {

        public PartnerSubscriptionsLoader(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject json = context.getJsonObject();
            return new PartnerSubscriptionsResponse(json);
        }
    }
}
