package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.SubscribeAction;

import org.json.JSONObject;

/**
 * A class that exists solely for the transmission of data from a {@link GeneralAddonUpdateAction}.
 */

public final class GeneralAddonUpdate {


    /**
     * Used to subscribe to or unsubscribe from a general addon.
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.POST, useParamsAsBody = true)
    public static final class GeneralAddonUpdateAction extends ApiRequest<GeneralAddonUpdateResult> {

        /**
         * May be empty; in that case no "id" is sent.
         */
        private final String id;
        private final SubscribeAction action;

        /**
         * Instantiate a new {@link GeneralAddonUpdateAction} to send the addon update to the WS.
         */
        public GeneralAddonUpdateAction(final String id, final SubscribeAction action) {
            this.id = id;
            this.action = action;
        }

        @Override
        public final ResultParser<GeneralAddonUpdateResult> createParser(final JsonHttpResult context) {
            return new GeneralAddonUpdateLoader(context);
        }

        @Override
        public final void serializeParams(final Serializer<?> serializer) throws SerializeException {

            // An empty or null id is left out of the request rather than sent as blank.
            if (!TextUtils.isEmpty(id)) {
                serializer.put("id", id);
            }
            // action must not be null, because toString is called on it.
            serializer.put("action", action.toString());
        }

        @Override
        public final String getPath() {
            return "account/addon/general/update/set/";
        }
    }

    public static final class GeneralAddonUpdateLoader extends ResultParser {

        /**
         * Instantiate a new {@link GeneralAddonUpdateLoader} to translate the result of a {@link GeneralAddonUpdateResult}.
         *
         * @param context The {@link JsonHttpResult} returned by the API for a {@link GeneralAddonUpdateAction}.
         */
        public GeneralAddonUpdateLoader(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            final JSONObject object = context.getJsonObject();
            return new GeneralAddonUpdateResult(object);
        }
    }

    /**
     * Result of a {@link GeneralAddonUpdateAction}.
     */
    public static final class GeneralAddonUpdateResult extends BaseResponse {
        public final int status;

        public GeneralAddonUpdateResult(final JSONObject object) {
            // A missing "status" reads as 0.
            status = object.optInt("status");
        }

    }

}
