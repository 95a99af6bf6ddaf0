/*
 * Posts an action on a news feed article, carrying both the article id and the action in the URL
 * path instead of in parameters. The reply carries no data: the handler reads the JSON from the
 * result and discards it, then returns an empty ArticleActionResponse.
 */
package com.alsabex.api.http.api.newsfeed;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.newsfeed.ArticleActionType;
import com.alsabex.api.util.ModelParser;

public final class ArticleActionApi {

	@RequestOptions(
			clearCookies = true,
			clearSession = true,
			method = HttpMethodType.POST,
			useParamsAsBody = true
	)
	public static final class ArticleActionRequest extends ApiRequest<ArticleActionResponse> {

		private final String articleId;
		private final ArticleActionType actionType;

		public ArticleActionRequest(String articleId_, ArticleActionType actionType_) {
			this.articleId = articleId_;
			this.actionType = actionType_;
		}

		@Override
		public final String getPath() {
			// For id 42 and an action that articleActionToString turns into a, the path is
			// feed/article/42/a/; a null id is concatenated as the text null.
			return "feed/article/" + this.articleId + "/" + ModelParser.articleActionToString(this.actionType) + "/";
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
		}

		@Override
		public final ResultParser<ArticleActionResponse> createParser(JsonHttpResult apiResult) {
			return new ArticleActionHandler(apiResult);
		}
	}

	public static final class ArticleActionHandler extends ResultParser<ArticleActionResponse> {
		public ArticleActionHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final ArticleActionResponse doParse() throws Exception {
			// The value is ignored, but the call still runs, so any exception it throws still
			// fails the parse.
			this.context.getJsonObject();
			return new ArticleActionResponse();
		}
	}

	/**
	 * Has no fields; a returned instance only means that parsing finished.
	 */
	public static final class ArticleActionResponse extends BaseResponse {
	}
}
