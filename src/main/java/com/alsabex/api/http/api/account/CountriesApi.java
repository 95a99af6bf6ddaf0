/*
 * Requests the country list with no parameters and turns the JSON reply into two lists of
 * CountryInfo. CountriesEndpoint supplies the relative path, and its createParser hands the HTTP
 * result to CountriesRequest. CountriesRequest's doParse reads the JSON object and passes it to
 * the CountriesResponse constructor. That constructor fills topCountries from the "topCountries"
 * array and countries from the "list" array. Both lists start empty and are filled only in that
 * constructor.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.CountryInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CountriesApi {
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class CountriesEndpoint extends ApiRequest<CountriesResponse> {
        @Override
        public final ResultParser<CountriesResponse> createParser(JsonHttpResult response) {
            return new CountriesRequest(response);
        }

        @Override
        public final String getPath() {
            return "plan/get/countries/list/";
        }

        /**
         * Writes no parameters, so the request is identified by its path alone.
         */
        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {

        }
    }

    public static final class CountriesResponse extends BaseResponse {
        public final List<CountryInfo> countries = new ArrayList<>();
        public final List<CountryInfo> topCountries = new ArrayList<>();

        /**
         * A null object returns at once and leaves both lists empty rather than null, so callers
         * can iterate them without checks.
         */
        public CountriesResponse(JSONObject jsonObject) {
            if (jsonObject == null) {
                return;
            }
            int code = jsonObject.optInt("code");
            // optJSONArray yields null when the key is missing or is not an array, so a reply
            // without "topCountries" simply leaves that list empty.
            JSONArray topCountriesGson = jsonObject.optJSONArray("topCountries");
            if (topCountriesGson != null) {
                for (int i = 0; i < topCountriesGson.length(); i++) {
                    JSONObject topCountryGson = topCountriesGson.optJSONObject(i);
                    // Missing fields fall back to org.json defaults: prefix 0 and empty strings
                    // for name and code. For example {"countryprefix":44,"countryname":"United
                    // Kingdom","alpha2code":"GB"} becomes CountryInfo(44, "United Kingdom", "GB").
                    int countryPrefix = topCountryGson.optInt("countryprefix");
                    String countryName = topCountryGson.optString("countryname");
                    String alphoCode = topCountryGson.optString("alpha2code");
                    topCountries.add(new CountryInfo(countryPrefix, countryName, alphoCode));
                }
            }
            // The full list uses the same three keys as the top entries, so an entry present in
            // both arrays appears in both lists.
            JSONArray countriesGson = jsonObject.optJSONArray("list");

            if (countriesGson != null) {
                for (int i = 0; i < countriesGson.length(); i++) {
                    JSONObject obj = countriesGson.optJSONObject(i);
                    int countryPrefix = obj.optInt("countryprefix");
                    String countryName = obj.optString("countryname");
                    String alphoCode = obj.optString("alpha2code");
                    countries.add(new CountryInfo(countryPrefix, countryName, alphoCode));
                }
            }
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class CountriesRequest extends ResultParser<CountriesResponse> {
        public CountriesRequest(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final CountriesResponse doParse() throws Exception {
            final JSONObject jsonObject = context.getJsonObject();
            return new CountriesResponse(jsonObject);
        }
    }
}
