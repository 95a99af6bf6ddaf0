/*
 * Posts a new profile email address and reads back a status code. serializeParams adds at most the
 * single "email" parameter, and the loader from createParser wraps the reply object in
 * EmailSetResponse.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class EmailSetApi {
	
	/*
	 endpoint:
	 * 	account/my/profile/email/set/
	 * method:
	 * 	POST
	 * params:
	 * 	email (only sent when not empty)
	 * success response:
	 * 	{ "status": ... }
	 */
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.POST, useParamsAsBody = true)
	public final static class EmailSetRequest extends ApiRequest<EmailSetResponse> {
		/**
		 * Kept as given; no trimming or format check happens in this class.
		 */
		private final String email;
		
		public EmailSetRequest(String email) {
			this.email = email;
		}
		
		@Override
		public final String getPath() {
			return "account/my/profile/email/set/";
		}
		
		@Override
		public final ResultParser<EmailSetResponse> createParser(JsonHttpResult result) {
			return new EmailSetLoader(result);
		}
		
		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			// TextUtils.isEmpty treats null and "" alike. For either, the request goes out with no
			// email parameter at all rather than an empty one.
			if (!TextUtils.isEmpty(this.email)) {
				serializer.put("email", this.email);
			}
		}
	}
	
	public final static class EmailSetResponse extends BaseResponse {
		public final int status;
		
		public EmailSetResponse(JSONObject jsonObject) {
			// optInt gives 0 when "status" is absent or not numeric.
			this.status = jsonObject.optInt("status");
		}
	}
	
	public final static class EmailSetLoader extends ResultParser {
		public EmailSetLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			// The reply is read as a JSON object from the inherited context.
			JSONObject jsonObject = context.getJsonObject();
			return new EmailSetResponse(jsonObject);
		}
		
	}
}
