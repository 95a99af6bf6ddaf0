/*
 * Requests with a GET from account/promotions/location/get/ a set of promo locations for a point,
 * a radius and a count, and converts the reply's "list" array into PromoLocationModel objects.
 * ListRequest sends its four numbers as text. ListParser builds a ListResponse from the context's
 * JSON object, and that constructor does all extraction. No radius is read from the entries, so
 * every model gets the fixed radius set by PromoLocationModel's constructor.
 */
package com.alsabex.api.http.api.promolocation;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromoLocationListApi {
    @RequestOptions(
        method = HttpMethodType.GET,
        clearSession = true,
        clearCookies = true,
        useParamsAsBody = true
    )
    public static final class ListRequest extends ApiRequest<ListResponse> {
        private final double latitude;
        private final double longitude;
        private final double radius;
        private final int count;

        public ListRequest (final double latitude, final double longitude, final double radius, final int count) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            this.count = count;
        }

        @Override
        public final String getPath () {
            return "account/promotions/location/get/";
        }

        @Override
        public final void serializeParams (Serializer<?> serializer) throws
                SerializeException {
            // radius from arguments of constructor.
            serializer.put("latitude", String.valueOf(this.latitude));
            serializer.put("longitude", String.valueOf(this.longitude));
            serializer.put("radius", String.valueOf(this.radius));
            // count is an int and goes out as decimal text, so 20 becomes "20"; the three doubles
            // use Double.toString, so a radius of 500 becomes "500.0".
            serializer.put("count", String.valueOf(this.count));
        }

        @Override
        public final ResultParser<ListResponse> createParser (final JsonHttpResult result) {
            return new ListParser(result);
        }
    }

    public static final class ListResponse extends BaseResponse {
        public final List<PromoLocationModel> locations;

        public ListResponse (JSONObject response) {
            // The list is created up front, so a reply without a "list" array gives an empty list
            // instead of null.
            this.locations = new ArrayList<>();
            JSONArray locationList = response.optJSONArray("list");
            if (locationList != null) {
                int count = locationList.length();
                for (int i = 0; i < count; i ++) {
                    final JSONObject entryObj = locationList.optJSONObject(i);
                    // Non-object entries are skipped, so indexes in the result stop matching
                    // indexes in the array once one entry is skipped.
                    if (entryObj == null) {
                        continue;
                    }

                    // A sparse entry still produces a model: optLong gives 0 for a missing id,
                    // optString gives an empty label, and optDouble gives NaN for missing
                    // coordinates.
                    long id = entryObj.optLong("id");
                    String label = entryObj.optString("label");
                    double latitude = entryObj.optDouble("latitude");
                    double longitude = entryObj.optDouble("longitude");

                    this.locations.add(new PromoLocationModel(id, label, latitude, longitude));
                }
            }
        }
    }

    public static final class ListParser extends ResultParser {
        public ListParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse () throws Exception {
            final JSONObject json = this.context.getJsonObject();
            return new ListResponse(json);
        }
    }
}
