/*
 * Fetches one news feed article by id with a GET and turns the reply into a NewsFeedArticle plus a
 * page of similar items. The request has no parameters, because the id sits in the path. The
 * response constructor first reads the flat fields, then the nested metadata, description,
 * purchase and location objects, each becoming null when missing. Date ranges, prices, friend
 * activity and the similar list are handed to ApiModelParser, and the similar list is wrapped in a
 * DataScreenPageModel with fixed paging values.
 */
package com.alsabex.api.http.api.newsfeed;

import com.alsabex.api.http.ContactFriend;
import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.account.ApiModelParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.DataScreenModel;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.DateRangeDisplayModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.newsfeed.NewsFeedArticle;
import com.alsabex.api.model.newsfeed.NewsFeedArticleMetadataModel;
import com.alsabex.api.model.newsfeed.NewsFeedLink;
import com.alsabex.api.model.newsfeed.NewsFeedLocation;
import com.alsabex.api.model.newsfeed.NewsFeedPurchase;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleDetailsApi {

	@RequestOptions(
			clearCookies = true,
			clearSession = true,
			method = HttpMethodType.GET,
			useParamsAsBody = true
	)
	public static final class ArticleDetailsRequest extends ApiRequest<ArticleDetailsResponse> {

		private String articleId;

		public ArticleDetailsRequest(final String articleId_) {
			this.articleId = articleId_;
		}

		@Override
		public final String getPath() {
			// A null id yields feed/article/null/.
			return "feed/article/" + this.articleId + "/";
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {
		}

		@Override
		public final ResultParser<ArticleDetailsResponse> createParser(final JsonHttpResult apiResult) {
			return new ArticleDetailsHandler(apiResult);
		}
	}

	public static final class ArticleDetailsHandler extends ResultParser<ArticleDetailsResponse> {
		public ArticleDetailsHandler(final JsonHttpResult context) {
			super(context);
		}

		@Override
		public final ArticleDetailsResponse doParse() throws Exception {
			final JSONObject jsonObject = this.context.getJsonObject();
			return new ArticleDetailsResponse(jsonObject);
		}
	}

	public static final class ArticleDetailsResponse extends BaseResponse {
		public int code;
		public String status;
		public NewsFeedArticle article;
		public DataScreenPageModel similarArticles;

		public ArticleDetailsResponse(final JSONObject response_) {
			// A null response_ throws on this call, before the null check below is reached.
			this.code = response_.optInt("code");
			this.status = ModelParser.optStringOrDefault(response_, "status", null);
			if (response_ != null) {
				// Set the Article
				final String aTitle = ModelParser.optStringOrDefault(response_, "title", null);
				// If getString rejects an element, the loop ends and keeps the images read so far;
				// the JSONException is only printed.
				final JSONArray aImgArray = response_.optJSONArray("image");
				// Always a list, and empty when image is absent.
				List<String> aImages = new ArrayList<>();
				if (aImgArray != null) {
					try {
						for (int i = 0; i < aImgArray.length(); i++) {
							aImages.add(aImgArray.getString(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final String aCate = ModelParser.optStringOrDefault(response_, "category", null);
				final DateRangeDisplayModel aDate = ApiModelParser.parseDisplayRange(response_.optJSONObject("date"), false);
				// date and time go through the same range parser, with the flag false for date and
				// true for time.
				final DateRangeDisplayModel aTime = ApiModelParser.parseDisplayRange(response_.optJSONObject("time"), true);
				final String aDay = ModelParser.optStringOrDefault(response_, "day", null);
				final JSONObject metaObj = response_.optJSONObject("metadata");
				final NewsFeedArticleMetadataModel aMetadata;
				if (metaObj != null) {
					// likes defaults to 0 when absent.
					final int aLikeCount = metaObj.optInt("likes");
					final boolean aHasLiked = ApiModelParser.readFlag(metaObj, "liked");
					final List<ContactFriend> aFriendActivities = ApiModelParser.parseFriendActivities(metaObj);
					aMetadata = new NewsFeedArticleMetadataModel(aLikeCount, aHasLiked, aFriendActivities);
				} else {
					aMetadata = null;
				}
				final JSONObject articleDesc = response_.optJSONObject("description");
				final NewsFeedLink aDescription;
				if (articleDesc != null) {
					final String aContent = ModelParser.optStringOrDefault(articleDesc, "content", null);
					final String aDetails = ModelParser.optStringOrDefault(articleDesc, "details", null);
					final String aDeeplink = ModelParser.optStringOrDefault(articleDesc, "deeplink", null);
					aDescription = new NewsFeedLink(aContent, aDetails, aDeeplink);
				} else {
					aDescription = null;
				}
				final JSONObject purchaseObj = response_.optJSONObject("purchase");
				final NewsFeedPurchase aAction;
				if (purchaseObj != null) {
					final String pTitle = ModelParser.optStringOrDefault(purchaseObj, "title", null);
					final String pLabel = ModelParser.optStringOrDefault(purchaseObj, "button_title", null);
					final String pDeeplink = ModelParser.optStringOrDefault(purchaseObj, "deeplink", null);
					final PriceModel pPriceModel = ApiModelParser.parsePrice(purchaseObj.optJSONObject("price"));
					aAction = new NewsFeedPurchase(pTitle, pLabel, pDeeplink, pPriceModel);
				} else {
					aAction = null;
				}
				final JSONObject locationObj = response_.optJSONObject("location");
				final NewsFeedLocation aLocation;
				if (locationObj != null) {
					final String address1 = ModelParser.optStringOrDefault(locationObj, "address_line_1", null);
					final String address2 = ModelParser.optStringOrDefault(locationObj, "address_line_2", null);
					final String address3 = ModelParser.optStringOrDefault(locationObj, "address_line_3", null);
					final String lZip = ModelParser.optStringOrDefault(locationObj, "zipcode", null);
					final String lType = ModelParser.optStringOrDefault(locationObj, "type", null);
					// optDouble returns NaN when latitude or longitude is missing or not numeric,
					// so consumers must test for NaN, not 0.
					final double lLat = locationObj.optDouble("latitude");
					final double lLong = locationObj.optDouble("longitude");
					aLocation = new NewsFeedLocation(address1, address2, address3, lZip, lType, lLat, lLong);
				} else {
					aLocation = null;
				}
				// The argument order puts aDay before aTime, unlike the order in which they are
				// read.
				this.article = new NewsFeedArticle(aTitle, aImages, aCate, aDate, aDay, aTime, aMetadata, aDescription, aAction, aLocation);

				// Set the Similar Articles
				final JSONArray similarArticles = response_.optJSONArray("similar");
				// A missing similar array is passed on as null, and parseDataScreenComponents
				// decides how to handle it.
				List<DataScreenModel> similarList = ApiModelParser.parseDataScreenComponents(similarArticles);
				// The paging values 1, 5 and 0 and the current time are fixed, whatever the number
				// of similar items; their roles are set by DataScreenPageModel's constructor.
				this.similarArticles = new DataScreenPageModel(1, 5, 0, new Date(), similarList);
			}
		}
	}
}
