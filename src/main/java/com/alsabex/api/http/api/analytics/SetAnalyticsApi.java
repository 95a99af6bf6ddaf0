/*
 * Sends a user's answer to an analytics question as a POST and reads back a code, a message and a
 * response string. The request copies values from an AnalyticsAnswer and its nested analytics
 * model into private fields at construction, and serializeParams writes them under fixed keys.
 * Fields keep their empty-string or zero defaults when the answer or its model is null. The
 * handler passes the parsed JSON object to SetAnalyticsResponse.
 */
package com.alsabex.api.http.api.analytics;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.analytics.AnalyticsAnswer;
import com.alsabex.api.util.ModelParser;

import org.json.JSONObject;

public final class SetAnalyticsApi {

	@RequestOptions(
			clearCookies = true,
			clearSession = true,
			method = HttpMethodType.POST,
			useParamsAsBody = true
	)
	public static final class SetAnalyticsRequest extends ApiRequest<SetAnalyticsResponse> {
		/**
		 * These defaults are what gets sent when the answer or its nested model is null.
		 */
		private String action = "";
		private int rating = 0;
		private String creationDate = "";
		private int questionId = 0;
		private String trigger = "";
		private String type = "";
		private String ratingComment = "";

		public SetAnalyticsRequest(AnalyticsAnswer analyticsAnswer_) {
			if (analyticsAnswer_ != null) {
				this.action = analyticsAnswer_.answerText;
				this.rating = analyticsAnswer_.questionId;
				this.ratingComment = analyticsAnswer_.comment;
				if (analyticsAnswer_.analyticsModel != null) {
					// Uses the same date pattern that AppAnalyticsApi uses to parse creation_date.
					this.creationDate = ModelParser.formatDate(analyticsAnswer_.analyticsModel.mCreationDate, true, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					this.questionId = analyticsAnswer_.analyticsModel.mQuestionId;
					this.trigger = analyticsAnswer_.analyticsModel.mAppAnalyticsTrigger;
					this.type = analyticsAnswer_.analyticsModel.mAppAnalyticsType;
				}
			}
		}

		@Override
		public final String getPath() {
			return "account/analytics/set/";
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// All seven keys are put on every call, empty or not, so the server always receives
			// the full set.
			serializer.put("action", this.action);
			serializer.put("creation_date", this.creationDate);
			serializer.put("question_id", this.questionId);
			serializer.put("rating", this.rating);
			serializer.put("trigger", this.trigger);
			serializer.put("type", this.type);
			serializer.put("rating_comment", this.ratingComment);
		}

		@Override
		public final ResultParser<SetAnalyticsResponse> createParser(JsonHttpResult apiResult) {
			return new SetAnalyticsHandler(apiResult);
		}
	}

	public static final class SetAnalyticsHandler extends ResultParser<SetAnalyticsResponse> {
		public SetAnalyticsHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final SetAnalyticsResponse doParse() throws Exception {
			final JSONObject jsonObject = this.context.getJsonObject();
			return new SetAnalyticsResponse(jsonObject);
		}
	}

	public static final class SetAnalyticsResponse extends BaseResponse {

		public final int code;
		public final String message;
		public final String response;

		public SetAnalyticsResponse(JSONObject response_) {
			// A missing code reads as 0.
			this.code = response_.optInt("code");
			// message and response become null when absent.
			this.message = ModelParser.optStringOrDefault(response_, "message", null);
			this.response = ModelParser.optStringOrDefault(response_, "response", null);
		}

		@Override
		public final String toString() {
			return "";
		}
	}
}
