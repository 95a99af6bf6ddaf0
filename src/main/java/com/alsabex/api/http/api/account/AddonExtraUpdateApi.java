/*
 * Sends a batch of add-on changes as a POST with a JSON body and reads back a status code. The
 * request constructor turns the subscription list into an "extra" array. It stores that array with
 * a "uuid" value that SignatureCache derives from the same array and the request path.
 * getJsonObject hands out this prebuilt body, and serializeParams adds nothing. The parser from
 * createParser wraps the reply object in AddonExtraUpdateResponse.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.http.transport.SignatureCache;
import com.alsabex.api.model.account.AddonSubscription;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddonExtraUpdateApi {

	/*
	 endpoint:
	 * 	account/addon/extra/update/batch/set/
	 * method:
	 * 	POST, JSON body
	 * body:
	 *  {"extra":[{"id":...,"action":...,"type":...}],"uuid":...}
	 * success response:
	 * 	{ "status": ... }
	 */
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.POST, type = HttpType.JSON, useParamsAsBody = true)
	public final static class AddonExtraUpdateRequest extends ApiRequest<AddonExtraUpdateResponse> {
		/**
		 * Filled once in the constructor. getJsonObject returns this same instance, so any later
		 * change to it shows up in what it returns.
		 */
		private final JSONObject body = new JSONObject();

		public AddonExtraUpdateRequest(List<AddonSubscription> currentTopupItem) {
			super();
			JSONArray jsonExtra = toJsonArray(currentTopupItem);
			try {
				this.body.put("extra", jsonExtra);
				// The uuid is computed from the very array object stored under "extra" and from
				// getPath(). getPath() can be called during construction because it is final and
				// reads no field. If either put throws JSONException, the trace is printed and
				// construction still completes with whatever keys were added.
				this.body.put("uuid", SignatureCache.getInstance().getSignedValue(jsonExtra, getPath()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		private static JSONArray toJsonArray(List<AddonSubscription> currentTopupItem) {
			JSONArray result = new JSONArray();
			// Items keep the list's order. An item whose put throws JSONException is printed and
			// left out, while the remaining items are still added.
			for (AddonSubscription subItem : currentTopupItem) {
				try {
					JSONObject item = new JSONObject();
					item.put("id", subItem.reference);
					item.put("action", subItem.subscribeAction.toString());
					item.put("type", subItem.addonType.toString());
					result.put(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		public final JSONObject getJsonObject() {
			return this.body;
		}

		@Override
		public final String getPath() {
			return "account/addon/extra/update/batch/set/";
		}

		@Override
		public final ResultParser<AddonExtraUpdateResponse> createParser(JsonHttpResult result) {
			return new AddonExtraUpdateLoader(result);
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
		}
	}

	public final static class AddonExtraUpdateResponse extends BaseResponse {
		public final int status;

		public AddonExtraUpdateResponse(JSONObject jsonObject) {
			// optInt yields 0 when "status" is missing or not numeric, so a reply without a status
			// reads the same as status 0.
			this.status = jsonObject.optInt("status");
		}
	}

	public final static class AddonExtraUpdateLoader extends ResultParser {
		public AddonExtraUpdateLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			JSONObject jsonObject = context.getJsonObject();
			return new AddonExtraUpdateResponse(jsonObject);
		}

	}
}
