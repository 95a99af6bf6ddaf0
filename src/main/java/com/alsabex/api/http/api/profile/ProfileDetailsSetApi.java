/*
 * Updates profile details with a POST to profile/details/set/, and which fields it sends depends
 * on how the request was built. The nickname constructor sets nicknameOnly and the full
 * constructor sets fullUpdate. serializeParams checks fullUpdate first, then nicknameOnly, and
 * otherwise falls back to first and last name. Nothing from the reply is read:
 * ProfileDetailsSetCall returns a new, empty ProfileDetailsSetResult.
 */
package com.alsabex.api.http.api.profile;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;

public final class ProfileDetailsSetApi {

    //    POST request
    @RequestOptions(method = HttpMethodType.POST, clearSession = true, clearCookies = true)
    public static final class ProfileDetailsSetRequest extends ApiRequest<ProfileDetailsSetResult> {

        /**
         * Public and mutable, so a caller can change which branch serializeParams takes after
         * construction; fullUpdate wins when both flags are true.
         */
        public boolean fullUpdate = false;

        public boolean nicknameOnly = false;

        private final String firstName;
        private final String lastName;
        private final String nickname;
        /**
         * Set only by the full constructor; the nickname constructor leaves all of them null.
         */
        private String
                middleName,
                emailId,
                countryCode,
                phoneNumber,
                telcoName,
                telcoContractEndDate,
                userType,
                emailVerification;

        /**
         * Leaves first and last name null, so only the nickname is sent unless a caller changes
         * the flags.
         */
        public ProfileDetailsSetRequest(String nickname) {
            this.firstName = null;
            this.lastName = null;
            this.nickname = nickname;
            nicknameOnly = true;
        }

        public ProfileDetailsSetRequest(String firstName, String lastName, String nickname,
                                        String middleName, String emailId, String countryCode,
                                        String phoneNumber, String telcoName, String telcoContractEndDate,
                                        String userType, String emailVerification) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.nickname = nickname;
            this.middleName = middleName;
            this.emailId = emailId;
            this.countryCode = countryCode;
            this.phoneNumber = phoneNumber;
            this.telcoName = telcoName;
            this.telcoContractEndDate = telcoContractEndDate;
            this.userType = userType;
            this.emailVerification = emailVerification;
            // Makes serializeParams send only the non-empty fields given here.
            fullUpdate = true;
        }

        @Override
        public final ResultParser<ProfileDetailsSetResult> createParser(JsonHttpResult context) {
            return new ProfileDetailsSetCall(context);
        }

        @Override
        public final void serializeParams(Serializer<?> ser) throws SerializeException {
            // Each field is added only when TextUtils.isEmpty finds it neither null nor empty, so
            // such values are left out of the request. For example, first name "" with last name
            // "Lee" sends just last_name.
            if (fullUpdate) {
                if (!TextUtils.isEmpty(this.firstName)) {
                    ser.put("first_name", this.firstName);
                }
                if (!TextUtils.isEmpty(this.lastName)) {
                    ser.put("last_name", this.lastName);
                }
                if (!TextUtils.isEmpty(this.nickname)) {
                    ser.put("nickname", this.nickname);
                }
                if (!TextUtils.isEmpty(this.middleName)) {
                    ser.put("middle_name", this.middleName);
                }
                if (!TextUtils.isEmpty(this.emailId)) {
                    ser.put("email_id", this.emailId);
                }
                if (!TextUtils.isEmpty(this.countryCode)) {
                    ser.put("country_code", this.countryCode);
                }
                if (!TextUtils.isEmpty(this.phoneNumber)) {
                    ser.put("phone_number", this.phoneNumber);
                }
                if (!TextUtils.isEmpty(this.telcoName)) {
                    ser.put("telco_name", this.telcoName);
                }
                if (!TextUtils.isEmpty(this.telcoContractEndDate)) {
                    ser.put("telco_contract_end_date", this.telcoContractEndDate);
                }
                if (!TextUtils.isEmpty(this.userType)) {
                    ser.put("user_type", this.userType);
                }
                if (!TextUtils.isEmpty(this.emailVerification)) {
                    ser.put("email_verification", this.emailVerification);
                }
            } else if (nicknameOnly) {
                // Sent without the empty check, so a null or empty nickname still reaches the
                // serializer.
                ser.put("nickname", this.nickname);
            } else {
                // Reached only when a caller has cleared both flags; after the nickname
                // constructor, both names are null here.
                ser.put("first_name", this.firstName);
                ser.put("last_name", this.lastName);
            }
        }


        @Override
        public final String getPath() {
            return "profile/details/set/";
        }
    }

    public static final class ProfileDetailsSetCall extends ResultParser {

        public ProfileDetailsSetCall(JsonHttpResult context) {
            super(context);
        }

        @Override
        public final Object doParse() throws Exception {
            // The JSON object is fetched but nothing is read from it, and the result carries no
            // fields.
            context.getJsonObject();
            ProfileDetailsSetResult profileNoticeSetResult = new ProfileDetailsSetResult();
            return profileNoticeSetResult;
        }
    }

    public static final class ProfileDetailsSetResult extends BaseResponse {
    }
}
