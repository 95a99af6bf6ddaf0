/*
 * Loads the extra addon offers with a GET request and packs them into one container. For each of
 * data, calls and SMS it holds a visible flag, a disabled flag, a disabled message and an addon
 * list. The action gives the path and the loader, and the loader passes the reply's JSON object to
 * the result constructor, which reads all twelve values.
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
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.ExtraDataContainer;
import com.alsabex.api.util.ModelParser;

import java.util.List;

import org.json.JSONObject;

public final class ExtraAddons {


    /**
     * Used to load the extra addons from the backend.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class ExtraAddonsAction extends ApiRequest<ExtraAddonsResult> {

        /**
         * Instantiate a new {@link ExtraAddonsAction} to retrieve the extra addons from the WS.
         */
        public ExtraAddonsAction() {
        }

        @Override
        public final ResultParser<ExtraAddonsResult> createParser(final JsonHttpResult context) {
            return new ExtraAddonsLoader(context);
        }

        @Override
        public final void serializeParams(final Serializer<?> params) throws SerializeException {
        }

        @Override
        public final String getPath() {
            return "account/addon/extra/all/get/";
        }
    }

    public static final class ExtraAddonsLoader extends ResultParser {

        /**
         * Instantiate a new {@link ExtraAddonsLoader} to translate the result of a {@link ExtraAddonsResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link ExtraAddonsAction}.
         */
        public ExtraAddonsLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject object = context.getJsonObject();
            return new ExtraAddonsResult(object);
        }
    }

    /**
     * Result of a {@link ExtraAddonsAction}.
     */
    public static class ExtraAddonsResult extends BaseResponse {
        /**
         * Holds the addon lists and messages too, not just the visibility flags.
         */
        public final ExtraDataContainer visibility;

        /**
         * All reading happens here, so a reply missing every key still yields a container with
         * false flags.
         */
        public ExtraAddonsResult(final JSONObject object) {
            // Section visibility
            final boolean dataVisible = object.optBoolean("data_visible");
            // optBoolean yields false for a missing key, so an absent flag reads as not visible.
            final boolean callsVisible = object.optBoolean("calls_visible");
            final boolean smsVisible = object.optBoolean("sms_visible");

            // Disabled flags also default to false when missing, and each is paired with its
            // message below.
            boolean dataDisable = object.optBoolean("data_disabled");
            boolean callsDisable = object.optBoolean("calls_disabled");
            boolean smsDisable = object.optBoolean("sms_disabled");

            // Messages are read with null as the fallback for an absent key.
            final String dataMsg = ModelParser.optStringOrDefault(object, "data_disabled_message", null);
            final String callsMsg = ModelParser.optStringOrDefault(object, "calls_disabled_message", null);
            final String smsMsg = ModelParser.optStringOrDefault(object, "sms_disabled_message", null);

            // optJSONArray gives null for a missing or non-array key, and that null is handed to
            // ApiModelParser unchanged.
            final List<ExtraAddonModel> dataAddons = ApiModelParser.parseExtraAddons(object.optJSONArray("data"));
            final List<ExtraAddonModel> callsAddons = ApiModelParser.parseExtraAddons(object.optJSONArray("calls"));
            final List<ExtraAddonModel> smsAddons = ApiModelParser.parseExtraAddons(object.optJSONArray("sms"));

            // Arguments are grouped by kind and, within each group, ordered data, calls, SMS;
            // swapping two within a group still compiles because their types match.
            visibility = new ExtraDataContainer(dataVisible, callsVisible, smsVisible,
                                                dataDisable, callsDisable, smsDisable,
                                                dataMsg, callsMsg, smsMsg,
                                                dataAddons, callsAddons, smsAddons);
        }

        @Override
        public String toString() {
            return "";
        }

    }

}
