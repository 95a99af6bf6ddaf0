/*
 * GETs the home feed with no parameters and wraps the reply as a code, a status and a
 * DataScreenPageModel. The handler hands the parsed JSON object straight to HomeFeedResponse. That
 * class reads code and status itself and leaves the page to ApiModelParser.parseDataScreenPage,
 * working on the same object.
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

import org.json.JSONObject;

public final class HomeFeedApi {

    @RequestOptions(
            clearCookies = true,
            clearSession = true,
            method = HttpMethodType.GET,
            useParamsAsBody = true
    )
    public static final class HomeFeedRequest extends ApiRequest<HomeFeedResponse> {

        public HomeFeedRequest() {
            // Only calls the superclass constructor; no field is set.
            super();
        }

        @Override
        public final String getPath() {
            return "feed/home/";
        }

        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override
        public final ResultParser<HomeFeedResponse> createParser(JsonHttpResult apiResult) {
            return new HomeFeedHandler(apiResult);
        }
    }

	public static final class HomeFeedHandler extends ResultParser<HomeFeedResponse> {
		public HomeFeedHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final HomeFeedResponse doParse() throws Exception {
			final JSONObject jsonObject = this.context.getJsonObject();
			return new HomeFeedResponse(jsonObject);
		}
	}

	/**
	 * Unlike the other response classes here, this one is not final, so it can be subclassed.
	 */
	public static class HomeFeedResponse extends BaseResponse {

		public int code;
		public String status;
		public DataScreenPageModel page;

		public HomeFeedResponse(JSONObject response_) {
			// A missing code reads as 0, and a null response_ throws here.
			this.code = response_.optInt("code");
			this.status = ModelParser.optStringOrDefault(response_, "status", null);
			// The page comes from the top-level object.
			this.page = ApiModelParser.parseDataScreenPage(response_);
		}
	}
}
