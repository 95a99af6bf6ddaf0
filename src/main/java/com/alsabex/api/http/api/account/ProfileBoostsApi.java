/*
 * Fetches the boosts on the user's profile with a GET that sends no parameters, and turns the JSON
 * array in the reply into boost addon models. The request gives the path and creates the parser.
 * The parser takes the root array from the HTTP result. The response constructor leaves the
 * per-item parsing to ApiModelParser.parseBoostAddons.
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
import com.alsabex.api.model.account.BoostAddonModel;

import java.util.List;

import org.json.JSONArray;

public final class ProfileBoostsApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class ProfileBoostsRequest extends ApiRequest<ProfileBoostsResponse> {
        /**
         * No fields are sent; the path alone selects the data.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/my/profile/boosts/get/";
        }

        @Override
        public final ResultParser<ProfileBoostsResponse> createParser(JsonHttpResult result) {
            return new ProfileBoostsTask(result);
        }
    }

    public static final class ProfileBoostsTask extends ResultParser {

        public ProfileBoostsTask(JsonHttpResult result) {
            super(result);
        }

        /**
         * The reply body must be a JSON array at its root rather than an object.
         */
        @Override
        public final Object doParse() throws Exception {
            JSONArray result = context.getJsonArray();
            return new ProfileBoostsResponse(result);
        }
    }

    public static class ProfileBoostsResponse extends BaseResponse {

        public final List<BoostAddonModel> boosts;

        public ProfileBoostsResponse(JSONArray result) {
            boosts = ApiModelParser.parseBoostAddons(result);
        }

        /**
         * Always returns an empty string, so logging the response shows no boosts.
         */
        @Override
        public String toString() {
            return "";
        }
    }
}
