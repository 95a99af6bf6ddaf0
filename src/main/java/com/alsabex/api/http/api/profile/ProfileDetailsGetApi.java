/*
 * Fetches profile details with a GET to profile/details/get/ and exposes code, nickname and
 * app_picture from the reply. The request sends no parameters. createParser gives each reply to
 * ProfileDetailsGetCall, whose doParse wraps the reply's JSON object in a ProfileDetailsGetResult.
 */
package com.alsabex.api.http.api.profile;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

import org.json.JSONObject;

public final class ProfileDetailsGetApi {

    //    GET request
    @RequestOptions(method = HttpMethodType.GET, clearSession = true, clearCookies = true)
    public static final class ProfileDetailsGetRequest extends ApiRequest<ProfileDetailsGetResult> {

        @Override
        public final ResultParser<ProfileDetailsGetResult> createParser(JsonHttpResult context) {
            return new ProfileDetailsGetCall(context);
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {
        }


        @Override
        public final String getPath() {
            return "profile/details/get/";
        }
    }

    public static final class ProfileDetailsGetCall extends ResultParser {

        public ProfileDetailsGetCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject jsonObject = context.getJsonObject();
            ProfileDetailsGetResult profileDetailsGetResult = new ProfileDetailsGetResult(jsonObject);
            return profileDetailsGetResult;
        }
    }

    /**
     * Unlike the other result types in this package, this class is not final, so it can be
     * subclassed.
     */
    public static class ProfileDetailsGetResult extends BaseResponse {
        public final int code;
        public final String nickname;
        public final String appPicture;

        public ProfileDetailsGetResult(JSONObject data) {
            // Missing keys take org.json defaults: 0 for code, and an empty string rather than
            // null for nickname and appPicture.
            this.code = data.optInt("code");
            this.nickname = data.optString("nickname");
            this.appPicture = data.optString("app_picture");
        }
    }
}
