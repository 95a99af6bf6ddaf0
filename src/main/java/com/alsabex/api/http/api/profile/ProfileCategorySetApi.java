/*
 * Sends a POST with a JSON body listing the selected category ids to
 * profile/customise/event/category/, then turns the reply into a result that holds the numeric
 * code. The request builds its body once, in its constructor, and hands it out through
 * getJsonObject; serializeParams adds nothing. createParser pairs each reply with a
 * ProfileCategorySetCall, whose doParse wraps the reply's JSON object in a
 * ProfileCategorySetResult.
 */
package com.alsabex.api.http.api.profile;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.HttpType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.http.transport.SignatureCache;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfileCategorySetApi {

    //    POST request
    @RequestOptions(method = HttpMethodType.POST, type = HttpType.JSON, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class ProfileCategorySetRequest extends ApiRequest<ProfileCategorySetResult> {
        /**
         * Built once in the constructor, and getJsonObject returns this same object rather than a
         * new one.
         */
        private final JSONObject body = new JSONObject();

        public ProfileCategorySetRequest(List<Integer> selected) {
            // Sorts the caller's list in place, so the list must be non-null and mutable. For
            // example, [3, 1, 2] becomes [1, 2, 3], both in the body and in the caller's own list.
            Collections.sort(selected);

            final JSONArray array = new JSONArray();
            for (int val : selected) {
                array.put(val);
            }

            try {
                body.put("selected", array);
                // The uuid value comes from SignatureCache, given the already sorted array and the
                // same path that getPath returns.
                body.put("uuid", SignatureCache.getInstance().getSignedValue(array, "profile/customise/event/category/"));
            } catch (JSONException e) {
                // A failed put is only printed, so construction still finishes and the body may
                // lack one or both keys.
                e.printStackTrace();
            }
        }


        @Override
        public final ResultParser<ProfileCategorySetResult> createParser(JsonHttpResult context) {
            return new ProfileCategorySetCall(context);
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {
        }


        @Override
        public final String getPath() {
            return "profile/customise/event/category/";
        }

        @Override
        public final JSONObject getJsonObject() {
            return body;
        }
    }

    public static final class ProfileCategorySetCall extends ResultParser {

        public ProfileCategorySetCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            JSONObject jsonObject = context.getJsonObject();
            ProfileCategorySetResult profileNoticeSetResult = new ProfileCategorySetResult(jsonObject);
            return profileNoticeSetResult;
        }
    }

    public static final class ProfileCategorySetResult extends BaseResponse {
        public final int code;

        public ProfileCategorySetResult(JSONObject data) {
            // optInt gives 0 when code is missing or is not a number.
            this.code = data.optInt("code");
        }
    }
}
