package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.GeneralAddonModel;

import java.util.List;

import org.json.JSONArray;

/**
 * Holds the request, parser and result for the general addons list.
 */
public final class GeneralAddons {


    /**
     * Used to load the general addons from the backend.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class GeneralAddonsAction extends ApiRequest<GeneralAddonsResult> {

        /**
         * Instantiate a new {@link GeneralAddons.GeneralAddonsAction} to retrieve the general addons from the WS.
         */
        public GeneralAddonsAction() {
        }

        @Override
        public final ResultParser<GeneralAddonsResult> createParser(final JsonHttpResult context) {
            return new GeneralAddonsLoader(context);
        }

        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/addon/general/all/get/";
        }
    }

    public static final class GeneralAddonsLoader extends ResultParser {

        /**
         * Instantiate a new {@link GeneralAddons.GeneralAddonsLoader} to translate the result of a {@link GeneralAddonsResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link GeneralAddonsAction}.
         */
        public GeneralAddonsLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            // Unlike the other loaders here, this reply is a top-level JSON array rather than an
            // object.
            final JSONArray object = context.getJsonArray();
            return new GeneralAddonsResult(object);
        }
    }

    /**
     * Result of a {@link GeneralAddonsAction}.
     */
    public static class GeneralAddonsResult extends BaseResponse {
        public final List<GeneralAddonModel> generalAddons;

        public GeneralAddonsResult(final JSONArray object) {

            // The false flag is passed unchanged to parseGeneralAddons.
            generalAddons = ApiModelParser.parseGeneralAddons(object, false);
        }

        @Override
        public String toString() {
            return "";
        }

    }

}
