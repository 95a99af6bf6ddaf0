/*
 * Loads the account's referral data with a GET to account/referral/code/get/, sending no
 * parameters. ReferralCodeGetCall passes the reply to ReferralCodeGetResponse. Its constructor
 * reads the top-level code, then the optional data object: own code, old code, referral list,
 * bonus sizes in kilobytes, recurrence flags, waive amount and price. It then reads the optional
 * share texts and combines everything in one ReferralDataModel. This is the only response class
 * here not declared final.
 */
package com.alsabex.api.http.api.account;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.ReferralDataModel;
import com.alsabex.api.model.account.ReferralModel;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.util.ModelParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReferralCodeGetApi {

    @RequestOptions(method = HttpMethodType.GET, useParamsAsBody = true, clearSession = true, clearCookies = true)
    public static final class ReferralCodeGetRequest extends ApiRequest<ReferralCodeGetResponse> {
        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final String getPath() {
            return "account/referral/code/get/";
        }

        @Override // com.alsabex.api.http.api.lib.request.ApiRequest
        public final ResultParser<ReferralCodeGetResponse> createParser(JsonHttpResult context) {
            return new ReferralCodeGetCall(context);
        }
    }

    public static class ReferralCodeGetResponse extends BaseResponse {
        public final ReferralDataModel referralData;

        public ReferralCodeGetResponse(JSONObject json) {
            String code;
            BasicDataModel bonus;
            int bonusKb2;
            // These defaults are what reach ReferralDataModel when data is absent. The two codes,
            // the referrals, both bonuses, the price and the waive amount stay null, and both
            // flags stay false. The share details stay null when share is absent.
            code = null;
            bonus = null;
            PriceModel price = null;
            boolean bonusRecurrent = false;
            BasicDataModel firstBonus = null;
            boolean isRecurrent = false;
            String codeOld = null;
            List<ReferralModel> referrals = null;
            PriceModel waiveAmount = null;
            ReferralDataModel.ShareDetails share2 = null;
            // The top-level code is read whether or not data exists, and is 0 when missing.
            int code2 = json.optInt("code");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                code = data.optString("code");
                codeOld = data.optString("codeOld");
                JSONArray referrals3 = data.optJSONArray("referrals");
                // The list is created whenever data exists, so it is empty rather than null when
                // data lacks a referrals array.
                referrals = new ArrayList<>();
                if (referrals3 != null) {
                    for (int i = 0; i < referrals3.length(); i++) {
                        JSONObject referralJson = referrals3.optJSONObject(i);
                        // The referral's account number is what goes into the first ReferralModel
                        // argument.
                        String name = referralJson.optString("accountNumber");
                        int bonusKb3 = referralJson.optInt("bonusKb");
                        boolean useBonusRecurrent = referralJson.optBoolean("bonusAdded");
                        boolean isValid = referralJson.optBoolean("valid");
                        // addedDate is parsed with the same millisecond pattern used for other
                        // dates in this package.
                        java.util.Date addedDate = ModelParser.parseDate(referralJson.optString("addedDate"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        referrals.add(new ReferralModel(name, bonusKb3, useBonusRecurrent, isValid, addedDate));
                    }
                }
                // Bonus sizes are counts of kilobytes. For example, bonusKb 512 becomes
                // BasicDataModel(512, kilobyte), and a missing key gives 0.
                int bonusKb4 = data.optInt("bonusKb");
                bonusRecurrent = data.optBoolean("bonusRecurrent");
                bonus = new BasicDataModel(bonusKb4, UnitType.kilobyte);
                JSONObject firstReferralBonus = data.optJSONObject("firstBonus");
                if (firstReferralBonus != null) {
                    // When firstBonus exists but lacks bonusKb, optInt yields 0, not the regular
                    // size. The fallback applies only when the whole object is missing.
                    bonusKb2 = firstReferralBonus.optInt("bonusKb");
                    isRecurrent = firstReferralBonus.optBoolean("bonusRecurrent");
                } else {
                    // without a first bonus entry the regular bonus size is used
                    bonusKb2 = bonusKb4;
                    // The recurrence flag falls back the same way. With no firstBonus object, the
                    // first bonus mirrors bonusKb and bonusRecurrent.
                    isRecurrent = bonusRecurrent;
                }
                firstBonus = new BasicDataModel(bonusKb2, UnitType.kilobyte);
                // Both amounts go through ApiModelParser.parsePrice, which receives null when the
                // key is absent or not an object.
                waiveAmount = ApiModelParser.parsePrice(data.optJSONObject("waiveAmount"));
                price = ApiModelParser.parsePrice(data.optJSONObject("price"));
            }
            // share is read from the top level, not from data, so share details can be present
            // even when data is missing.
            JSONObject shareJson = json.optJSONObject("share");
            if (shareJson != null) {
                String facebookTitle = shareJson.optString("facebook_title");
                String facebookBody = shareJson.optString("facebook_body");
                // The SMS text comes from the message_body key.
                String smsBody = shareJson.optString("message_body");
                share2 = new ReferralDataModel.ShareDetails(facebookTitle, facebookBody, smsBody);
            }
            // The argument order must match the ReferralDataModel constructor. codeOld goes last,
            // although it is read second.
            this.referralData = new ReferralDataModel(code2, code, price, bonus, bonusRecurrent, firstBonus, isRecurrent, referrals, share2, waiveAmount, codeOld);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    public static final class ReferralCodeGetCall extends ResultParser<ReferralCodeGetResponse> {
        public ReferralCodeGetCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final ReferralCodeGetResponse doParse() throws Exception {
            JSONObject json = this.context.getJsonObject();
            return new ReferralCodeGetResponse(json);
        }
    }
}
