/*
 * GETs the event articles feed with a string map from the caller as parameters, and reads the
 * reply into a code, a status and a page. serializeParams copies each map entry into the
 * serializer, and the request layer decides how a GET with useParamsAsBody carries them. The
 * handler passes the parsed JSON to EventArticlesResponse, which reads it the same way
 * EventActivityApi does.
 */
package com.alsabex.api.http.api.newsfeed;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.account.ApiModelParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.util.ModelParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class EventArticlesApi {

	@RequestOptions(
			clearCookies = true,
			clearSession = true,
			method = HttpMethodType.GET,
			useParamsAsBody = true
	)
	public static final class EventArticlesRequest extends ApiRequest<EventArticlesResponse> {
		/**
		 * Held by reference, so edits to the caller's map before serialization change what gets
		 * sent.
		 */
		private final HashMap<String, String> params;

		public EventArticlesRequest(HashMap<String, String> params_) {
			this.params = params_;
		}

		@Override
		public final String getPath() {
			return "feed/event/articles/";
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// A null map sends no parameters instead of failing.
			if (params != null) {
				// HashMap iteration order is unspecified, so the parameters may be put in any
				// order.
				for (Map.Entry<String, String> entry : this.params.entrySet()) {
					serializer.put(entry.getKey(), entry.getValue());
				}
			}
		}

		@Override
		public final ResultParser<EventArticlesResponse> createParser(JsonHttpResult apiResult) {
			return new EventArticlesHandler(apiResult);
		}
	}

	public static final class EventArticlesHandler extends ResultParser<EventArticlesResponse> {
		public EventArticlesHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final EventArticlesResponse doParse() throws Exception {
			final JSONObject jsonObject = this.context.getJsonObject();
			return new EventArticlesResponse(jsonObject);
		}
	}

	public static final class EventArticlesResponse extends BaseResponse {

		public int code;
		public String status;
		public DataScreenPageModel page;

		public EventArticlesResponse(JSONObject response_) {
			// code defaults to 0, and a null response_ throws here.
			this.code = response_.optInt("code");
			this.status = ModelParser.optStringOrDefault(response_, "status", null);
			// The page is parsed from the same top-level object.
			this.page = ApiModelParser.parseDataScreenPage(response_);
		}
	}
}
