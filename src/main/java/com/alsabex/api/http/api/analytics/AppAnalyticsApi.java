/*
 * Turns an analytics JSON reply into a response object that holds a code and an AppAnalyticsModel.
 * The model is built only when the object has at least one key and its code is 0; otherwise
 * analytics stays null.
 */
package com.alsabex.api.http.api.analytics;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.model.analytics.AppAnalyticsModel;
import com.alsabex.api.util.ModelParser;

import java.util.Date;

import org.json.JSONObject;

public final class AppAnalyticsApi {

	public static final class AppAnalyticsResponse extends BaseResponse {
		public int code;
		public AppAnalyticsModel analytics;

		public AppAnalyticsResponse(final JSONObject response_) {
			// An empty object skips all parsing, so code stays at the field default 0 and
			// analytics stays null.
			if (response_.length() > 0) {
				// A missing or non-numeric code reads as -1, and the model is then not built.
				this.code = response_.optInt("code", -1);
				if (this.code == 0) {
					final String aType = ModelParser.optStringOrDefault(response_, "type", null);
					final String aTrigger = ModelParser.optStringOrDefault(response_, "trigger", null);
					// question_id falls back to 0 when absent.
					final int aQuestionId = response_.optInt("question_id");
					final String aQuestions = ModelParser.optStringOrDefault(response_, "question", null);
					final String aQuestionComment = ModelParser.optStringOrDefault(response_, "question_comment", null);
					final String aCreateDatePattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
					// creation_date is read with the pattern above, where the quoted T and Z are
					// literal characters; a missing string reaches parseDate as null.
					final Date aCreateDate = ModelParser.parseDate(ModelParser.optStringOrDefault(response_, "creation_date", null), aCreateDatePattern);
					this.analytics = new AppAnalyticsModel(aType, aTrigger, aQuestionId, aQuestions, aQuestionComment, aCreateDate);
				}
			}
		}

		@Override
		public final String toString() {
			return "";
		}
	}
}
