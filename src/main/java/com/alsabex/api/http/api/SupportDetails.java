package com.alsabex.api.http.api;

import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.SupportDetailsModel;

import org.json.JSONObject;

/**
 * Holds the request, parser and result used to fetch support contact details.
 */
public final class SupportDetails {


    /**
     * Used to load the support details from the backend.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class SupportDetailsAction extends ApiRequest<SupportDetailsResult> {

        /**
         * Instantiate a new {@link SupportDetailsAction} to retrieve the support details from the WS.
         */
        public SupportDetailsAction() {
        }

        @Override
        public final ResultParser createParser(final JsonHttpResult context) {
            return new SupportDetailsLoader(context);
        }

        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {
        }

        @Override
        public final String getPath() {
            // Takes no params, so a batch GET entry for this request holds only the uuid in
            // "url_params".
            return "settings/support/details/get/";
        }
    }

    public static final class SupportDetailsLoader extends ResultParser {

        /**
         * Instantiate a new {@link SupportDetailsLoader} to translate the result of a {@link SupportDetailsResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link SupportDetailsAction}.
         */
        public SupportDetailsLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject object = context.getJsonObject();
            return new SupportDetailsResult(object);
        }
    }

    /**
     * Result of a {@link SupportDetailsAction}.
     */
    public static final class SupportDetailsResult extends BaseResponse {
        public final SupportDetailsModel details;

        public SupportDetailsResult(final JSONObject object) {
            // optInt and optString fall back to 0 and "" for missing fields, so a partial reply
            // still builds a model.
            final int code = object.optInt("code");
            final String faq_category = object.optString("faq_category");
            final String faq_section = object.optString("faq_section");
            final String email = object.optString("email");
            final String whatsapp = object.optString("whatsapp");

            // The model always exists, even if every field is missing.
            details = new SupportDetailsModel(code, faq_category, faq_section, email, whatsapp);

        }

    }

}
