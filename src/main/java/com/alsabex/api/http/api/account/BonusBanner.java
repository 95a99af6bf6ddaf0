/*
 * Fetches the on-boarding bonus banner with a GET request and builds a result whose banner model
 * is present only when the reply has a parsable joined date and a positive earned value. The
 * action provides the path and the loader, and the loader hands the reply's JSON object to the
 * result constructor. That constructor does all the validation and parsing.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.BonusBannerModel;
import com.alsabex.api.model.account.BonusDataModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.util.ModelParser;

import java.util.Date;

import org.json.JSONObject;

/**
 * Bonus banner class collections.
 */
public final class BonusBanner {


    /**
     * Action class.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)

    public static final class BonusBannerAction extends ApiRequest<BonusBannerResult> {
        /**
         * Instantiate a new {@link BonusBannerAction} to retrieve on-boarding bonus banner from the WS.
         */
        public BonusBannerAction() {
        }

        @Override
        public final ResultParser<BonusBannerResult> createParser(final JsonHttpResult context) {
            return new BonusBannerLoader(context);
        }

        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/addon/bonus/availed/get/";
        }
    }


    /**
     * Loader class.
     */
    public static final class BonusBannerLoader extends ResultParser {

        /**
         * Instantiate a new {@link BonusBanner.BonusBannerLoader} to translate the result of a {@link BonusBannerResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link BonusBannerAction}.
         */
        public BonusBannerLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject object = context.getJsonObject();
            return new BonusBannerResult(object);
        }
    }


    /**
     * Result class.
     */
    public static class BonusBannerResult extends BaseResponse {

        /**
         * On-boarding bonus banner model container
         */
        public final BonusBannerModel bonusBanner;

        public BonusBannerResult(final JSONObject json) {
            // A missing or non-object bonus_banner_data leaves the banner null.
            final JSONObject bonusBannerDataJson = json.optJSONObject("bonus_banner_data");

            BonusBannerModel bonus = null;
            if (bonusBannerDataJson != null) {
                final String dateString = bonusBannerDataJson.optString("joined_date");
                // The pattern expects milliseconds and a literal Z suffix, and a null result here
                // counts as absent at the check below.
                final Date joinedDate = ModelParser.parseDate(dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                final JSONObject earnedDataJSON = bonusBannerDataJson.optJSONObject("earned_data");
                if (joinedDate != null && earnedDataJSON != null) {
                    // A missing or non-numeric value falls back to 0.0, which the positive check
                    // then rejects.
                    final double value = earnedDataJSON.optDouble("value", 0.0);

                    // only create bonus data when value is greater than 0
                    if (Double.compare(value, 0.0) > 0) {
                        // Double.compare also ranks -0.0 below 0.0, so a value of 0.0 or -1 yields
                        // no banner, while 2.5 builds one.
                        final String type = earnedDataJSON.optString("type");
                        final UnitType unit = ModelParser.parseUnitType(earnedDataJSON.optString("unit"));
                        // The raw type string serves only to derive this usage type and is not
                        // stored itself.
                        final UsageType usageType = ModelParser.parseUsageType(type);

                        // The bonus data reuses the joined date and gets an empty string and null
                        // for its second and fifth arguments.
                        final BonusDataModel bonusData = new BonusDataModel(joinedDate, "", value,
                                                                            usageType, null, unit);
                        // The banner and its bonus data share the same joined date object.
                        bonus = new BonusBannerModel(joinedDate, bonusData);
                    }
                }
            }

            // Assigned once at the end so the final field gets null on every branch that fails.
            bonusBanner = bonus;
        }

        @Override
        public String toString() {
            return "";
        }
    }

}
