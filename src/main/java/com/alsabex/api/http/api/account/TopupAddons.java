/*
 * Fetches the account's list of top-up add-ons. The request sends no parameters, and
 * TopupAddonsFetcher reads the body as a JSON array. TopupAddonsResult then converts that array
 * into BoostAddonModel objects through ApiModelParser, following the same request, fetcher, result
 * path as the other account endpoints.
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
import com.alsabex.api.model.account.BoostAddonModel;

import java.util.List;

import org.json.JSONArray;

public final class TopupAddons {

    @RequestOptions(useParamsAsBody = true, method = HttpMethodType.GET, clearSession = true, clearCookies = true)
    public static final class TopupAddonsRequest extends ApiRequest<TopupAddonsResult> {

        @Override
        public final String getPath() {
            return "account/addon/apps/gentwo/topup/all/get/";
        }

        /**
         * Nothing is serialized, so the path alone identifies the data.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final ResultParser<TopupAddonsResult> createParser(JsonHttpResult jsonResult) {
            return new TopupAddonsFetcher(jsonResult);
        }
    }

    public static class TopupAddonsResult extends BaseResponse {

        public final List<BoostAddonModel> addons;

        public TopupAddonsResult(JSONArray generalAddonsArray) {
            // Parsed with parseBoostAddons, the same call PlanDetails uses for the topup entries
            // of the subscribed add-ons.
            this.addons = ApiModelParser.parseBoostAddons(generalAddonsArray);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static final class TopupAddonsFetcher extends ResultParser {

        public TopupAddonsFetcher(JsonHttpResult jsonResult) {
            super(jsonResult);
        }

        @Override
        public final Object doParse() throws Exception {
            // The reply is expected as a top-level array, as with the general add-ons, rather than
            // an object.
            JSONArray context = this.context.getJsonArray();
            final TopupAddonsResult result = new TopupAddonsResult(context);
            return result;
        }
    }
}
