/*
 * Fetches the account's list of general add-ons. The request sends no parameters, and createParser
 * hands the raw JSON result to GeneralAddonsFetcher. Its doParse reads the body as a JSON array
 * and builds a GeneralAddonsResult from it. The result's constructor turns that array into
 * GeneralAddonModel objects through ApiModelParser, so data flows from the request to the fetcher
 * to the result.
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
import com.alsabex.api.model.account.GeneralAddonModel;

import java.util.List;

import org.json.JSONArray;

public final class GeneralAddons2 {

    @RequestOptions(useParamsAsBody = true, method = HttpMethodType.GET, clearSession = true, clearCookies = true)
    public static final class GeneralAddonsRequest extends ApiRequest<GeneralAddonsResult> {

        @Override
        public final String getPath() {
            return "account/addon/apps/gentwo/general/all/get/";
        }

        /**
         * No query or body parameters are written, so the endpoint path alone selects what is
         * returned.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final ResultParser<GeneralAddonsResult> createParser(JsonHttpResult jsonResult) {
            return new GeneralAddonsFetcher(jsonResult);
        }
    }

    public static class GeneralAddonsResult extends BaseResponse {

        public final List<GeneralAddonModel> addons;

        public GeneralAddonsResult(JSONArray generalAddonsArray) {
            // Uses the same shared add-on parser, with the same false argument, that PlanDetails
            // uses for its subscribed general add-ons.
            this.addons = ApiModelParser.parseGeneralAddons(generalAddonsArray, false);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static final class GeneralAddonsFetcher extends ResultParser {

        public GeneralAddonsFetcher(JsonHttpResult jsonResult) {
            super(jsonResult);
        }

        @Override
        public final Object doParse() throws Exception {
            // The body is taken as a top-level array rather than an object, unlike the plan and
            // profile parsers.
            JSONArray context = this.context.getJsonArray();
            final GeneralAddonsResult result = new GeneralAddonsResult(context);
            return result;
        }
    }
}
