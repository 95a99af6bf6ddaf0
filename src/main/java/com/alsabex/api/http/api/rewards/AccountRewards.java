/*
 * Fetches the account's rewards: RewardsRequest is a parameterless GET to the rewards path, its
 * RewardsParser reads the body as a JSON object, and RewardsResult turns that object into a status
 * code, a status text and a titled group of reward items.
 */
package com.alsabex.api.http.api.rewards;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.account.ApiModelParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.group.NamedGroup;
import com.alsabex.api.model.group.RewardItemModel;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Api call of Rewards
 */
public final class AccountRewards {
    /***
     * Rewards Request
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class RewardsRequest extends ApiRequest<RewardsResult> {

        /**
         * The GET carries no parameters.
         */
        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/rewards/";
        }

        @Override
        public final ResultParser<RewardsResult> createParser(JsonHttpResult context) {
            // A new parser is made per response, holding that response as its context.
            return new RewardsParser(context);
        }
    }

    public static final class RewardsResult extends BaseResponse {

        public int code;

        public String status;

        public NamedGroup result;

        /**
         * Reads fields with opt calls, so absent keys give fallback values instead of exceptions.
         */
        public RewardsResult(JSONObject obj) {
            // A missing or non-numeric code yields 0.
            code = obj.optInt("code");
            status = ModelParser.optStringOrDefault(obj, "status", null);
            JSONObject resultObj = obj.optJSONObject("result");

            // Without a result object, result stays null while code and status are still set.
            if (resultObj != null) {
                String title = ModelParser.optStringOrDefault(resultObj, "title", null);
                String subtitle = ModelParser.optStringOrDefault(resultObj, "subtitle", null);
                List<RewardItemModel> rewards = new ArrayList<RewardItemModel>();

                // A missing rewards array leaves the list empty, so the group is built with no
                // items.
                JSONArray rewardsArray = resultObj.optJSONArray("rewards");
                if (rewardsArray != null) {
                    for (int i = 0; i < rewardsArray.length(); i++) {
                        JSONObject item = rewardsArray.optJSONObject(i);

                        // Entries that are not JSON objects are skipped, so an array of three
                        // entries with one number among them yields two rewards.
                        if (item != null) {
                            int id = item.optInt("id");
                            String rewardTitle = ModelParser.optStringOrDefault(item, "title", null);
                            String icon = ModelParser.optStringOrDefault(item, "icon", null);
                            boolean redeemed = ApiModelParser.readFlag(item, "redeemed");
                            String promoCode = ModelParser.optStringOrDefault(item, "promo_code", null);
                            String validity = ModelParser.optStringOrDefault(item, "validity", null);
                            String disclaimer = ModelParser.optStringOrDefault(item, "disclaimer", null);

                            // A missing id becomes 0 through optInt.
                            RewardItemModel reward = new RewardItemModel(id, rewardTitle, icon, redeemed, promoCode, validity, disclaimer);
                            rewards.add(reward);
                        }
                    }
                }

                // The group holds the result's title and subtitle with the rewards in array order.
                result = new NamedGroup(title, subtitle, rewards);
            }
        }
    }

    public static final class RewardsParser extends ResultParser<RewardsResult> {
        public RewardsParser(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final RewardsResult doParse() throws Exception {
            // Any exception from reading the body reaches parse, which logs and wraps it.
            JSONObject obj = context.getJsonObject();
            return new RewardsResult(obj);
        }
    }

}
