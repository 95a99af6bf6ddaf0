/*
 * Loads the user's bonus history together with a leaderboard rating, through a GET that sends no
 * parameters. The parser passes the root JSON object to the response constructor. The constructor
 * builds the rating from a "rating" object that itself nests a second "rating" object, and builds
 * the history from the "list" array inside "history". It maps each list entry to a model with
 * getHistoryModel, which also turns the product_type string into a BonusType. Both parts are
 * optional in the reply: a missing rating leaves that field null, and a missing history leaves an
 * empty list.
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
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BonusHistoryModel;
import com.alsabex.api.model.account.BonusType;
import com.alsabex.api.model.account.LeaderScoreRating;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BonusHistoryApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class BonusHistoryRequest extends ApiRequest<BonusHistoryResponse> {

        /**
         * Sends nothing; the path alone selects the data.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/addon/bonus/history/get/";
        }

        @Override
        public final ResultParser<BonusHistoryResponse> createParser(JsonHttpResult result) {
            return new BonusHistoryTask(result);
        }
    }

    public static final class BonusHistoryTask extends ResultParser {

        public BonusHistoryTask(JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject result = context.getJsonObject();
            return new BonusHistoryResponse(result);
        }
    }

    public static class BonusHistoryResponse extends BaseResponse {

        /**
         * Never null after construction; it is empty when the reply has no history object or no
         * list inside it.
         */
        public final List<BonusHistoryModel> history;

        /**
         * Null when the reply has no top-level rating object.
         */
        public final LeaderScoreRating rating;

        public BonusHistoryResponse(JSONObject result) {
            final JSONObject historyObj = result.optJSONObject("history");

            // The chained null check means that a missing history object and a missing list both
            // end up as null, and both produce an empty history below.
            final JSONArray list = historyObj != null ? historyObj.optJSONArray("list") : null;
            final JSONObject ratingObj = result.optJSONObject("rating");

            if (ratingObj != null) {
                // org.json's optDouble returns NaN, not 0, when dataGb is missing.
                double dataGb = ratingObj.optDouble("dataGb");

                final JSONObject leaderboardRatingObj = ratingObj.optJSONObject("rating");

                // These defaults hold only when the nested rating object is absent. When that
                // object is present, a missing count or position still reads as 0 through optInt,
                // but a missing needToReachGb reads as NaN instead of the 0.0 set here.
                int myRankCount = 0;
                int myPosition = 0;
                double needToReachGb = 0.0d;
                boolean goldenTickets = false;
                int goldenTicketsCount = 0;
                int goldenTicketsPosition = 0;

                if (leaderboardRatingObj != null) {
                    myRankCount = leaderboardRatingObj.optInt("count");
                    myPosition = leaderboardRatingObj.optInt("position");
                    needToReachGb = leaderboardRatingObj.optDouble("needToReachGb");
                    goldenTickets = leaderboardRatingObj.optBoolean("goldenTickets");
                    goldenTicketsCount = leaderboardRatingObj.optInt("goldenTicketsCount");
                    goldenTicketsPosition = leaderboardRatingObj.optInt("goldenTicketsPosition");

                }

                rating = new LeaderScoreRating(dataGb, myRankCount, myPosition, needToReachGb, goldenTickets, goldenTicketsCount, goldenTicketsPosition);
            } else {
                rating = null;
            }

            List<BonusHistoryModel> data = new ArrayList<>();

            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, and
                    // getHistoryModel returns null for a null entry, so such entries are skipped
                    // and the loop carries on.
                    final JSONObject itemObj = list.optJSONObject(i);

                    final BonusHistoryModel count = getHistoryModel(itemObj);

                    if (count != null) {
                        data.add(count);
                    }
                }
            }

            history = data;
        }

        /**
         * Maps one history entry to a model and returns null only for a null entry. Any JSON
         * object, even an empty one, still produces a model with defaults: empty strings from
         * optString, 0 kilobytes and false for leaderboard_included.
         */
        private BonusHistoryModel getHistoryModel(JSONObject bonusElement) {
            if (bonusElement == null) return null;

            String id = bonusElement.optString("id");
            String productType = bonusElement.optString("product_type");
            int productKb = bonusElement.optInt("product_kb");
            Date valid_until = ModelParser.parseDate(bonusElement.optString("valid_until"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date added_date = ModelParser.parseDate(bonusElement.optString("added_date"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            // Stays other when product_type is missing or empty, or matches none of the names
            // below.
            BonusType type = BonusType.other;

            // Matching ignores case, so "Referral" and "REFERRAL" both map to BonusType.referral.
            // Every name is distinct, so the order of the checks does not change the result.
            if (!TextUtils.isEmpty(productType)) {

                if (productType.equalsIgnoreCase("birthday")) {
                    type = BonusType.birthday;
                } else if (productType.equalsIgnoreCase("referral")) {
                    type = BonusType.referral;
                } else if (productType.equalsIgnoreCase("loyalty")) {
                    type = BonusType.loyalty;
                } else if (productType.equalsIgnoreCase("promo")) {
                    type = BonusType.promo;
                } else if (productType.equalsIgnoreCase("promo_national_day")) {
                    type = BonusType.promo_national_day;
                } else if (productType.equalsIgnoreCase("promo_zalora")) {
                    type = BonusType.promo_zalora;
                } else if (productType.equalsIgnoreCase("promo_grab")) {
                    type = BonusType.promo_grab;
                } else if (productType.equalsIgnoreCase("promo_grab_rewards")) {
                    type = BonusType.promo_grab_rewards;
                } else if (productType.equalsIgnoreCase("promo_nrod")) {
                    type = BonusType.promo_nrod;
                } else if (productType.equalsIgnoreCase("promo_lazada")) {
                    type = BonusType.promo_lazada;
                } else if (productType.equalsIgnoreCase("surprise")) {
                    type = BonusType.surprise;
                } else if (productType.equalsIgnoreCase("selfcare_install")) {
                    type = BonusType.selfcare_install;
                } else if (productType.equalsIgnoreCase("gentwo_install")) {
                    type = BonusType.gentwo_install;
                } else if (productType.equalsIgnoreCase("portin")) {
                    type = BonusType.portin;
                } else if (productType.equalsIgnoreCase("promo_contract_buster")) {
                    type = BonusType.promo_contract_buster;
                } else if (productType.equalsIgnoreCase("promo_gumtree")) {
                    type = BonusType.promo_gumtree;
                } else if (productType.equalsIgnoreCase("promo_new_year")) {
                    type = BonusType.promo_new_year;
                }

            }

            boolean leaderboardIncluded = bonusElement.optBoolean("leaderboard_included");

            String metadata1 = bonusElement.optString("metadata1");
            String metadata2 = bonusElement.optString("metadata2");
            String metadata3 = bonusElement.optString("metadata3");
            String metadata4 = bonusElement.optString("metadata4");
            String metadata5 = bonusElement.optString("metadata5");

            String title = bonusElement.optString("title");
            String imageId = bonusElement.optString("imageId");

            // Keeps the raw product_kb count together with its kilobyte unit, so 1048576 is stored
            // as 1048576 kilobytes and not converted here.
            BasicDataModel data = new BasicDataModel(productKb, UnitType.kilobyte);

            return new BonusHistoryModel(id, type, data, added_date, valid_until, leaderboardIncluded, metadata1, metadata2, metadata3, metadata4, metadata5, title, imageId);
        }

        /**
         * Always returns an empty string.
         */
        @Override
        public String toString() {
            return "";
        }
    }
}
