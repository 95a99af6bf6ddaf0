/*
 * GETs the event activity feed for one action type, naming the action in the path and sending no
 * parameters. The handler passes the reply's JSON object to EventActivityResponse. That class
 * reads code and status itself and lets ApiModelParser build the whole page from the same object.
 * EventArticlesApi and HomeFeedApi read their replies into the same code, status and page fields.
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
import com.alsabex.api.model.newsfeed.ArticleActionType;
import com.alsabex.api.util.ModelParser;

import org.json.JSONObject;

public final class EventActivityApi {

	@RequestOptions(
			clearCookies = true,
			clearSession = true,
			method = HttpMethodType.GET,
			useParamsAsBody = true
	)
	public static final class EventActivityRequest extends ApiRequest<EventActivityResponse> {
		private final ArticleActionType actionType;

		public EventActivityRequest(ArticleActionType actionType_) {
			this.actionType = actionType_;
		}

		@Override
		public final String getPath() {
			// An action that articleActionToString turns into s gives the path
			// feed/event/activity/s/.
			return "feed/event/activity/" + ModelParser.articleActionToString(this.actionType) + "/";
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
		}

		@Override
		public final ResultParser<EventActivityResponse> createParser(JsonHttpResult apiResult) {
			return new EventActivityHandler(apiResult);
		}
	}

	public static final class EventActivityHandler extends ResultParser<EventActivityResponse> {
		public EventActivityHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final EventActivityResponse doParse() throws Exception {
			final JSONObject jsonObject = this.context.getJsonObject();
			return new EventActivityResponse(jsonObject);
		}
	}

	public static final class EventActivityResponse extends BaseResponse {

		public int code;
		public String status;
		public DataScreenPageModel page;

		public EventActivityResponse(JSONObject response_) {
			// code is 0 when absent, and a null response_ throws here.
			this.code = response_.optInt("code");
			this.status = ModelParser.optStringOrDefault(response_, "status", null);
			// The page is parsed from the top-level object, not from a nested key.
			this.page = ApiModelParser.parseDataScreenPage(response_);
		}
	}
}
