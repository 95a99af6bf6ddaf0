/*
 * Posts a JSON object supplied by the caller to the app state log endpoint and keeps the reply as
 * raw JSON text. The request adds no serializer parameters; the only payload it supplies is the
 * object returned by getJsonObject, and RequestOptions marks the request as JSON. The handler
 * takes the parsed JSON from the HTTP result, and the response stores only its string form.
 */
package com.alsabex.api.http.api.analytics;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class AppStateLogApi {

    @RequestOptions(
            clearCookies = true,
            clearSession = true,
            method = HttpMethodType.POST,
            type = HttpType.JSON,
            useParamsAsBody = true
    )
    public static final class AppStateLogRequest extends ApiRequest<AppStateLogResponse> {

        /**
         * Held by reference, not copied, so changes the caller makes before sending show up in the
         * body.
         */
        private final JSONObject body;

        public AppStateLogRequest(final JSONObject body_) {
            this.body = body_;
        }

        @Override
        public final String getPath() {
            return "account/logs/app/states/";
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final ResultParser<AppStateLogResponse> createParser(final JsonHttpResult apiResult) {
            return new AppStateLogHandler(apiResult);
        }

        @Override
        public final JSONObject getJsonObject() {
            return this.body;
        }
    }

	public static final class AppStateLogHandler extends ResultParser<AppStateLogResponse> {
		public AppStateLogHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final AppStateLogResponse doParse() throws Exception {
			final JSONObject jsonObject = this.context.getJsonObject();
			return new AppStateLogResponse(jsonObject);
		}
	}

	public static final class AppStateLogResponse extends BaseResponse {

        /**
         * Full JSON text of the reply, with no field picked out.
         */
        public final String json;

        public AppStateLogResponse(JSONObject response_) {
            // A null response_ throws here.
            this.json = response_.toString();
        }

    }
}
