/*
 * Fetches the guide screens, sending one "ignore_ids" parameter, and turns the reply array into
 * TaggedCount entries. GuideScreensLoader reads the reply as a JSON array, and the response
 * constructor walks it, taking each screen's id, order_id and nested content. parseContent turns
 * that content object into an ItemCategory holding the title, subtitle, text, two millisecond
 * timings and a list of image URLs.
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
import com.alsabex.api.model.account.ItemCategory;
import com.alsabex.api.model.account.TaggedCount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GuideScreensApi {
	
	/*
endpoint:
* 	account/my/guide/screens/get/
* method:
* 	GET
* params:
* 	ignore_ids
* success response:
* 	array of screens with "id", "order_id" and "content"
*/
	@RequestOptions(clearCookies = true, clearSession = true, method = HttpMethodType.GET, useParamsAsBody = true)
	public final static class GuideScreensRequest extends ApiRequest<GuideScreensResponse> {
		/**
		 * Sent as one string exactly as given; no splitting or joining happens here.
		 */
		private final String ignoreIds;

		public GuideScreensRequest(String ignoreIds) {
			this.ignoreIds = ignoreIds;
		}

		@Override
		public final String getPath() {
			return "account/my/guide/screens/get/";
		}

		@Override
		public final ResultParser<GuideScreensResponse> createParser(JsonHttpResult result) {
			return new GuideScreensLoader(result);
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
			serializer.put("ignore_ids", this.ignoreIds);
		}
	}

	public final static class GuideScreensResponse extends BaseResponse {
		public final List<TaggedCount> screens = new ArrayList<TaggedCount>();

		/**
		 * Screens keep the array's order. Elements that are not JSON objects are skipped, and an
		 * absent order_id reads as 0.
		 */
		public GuideScreensResponse(JSONArray jsonArray) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonScreen = jsonArray.optJSONObject(i);
				TaggedCount screen = null;
				if (jsonScreen != null) {
					String id = jsonScreen.optString("id");
					int orderId = jsonScreen.optInt("order_id");
					// A missing or non-object "content" gives a null ItemCategory, so a screen can
					// be stored without content.
					ItemCategory content = parseContent(jsonScreen.optJSONObject("content"));
					screen = new TaggedCount(id, orderId, content);
				}

				if (screen != null) {
					this.screens.add(screen);
				}
			}
		}

		/**
		 * Returns null only for a null input. An empty object still yields an ItemCategory with
		 * empty strings, zero timings and no images.
		 */
		private static ItemCategory parseContent(JSONObject jsonObject) {
			ItemCategory result = null;
			if (jsonObject != null) {
				String title = jsonObject.optString("title");
				String subtitle = jsonObject.optString("subtitle");
				String text = jsonObject.optString("text");
				int transitionTimeMs = jsonObject.optInt("transition_time_ms");
				int displayTimeMs = jsonObject.optInt("display_time_ms");
				JSONArray jsonImages = jsonObject.optJSONArray("images");
				List<String> images = new ArrayList<String>();
				if (jsonImages != null) {
					for (int i=0; i<jsonImages.length(); i++) {
						JSONObject jsonImage = jsonImages.optJSONObject(i);
						String imgUrl = jsonImage.optString("url");
						// Images whose "url" is missing or empty are dropped, so the list can be
						// shorter than the "images" array. For example, three entries with one
						// missing url give two URLs.
						if (!TextUtils.isEmpty(imgUrl)) {
							images.add(imgUrl);
						}
					}
				}
				result = new ItemCategory(title, subtitle, text, transitionTimeMs, displayTimeMs, images);
			}
			return result;
		}

		@Override
		public final String toString() {
			// Returns an empty string rather than describing the screens.
			return "";
		}
	}

	public final static class GuideScreensLoader extends ResultParser {
		public GuideScreensLoader(final JsonHttpResult httpResult) {
			super(httpResult);
		}

		@Override
		public final Object doParse() throws Exception {
			// This endpoint's reply is read as an array, unlike the object-based replies in the
			// same package.
			JSONArray jsonArray = context.getJsonArray();
			return new GuideScreensResponse(jsonArray);
		}

	}
}
