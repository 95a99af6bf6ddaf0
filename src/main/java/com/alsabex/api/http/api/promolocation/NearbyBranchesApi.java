/*
 * Asks account/promotions/location/nearby_branches/ with a GET for branches near a point for one
 * provider id, and turns the reply's "list" array into PromoLocationNearbyBranchesModel objects.
 * The request sends latitude, longitude and provider id as text. createParser gives the result to
 * NearbyBranchesParser, whose doParse builds a NearbyBranchesResponse from the context's JSON
 * object. The response constructor does all field extraction and tolerates missing or malformed
 * entries instead of failing.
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

public final class NearbyBranchesApi {
    @RequestOptions(
        method = HttpMethodType.GET,
        clearSession = true,
        clearCookies = true,
        useParamsAsBody = true
    )
    public static final class NearbyBranchesRequest extends ApiRequest<NearbyBranchesResponse> {
        private final double latitude;
        private final double longitude;
        private int providerId;

        public NearbyBranchesRequest (double latitude, double longitude, int providerId) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.providerId = providerId;
        }

        @Override
        public final String getPath () {
            return "account/promotions/location/nearby_branches/";
        }

        @Override
        public final void serializeParams (Serializer<?> serializer) throws
                SerializeException {
            // The coordinates use Double.toString, so 12.0 is sent as "12.0"; providerId is sent
            // as plain decimal, so 7 becomes "7".
            serializer.put("latitude", String.valueOf(this.latitude));
            serializer.put("longitude", String.valueOf(this.longitude));
            serializer.put("providerId", String.valueOf(this.providerId));
        }

        @Override
        public final ResultParser<NearbyBranchesResponse> createParser (JsonHttpResult result) {
            return new NearbyBranchesParser(result);
        }
    }

    public static final class NearbyBranchesResponse extends BaseResponse {
        public final List<PromoLocationNearbyBranchesModel> branches;

        public NearbyBranchesResponse (JSONObject response) {
            // The list is created before the array is read, so an absent or non-array "list"
            // yields an empty list, never null.
            this.branches = new ArrayList<>();
            JSONArray locationList = response.optJSONArray("list");
            if (locationList != null) {
                int count = locationList.length();
                for (int i = 0; i < count; i ++) {
                    final JSONObject entryObj = locationList.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so an array of three entries
                    // with one string among them gives two branches.
                    if (entryObj == null) {
                        continue;
                    }

                    // Missing keys do not throw: optString gives an empty string and optDouble
                    // gives NaN, so a branch with no "distance" key has distance NaN, which
                    // compares false with every number.
                    String name = entryObj.optString("name");
                    double latitude = entryObj.optDouble("latitude");
                    double longitude = entryObj.optDouble("longitude");
                    double distance = entryObj.optDouble("distance");

                    this.branches.add(new PromoLocationNearbyBranchesModel(name, latitude, longitude, distance));
                }
            }
        }
    }

    public static final class NearbyBranchesParser extends ResultParser {
        public NearbyBranchesParser (JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse () throws Exception {
            final JSONObject json = this.context.getJsonObject();
            return new NearbyBranchesResponse(json);
        }
    }
}
