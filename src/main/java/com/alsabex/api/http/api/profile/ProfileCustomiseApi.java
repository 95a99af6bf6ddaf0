/*
 * Fetches the user's event category preferences with a GET to profile/customise/ and turns the
 * reply into a result. The request adds no parameters and defers its JSON body to the base class.
 * createParser hands the reply to ProfileCustomiseCall, whose doParse builds a
 * ProfileCustomiseResult from the JSON object. That constructor reads code and status, then
 * flattens the options of every object in the event array into one list of CategoryPreference,
 * wrapped in a ProfilePreference of type event_category.
 */
package com.alsabex.api.http.api.profile;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.account.ApiModelParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.CategoryPreference;
import com.alsabex.api.model.account.ProfilePreference;
import com.alsabex.api.model.account.ProfilePreferenceType;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProfileCustomiseApi {

//    GET request
    @RequestOptions(method = HttpMethodType.GET, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class ProfileCustomiseRequest extends ApiRequest<ProfileCustomiseResult> {

        @Override
        public final ResultParser<ProfileCustomiseResult> createParser(JsonHttpResult context) {
            return new ProfileCustomiseCall(context);
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {

        }


        @Override
        public final String getPath() {
            return "profile/customise/";
        }

        @Override
        public final JSONObject getJsonObject() {
            return super.getJsonObject();
        }
    }

    public static final class ProfileCustomiseCall extends ResultParser {

        public ProfileCustomiseCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject jsonObject = context.getJsonObject();
            ProfileCustomiseResult profileImageSetResult = new ProfileCustomiseResult(jsonObject);
            return profileImageSetResult;
        }
    }

    public static final class ProfileCustomiseResult extends BaseResponse {
        /**
         * These fields are set only by the constructor. code defaults to 0 and status to null when
         * absent, and eventCategory stays null unless the event array has at least one element.
         */
        public int code;
        public String status;
        public ProfilePreference eventCategory;

        public ProfileCustomiseResult(JSONObject data) {
            this.code = data.optInt("code");
            this.status = ModelParser.optStringOrDefault(data, "status", null);

            // One flat list covers all categories, with options kept in order category by
            // category. For example, two categories with 2 and 3 options give 5 entries, the first
            // category's two coming first.
            final List<CategoryPreference> event = new ArrayList<>();
            final JSONArray eventcategory = data.optJSONArray("event");
            // A missing or empty event array skips the loop and leaves eventCategory null. A
            // non-empty array whose entries hold no options still yields a preference with an
            // empty list.
            if (eventcategory != null && eventcategory.length() > 0) {
                for (int di = 0; di < eventcategory.length(); di++) {
                    final JSONObject category = eventcategory.optJSONObject(di);
                    // Entries that are not JSON objects are skipped, and so are categories without
                    // an options array.
                    if (category != null) {
                        final String key = ModelParser.optStringOrDefault(category, "key", null);

                        final JSONArray options = category.optJSONArray("options");
                        if (options != null) {
                            for (int oi = 0; oi < options.length(); oi++) {
                                final JSONObject opt = options.optJSONObject(oi);
                                final int id = opt.optInt("id");
                                final String optKey = ModelParser.optStringOrDefault(opt, "title", null);
                                final String image = ModelParser.optStringOrDefault(opt, "image", null);
                                final boolean selected = ApiModelParser.readFlag(opt, "selected");
                                // Each option becomes one CategoryPreference built from its id (0
                                // if absent), title, image, selected flag and color_hex. Missing
                                // strings are passed as null.
                                final CategoryPreference cass = new CategoryPreference(id, optKey, image, selected,
                                        ModelParser.optStringOrDefault(opt, "color_hex", null));
                                event.add(cass);
                            }
                        }
                    }
                }
                // Created after the loop, so it holds every option collected across all
                // categories.
                eventCategory = new ProfilePreference(ProfilePreferenceType.event_category, event);
            }
        }
    }
}
