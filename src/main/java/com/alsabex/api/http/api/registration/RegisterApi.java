/*
 * Posts a registration to registration/register/ in one of two forms, by country code and phone
 * number or by SIM id, and reads back the values the server returns. The constructor chosen
 * decides which identity fields are set, and the others stay null. serializeParams leaves out any
 * of those three that are null or empty, and always sends device id, version key, callblock and
 * app type. RegisterParser builds a RegisterResponse from the context's JSON object, copying each
 * field with optString defaults. The options set neither session nor cookie clearing.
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
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.util.ModelParser;

import org.json.JSONObject;

public final class RegisterApi {
    @RequestOptions(
        method = HttpMethodType.POST,
        useParamsAsBody = true
    )
    public static final class RegisterRequest extends ApiRequest<RegisterResponse> {
        private final String countryCode;
        private final String phoneNumber;

        private final String simId;

        private final String deviceId;
        private final String versionKey;
        private final String appType;
        /**
         * Both constructors set this to 0, and nothing changes it.
         */
        private final int callblock;

        /**
         * Phone form: simId is left null, so sim_id is not sent.
         */
        public RegisterRequest (final String countryCode, final String phoneNumber, final String deviceId,
                                final String versionKey, final String appType) {
            super();
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            this.simId = null;
            this.deviceId = deviceId;
            this.versionKey = versionKey;
            this.appType = appType;
            this.callblock = 0;
        }

        /**
         * SIM form: country code and phone number are left null, so of the three identity fields
         * only sim_id is sent.
         */
        public RegisterRequest (final String simId, final String deviceId, final String versionKey, final String appType) {
            super();
            this.countryCode = null;
            this.phoneNumber = null;
            this.simId = simId;
            this.deviceId = deviceId;
            this.versionKey = versionKey;
            this.appType = appType;
            this.callblock = 0;
        }

        @Override
        public final String getPath () {
            return "registration/register/";
        }

        @Override
        public final void serializeParams (final Serializer<?> serializer) throws
                SerializeException {
            // TextUtils.isEmpty is true for both null and "". With the SIM constructor and simId
            // "123", the body holds sim_id plus device_id, version_key, callblock and app_type,
            // and has no country_code or phone_number.
            if (!TextUtils.isEmpty(this.countryCode)) {
                serializer.put("country_code", this.countryCode);
            }

            if (!TextUtils.isEmpty(this.phoneNumber)) {
                serializer.put("phone_number", this.phoneNumber);
            }

            if (!TextUtils.isEmpty(this.simId)) {
                serializer.put("sim_id", this.simId);
            }

            // These four are written without checks, and callblock is passed as an int rather than
            // as text.
            serializer.put("device_id", this.deviceId);
            serializer.put("version_key", this.versionKey);
            serializer.put("callblock", this.callblock);
            serializer.put("app_type", this.appType);
        }

        @Override
        public final ResultParser<RegisterResponse> createParser(final JsonHttpResult result) {
            return new RegisterParser(result);
        }
    }

    public static final class RegisterParser extends ResultParser {
        public RegisterParser (final JsonHttpResult result) {
            super(result);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject json = this.context.getJsonObject();
            return new RegisterResponse(json);
        }
    }

    public static final class RegisterResponse extends BaseResponse {
        public final String userKey;
        public final String hash;
        public final String countryCode;
        public final String phoneNumber;
        public final String pass;
        public final String prefix;
        public final String sessionKey;
        public final String haptikPass;
        public final String userType;

        public RegisterResponse (final JSONObject response) {
            // Each optString field becomes "" when its key is missing.
            this.userKey = response.optString("user_key");
            this.hash = response.optString("hash");
            this.countryCode = response.optString("country_code");
            this.phoneNumber = response.optString("phone_number");
            this.prefix = response.optString("prefix");
            this.pass = response.optString("pass");
            this.sessionKey = response.optString("session_key");
            this.haptikPass = response.optString("haptik_pass");
            // userType alone gets null as its fallback, instead of the empty string that optString
            // gives.
            this.userType = ModelParser.optStringOrDefault(response, "user_type", null);
        }

        @Override
        public final String toString () {
            // Leaves out sessionKey, haptikPass and userType, and prints countryCode without
            // quotes, e.g. countryCode=44 beside phoneNumber='123'.
            return "Result{" +
                    "userKey='" + this.userKey + '\'' +
                    ", hash='" + this.hash + '\'' +
                    ", prefix='" + this.prefix + '\'' +
                    ", pass='" + this.pass + '\'' +
                    ", countryCode=" + this.countryCode +
                    ", phoneNumber='" + this.phoneNumber + '\'' +
                    '}';
        }
    }
}
