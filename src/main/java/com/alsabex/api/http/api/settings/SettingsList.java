/*
 * Fetches the stored values for a set of options: SettingsListRequest joins the option ids into
 * one comma-separated string and sends it with the app type as a GET, SettingsListParser reads the
 * body as a JSON array, and parseSettings turns that array into a map from option id to a value
 * typed by each entry's value_type.
 */
package com.alsabex.api.http.api.settings;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.account.ApiModelParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.StatusText;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api call of Get Setting Option List
 */
public final class SettingsList {
    /***
     * Get Setting Option List Request
     */
    @RequestOptions(clearSession = true, clearCookies = true, method = HttpMethodType.GET, useParamsAsBody = true)
    public static final class SettingsListRequest extends ApiRequest<SettingsListResult> {
        private final String optionIds;
        private final String appType;

        /**
         * Joins ids with commas and no spaces, e.g. {"a","b"} gives "a,b" in the set's iteration
         * order; an empty set gives an empty string.
         */
        public SettingsListRequest(Set<String> optionIds, String appType) {
            StringBuilder builder = new StringBuilder();
            for (String optionId : optionIds) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(optionId);
            }
            this.appType = appType;
            this.optionIds = builder.toString();
        }

        @Override
        public final void serializeParams(Serializer<?> s) throws SerializeException {
            // The joined list goes under the single key option_id.
            s.put("option_id", optionIds);
            s.put("app_type", appType);
        }

        @Override
        public final String getPath() {
            return "settings/option/list/get/";
        }

        @Override
        public final ResultParser<SettingsListResult> createParser(JsonHttpResult context) {
            return new SettingsListParser(context);
        }
    }


    public static final class SettingsListResult extends BaseResponse {
        /**
         * Keys are option ids; values are Boolean, String, Integer, StatusText or null depending
         * on value_type.
         */
        public final Map<String, Object> settings;

        public SettingsListResult(JSONArray array) throws JSONException {
            this.settings = parseSettings(array);
        }

        @Override
        public final String toString() {
            return "Result{" +
                    "settings=" + settings +
                    "} " + super.toString();
        }
    }

    public static final class SettingsListParser extends ResultParser<SettingsListResult> {
        public SettingsListParser(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final SettingsListResult doParse() throws Exception {
            // The body is read as a JSON array rather than an object.
            JSONArray obj = context.getJsonArray();
            return new SettingsListResult(obj);
        }
    }

    /**
     * Entries are read in array order into a HashMap, so a repeated option_id keeps the last
     * entry's value.
     */
    public static Map<String, Object> parseSettings(JSONArray array) {
        Map<String, Object> settings = new HashMap<String, Object>();

        for (int i = 0; i < array.length(); i++) {
            // A non-object element gives null here and the next line throws NullPointerException,
            // which parse reports as ResultParsingException.
            JSONObject settingObject = array.optJSONObject(i);
            // optString returns "" when option_id is missing, so such entries share the empty key.
            String kind = settingObject.optString("option_id");

            String valueType = settingObject.optString("value_type");
            // Stays null for an unknown value_type, and the key is still stored with null.
            Object value = null;

            if ("Boolean".equals(valueType)) {
                value = ApiModelParser.readFlag(settingObject, "value");

            } else if ("String".equals(valueType)) {
                value = settingObject.optString("value");
            } else if ("Integer".equals(valueType)) {
                // optInt gives 0 for a missing or non-numeric value.
                value = settingObject.optInt("value");

            } else if ("JSON".equals(valueType)) {

                // If value is not an object, the entry is stored as null.
                JSONObject valueObject = settingObject.optJSONObject("value");
                if (valueObject != null) {
                    boolean validForVerification = valueObject.optBoolean("validForVerification");
                    String firstLetter = valueObject.optString("firstLetter");
                    // The text "null" in any letter case is treated as no letter and stored as
                    // Java null.
                    if (firstLetter != null && firstLetter.equalsIgnoreCase("null")) {
                        firstLetter = null;
                    }
                    String lastLetter = valueObject.optString("lastLetter");
                    if (lastLetter != null && lastLetter.equalsIgnoreCase("null")) {
                        lastLetter = null;
                    }

                    value = new StatusText(validForVerification, firstLetter, lastLetter);
                }

            } else if ("Time".equals(valueType)) {
                // Time values are kept as the raw string without parsing.
                value = settingObject.optString("value");
            }
            settings.put(kind, value);

        }

        return settings;
    }

}
