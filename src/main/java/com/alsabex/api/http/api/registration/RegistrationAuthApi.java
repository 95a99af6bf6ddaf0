/*
 * Posts a pin code together with the phone identity and hash to registration/auth/, and reads back
 * credentials, a first-registration flag and a settings map. AuthRequest stores its values at
 * construction, and serializeParams writes them under snake_case keys, adding gcm_id only when it
 * is non-empty. AuthParser builds an AuthResponse from the context's JSON object. That response
 * fills its string fields with optString, reads the flag with a false default and hands the
 * "settings" array to SettingsList.parseSettings. The options set neither session nor cookie
 * clearing.
 */
package com.alsabex.api.http.api.registration;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.api.settings.SettingsList;
import com.alsabex.api.http.exception.SerializeException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RegistrationAuthApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        useParamsAsBody = true
    )
    public static final class AuthRequest extends ApiRequest<AuthResponse> {
        private final String pinCode;
        private final String isoCode;
        private final String countryCode;
        private final String phoneNumber;
        private final String hash;
        private final String gcmId;
        private final String deviceId;
        private final String versionKey;
        private final String appType;
        private final String userType;

        public AuthRequest (final String isoCode, final String countryCode, final String phoneNumber, final String hash,
                            final String pinCode, final String deviceId,
                            final String versionKey, final String appType, final String userType) {
            super();
            this.isoCode = isoCode;
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            this.hash = hash;
            this.pinCode = pinCode;
            this.gcmId = null;
            this.deviceId = deviceId;
            this.versionKey = versionKey;
            this.appType = appType;
            this.userType = userType;
        }

        @Override
        public final String getPath () {
            return "registration/auth/";
        }

        @Override
        public final void serializeParams (final Serializer<?> serializer) throws
                SerializeException {
            // Apart from gcm_id, every value is written as stored, with no null or empty check.
            serializer.put("iso_code", this.isoCode);
            serializer.put("phone_number", this.phoneNumber);
            serializer.put("country_code", this.countryCode);
            serializer.put("hash", this.hash);
            serializer.put("pin_code", this.pinCode);
            // Because TextUtils.isEmpty covers both null and "", the key is omitted in either
            // case.
            if (!TextUtils.isEmpty(this.gcmId)) {
                serializer.put("gcm_id", gcmId);
            }
            serializer.put("device_id", this.deviceId);
            serializer.put("version_key", this.versionKey);
            serializer.put("app_type", this.appType);
            serializer.put("user_type", this.userType);
        }

        @Override
        public final ResultParser createParser(final JsonHttpResult result) {
            return new AuthParser(result);
        }
    }

    public static final class AuthParser extends ResultParser {
        public AuthParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject json = this.context.getJsonObject();
            return new AuthResponse(json);
        }
    }

    public static final class AuthResponse extends BaseResponse {
        public final String userKey;
        public final String pass;
        public final String sessionKey;
        public final String haptikPass;
        /**
         * Filled from optBoolean, which returns a primitive true or false, so this boxed value is
         * never null.
         */
        public final Boolean isFirstReg;
        /**
         * The constructor assigns this twice, first an empty map and then the parsed one, which a
         * final field would not allow.
         */
        public Map<String, Object> settings;

        public AuthResponse (final JSONObject response) {
            this.settings = new HashMap<>();
            this.userKey = response.optString("user_key");
            this.pass = response.optString("pass");
            this.sessionKey = response.optString("session_key");
            this.haptikPass = response.optString("haptik_pass");
            // A missing firstReg key gives false.
            this.isFirstReg = response.optBoolean("firstReg", false);

            try {
                // optJSONArray returns null when "settings" is missing or not an array, and that
                // null is passed to parseSettings as is.
                JSONArray settingsList = response.optJSONArray("settings");
                this.settings = SettingsList.parseSettings(settingsList);
            } catch (Exception ignored) {
                // settings stay empty when they cannot be parsed
            }
        }

        @Override
        public final String toString () {
            // The fields run together without separators, e.g.
            // Result{userKey='u'pass='p'isFirstReg='false'}.
            return "Result{" +
                    "userKey='" + this.userKey + "'" +
                    "pass='" + this.pass + "'" +
                    "isFirstReg='" + this.isFirstReg + '\'' +
                    '}';
        }
    }
}
