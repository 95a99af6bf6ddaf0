/*
 * Sends a POST to account/promotions/location/set/ carrying a location id, a centre point and a
 * radius, and wraps the server's reply as raw JSON text. The request keeps its four values from
 * construction, and serializeParams writes them as string parameters. createParser hands the HTTP
 * result to LocationSetParser, which reads the JSON object from its context and builds a
 * LocationSetResponse. That response keeps only the serialised object and has no typed fields. The
 * options ask for session and cookie clearing and for the parameters to go in the body.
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

import org.json.JSONObject;

public final class LocationSetApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        clearSession = true,
        clearCookies = true,
        useParamsAsBody =  true
    )
    public static final class LocationSetRequest extends ApiRequest<LocationSetResponse> {
        private final String locationId;
        private final double latitude;
        private final double longitude;
        private final double radius;

        public LocationSetRequest (final String locationId, final double latitude, final double longitude,
                                   final double radius) {
            this.locationId = locationId;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        @Override
        public final String getPath () {
            return "account/promotions/location/set/";
        }

        @Override
        public final void serializeParams (final Serializer<?> serializer) throws
                SerializeException {
            // locationId from arguments of constructor.
            serializer.put("locationId", this.locationId);
            // Doubles go out as Double.toString text, so 51.5 becomes "51.5", a whole radius of
            // 100 becomes "100.0", and a tiny value such as 0.0001 becomes "1.0E-4".
            serializer.put("latitude", String.valueOf(this.latitude));
            serializer.put("longitude", String.valueOf(this.longitude));
            serializer.put("radius", String.valueOf(this.radius));
        }

        @Override
        public final ResultParser<LocationSetResponse> createParser (final JsonHttpResult result) {
            return new LocationSetParser(result);
        }
    }

    public static final class LocationSetResponse extends BaseResponse {
        public final String body;

        public LocationSetResponse(final JSONObject response) {
            // Keeps the whole reply as compact JSON text, so callers must parse it again to read
            // any field.
            this.body = response.toString();
        }
    }

    public static final class LocationSetParser extends ResultParser {
        public LocationSetParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse () throws Exception {
            // Any exception raised while reading the JSON object leaves doParse, so no response is
            // built for a reply that cannot be read.
            final JSONObject json = this.context.getJsonObject();
            return new LocationSetResponse(json);
        }
    }
}
