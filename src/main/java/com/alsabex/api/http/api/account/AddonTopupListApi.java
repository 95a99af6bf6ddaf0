/*
 * Fetches the list of available top-up addons with a GET that sends no parameters, and turns the
 * JSON array in the reply into boost addon models. The request supplies the path and creates the
 * parser. The parser takes the root array from the HTTP result and passes it to the response. The
 * response constructor leaves the per-item parsing to ApiModelParser.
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

public final class AddonTopupListApi {

    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class AddonTopupListRequest extends ApiRequest<AddonTopupListResponse> {

        /**
         * No query or body parameters are sent; the endpoint path alone selects the data.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/addon/topup/all/get/";
        }

        @Override
        public final ResultParser<AddonTopupListResponse> createParser(JsonHttpResult result) {
            return new AddonTopupListTask(result);
        }
    }

    public static final class AddonTopupListTask extends ResultParser {

        public AddonTopupListTask(JsonHttpResult result) {
            super(result);
        }

        /**
         * Expects the reply body to be a JSON array at its root rather than an object.
         */
        @Override
        public final Object doParse() throws Exception {
            JSONArray result = context.getJsonArray();
            return new AddonTopupListResponse(result);
        }
    }

    public static class AddonTopupListResponse extends BaseResponse {

        public final List<BoostAddonModel> addons;

        public AddonTopupListResponse(JSONArray result) {
            addons = ApiModelParser.parseBoostAddons(result);
        }

        /**
         * Always returns an empty string, so logging a response shows none of its addons.
         */
        @Override
        public String toString() {
            return "";
        }

    }
}
