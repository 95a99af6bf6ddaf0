/*
 * Submits a promotion code by posting it to account/promotions/code/set/ and describes the outcome
 * as a PromotionInfo. The reply supplies a validity flag, three texts and a list of image URLs.
 * createParser hands the reply to PromotionCodeCall, whose doParse passes the JSON object to the
 * PromotionCodeResponse constructor, where all the reading happens.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.PromotionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PromotionCodeApi {

    @RequestOptions(method = HttpMethodType.POST, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class PromotionCodeRequest extends ApiRequest<PromotionCodeResponse> {
        private final String code;

        public PromotionCodeRequest(String code) {
            this.code = code;
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            serializer.put("code", this.code);
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/promotions/code/set/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<PromotionCodeResponse> createParser(JsonHttpResult context) {
            return new PromotionCodeCall(context);
        }
    }

    public static final class PromotionCodeResponse extends BaseResponse {
        public final PromotionInfo promotion;

        public PromotionCodeResponse(JSONObject json) {
            // optBoolean gives false when codeValid is missing, so a reply without it counts as an
            // invalid code.
            boolean isValid = json.optBoolean("codeValid");
            // The names shift by one level: the JSON title becomes header, and subtitle becomes
            // title. PromotionInfo receives them in that order.
            String header = json.optString("title");
            String title = json.optString("subtitle");
            String message = json.optString("message");
            JSONArray imagesJsonArray = json.optJSONArray("images");
            List<String> imageUrls = new ArrayList<>();
            JSONObject imagesJson;
            String imageUrl;
            if (imagesJsonArray != null) {
                // Each array element is read as an object with a url key. A missing or empty url
                // is skipped. For example, three elements with urls a, "" and b give the list [a,
                // b].
                for (int i = 0; i < imagesJsonArray.length(); i++) {
                    imagesJson = imagesJsonArray.optJSONObject(i);
                    imageUrl = imagesJson.optString("url");
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrls.add(imageUrl);
                    }
                }
            }
            // When the reply has no images array, the promotion still gets a list, only an empty
            // one.
            this.promotion = new PromotionInfo(isValid, header, title, message, imageUrls);
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    public static final class PromotionCodeCall extends ResultParser<PromotionCodeResponse> {
        public PromotionCodeCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final PromotionCodeResponse doParse() throws Exception {
            return new PromotionCodeResponse(this.context.getJsonObject());
        }
    }
}
