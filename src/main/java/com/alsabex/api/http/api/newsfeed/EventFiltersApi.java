/*
 * GETs the event feed's filter definitions and turns them into a NewsFeedGroup of sections, each
 * holding a list of tags. The request has no parameters. The response walks the filters array and
 * builds one section per element. Each section gets a leading id-0 tag for its no_filter label,
 * then one tag per option. A null JSON object leaves filters null, while a missing filters array
 * gives a group whose section list is null.
 */
package com.alsabex.api.http.api.newsfeed;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.FeedType;
import com.alsabex.api.model.newsfeed.NewsFeedGroup;
import com.alsabex.api.model.newsfeed.NewsFeedSection;
import com.alsabex.api.model.newsfeed.NewsFeedTag;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EventFiltersApi {

	@RequestOptions(
			clearCookies = true,
			clearSession = true,
			method = HttpMethodType.GET,
			useParamsAsBody = true
	)
	public static final class EventFiltersRequest extends ApiRequest<EventFiltersResponse> {

		public EventFiltersRequest() {

		}

		@Override
		public final String getPath() {
			return "feed/event/filters/";
		}

		@Override
		public final void serializeParams(Serializer<?> serializer) throws SerializeException {

		}

		@Override
		public final ResultParser<EventFiltersResponse> createParser(JsonHttpResult apiResult) {
			return new EventFiltersHandler(apiResult);
		}
	}

    public static final class EventFiltersHandler extends ResultParser<EventFiltersResponse> {
        public EventFiltersHandler(final JsonHttpResult context) {
            super(context);
        }

        @Override
        public final EventFiltersResponse doParse() throws Exception {
            final JSONObject jsonObject = this.context.getJsonObject();
            return new EventFiltersResponse(jsonObject);
        }
    }

    public static final class EventFiltersResponse extends BaseResponse {

        public NewsFeedGroup filters;

        public EventFiltersResponse(final JSONObject response_) {
            this.filters = null;
            if (response_ != null) {
                final String type = ModelParser.optStringOrDefault(response_, "type", null);
                // aFeedType is event in every case, because the default and the matching branch
                // both assign FeedType.event.
                FeedType aFeedType = FeedType.event;
                if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("event")) {
                    aFeedType = FeedType.event;
                }
                final JSONArray filters = response_.optJSONArray("filters");
                // Stays null when filters is absent, whereas an empty array gives an empty list.
                List<NewsFeedSection> aSections = null;
                if (filters != null) {
                    aSections = new ArrayList<>();
                    for (int i = 0; i < filters.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and the
                        // next line then throws a NullPointerException; the same holds for option
                        // below.
                        final JSONObject section = filters.optJSONObject(i);
                        // optString gives an empty string, not null, when name or title is
                        // missing.
                        final String aName = section.optString("name");
                        final String aTitle = section.optString("title");
                        List<NewsFeedTag> aTags = new ArrayList<>();
                        final String noFilters = ModelParser.optStringOrDefault(section, "no_filter", null);
                        // Every section starts with this id-0 tag, whose label may be null and
                        // whose image is empty; options with ids 3 and 7 give tag ids 0, 3, 7.
                        aTags.add(new NewsFeedTag(0, noFilters, ""));

                        final JSONArray options = section.optJSONArray("options");
                        if (options != null) {
                            for (int j = 0; j < options.length(); j++) {
                                final JSONObject option = options.optJSONObject(j);
                                // A missing id becomes 0, the same id as the leading no_filter
                                // tag.
                                final int optionId = option.optInt("id");
                                final String optionTitle = ModelParser.optStringOrDefault(option, "title", null);
                                final String optionImage = ModelParser.optStringOrDefault(option, "image", null);
                                NewsFeedTag tag = new NewsFeedTag(optionId, optionTitle, optionImage);
                                aTags.add(tag);
                            }
                        }

                        NewsFeedSection section1 = new NewsFeedSection(aName, aTitle, aTags);
                        aSections.add(section1);
                    }
                }

                this.filters = new NewsFeedGroup(aFeedType, aSections);
            }
        }
    }
}
