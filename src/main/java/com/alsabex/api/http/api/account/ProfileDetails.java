/*
 * Fetches the user's profile and maps the JSON object reply into a UserProfileModel, plus several
 * banner and status models exposed as separate public fields. ProfileDetailsRequest may add a
 * user_type parameter, and ProfileDetailsFetcher reads the body as an object.
 * ProfileDetailsResult's constructor then parses each optional section: names, email, billing
 * address, card, boost rewards, lockdown, port-in, roaming, dates, and the switch, zero, banner,
 * accessibility and roaming IDD details. A missing section leaves its model null. The constructor
 * finishes by passing every parsed piece to UserProfileModel, so the public fields and the profile
 * hold the same instances.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.api.BaseResponse;
import com.alsabex.api.http.api.lib.parser.ResultParser;
import com.alsabex.api.http.api.lib.result.JsonHttpResult;
import com.alsabex.api.http.api.lib.request.ApiRequest;
import com.alsabex.api.http.api.lib.serializer.HttpMethodType;
import com.alsabex.api.http.api.lib.serializer.RequestOptions;
import com.alsabex.api.http.api.lib.serializer.Serializer;
import com.alsabex.api.http.exception.SerializeException;
import com.alsabex.api.model.account.AccountAccessibilityDetails;
import com.alsabex.api.model.account.AccountAccessibilityModel;
import com.alsabex.api.model.account.AddressModel;
import com.alsabex.api.model.account.BoostRewards;
import com.alsabex.api.model.account.CreditCardInfo;
import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.model.account.EmailModel;
import com.alsabex.api.model.account.EmailVerification;
import com.alsabex.api.model.account.GameBannerModel;
import com.alsabex.api.model.account.LockdownModel;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.UserProfileModel;
import com.alsabex.api.model.circlesswitch.CirclesSwitchModel;
import com.alsabex.api.model.circleszero.CirclesZeroModel;
import com.alsabex.api.model.circleszero.RoamingIDDModel;
import com.alsabex.api.util.ModelParser;

import java.util.Date;

import org.json.JSONObject;

public final class ProfileDetails {

    @RequestOptions(useParamsAsBody = true, method = HttpMethodType.GET, clearSession = true, clearCookies = true)
    public static final class ProfileDetailsRequest extends ApiRequest<ProfileDetailsResult> {

        /**
         * Starts empty, which serializeParams treats as having no parameter to send.
         */
        private String userType = "";

        @Override
        public final String getPath() {
            return "account/my/profile/details/get/";
        }

        /**
         * TextUtils.isEmpty is true for null or an empty string, so user_type is written only when
         * it holds text.
         */
        @Override
        public final void serializeParams(Serializer<?> serializer) throws SerializeException {
            if (!TextUtils.isEmpty(userType))
                serializer.put("user_type", userType);
        }

        @Override
        public final ResultParser<ProfileDetailsResult> createParser(JsonHttpResult jsonResult) {
            return new ProfileDetailsFetcher(jsonResult);
        }
    }

    public static class ProfileDetailsResult extends BaseResponse {

        /**
         * Always set by the constructor. The public fields below stay null when their JSON section
         * is absent.
         */
        public final UserProfileModel profile;
        public CirclesSwitchModel circlesSwitch;
        public CirclesZeroModel circlesZero;
        public GameBannerModel gameBanner;
        /**
         * Set only when dialog_details is a non-empty object, and then also wrapped inside
         * accountAccessibility.
         */
        public AccountAccessibilityDetails accountAccessibilityDetails;
        public AccountAccessibilityModel accountAccessibility;
        public RoamingIDDModel roamingIdd;

        public ProfileDetailsResult(JSONObject json) {

            // Name parts pass null as the fallback rather than an empty string.
            String firstName = ModelParser.optStringOrDefault(json, "first_name", null);
            String middleName = ModelParser.optStringOrDefault(json, "middle_name", null);
            String lastName = ModelParser.optStringOrDefault(json, "last_name", null);


            EmailModel emailModel = null;
            JSONObject email = json.optJSONObject("email");
            if (email != null) {
                boolean can_edit = email.optBoolean("can_edit");
                boolean visible = email.optBoolean("visible");
                String status = email.optString("status");
                String value = email.optString("value");

                // The status string is compared, ignoring case, with each constant's toString().
                // An empty or unrecognised status leaves the value at none.
                EmailVerification emailStatus = EmailVerification.none;
                if (status != null) {
                    if (status.equalsIgnoreCase(EmailVerification.verification_done.toString())) {
                        emailStatus = EmailVerification.verification_done;

                    } else if (status.equalsIgnoreCase(EmailVerification.verification_failed.toString())) {
                        emailStatus = EmailVerification.verification_failed;

                    } else if (status.equalsIgnoreCase(EmailVerification.verification_pending.toString())) {
                        emailStatus = EmailVerification.verification_pending;
                    }
                }

                String source = ModelParser.optStringOrDefault(email, "source", null);
                emailModel = new EmailModel(can_edit, visible, value, emailStatus, source);

            }

            AddressModel billingAddressModel = null;
            JSONObject billingAddress = json.optJSONObject("billing_address");
            if (billingAddress != null) {
                // These fields use optString, so absent ones become empty strings, while can_edit
                // and visible default to false.
                String street = billingAddress.optString("street_building_name");
                String unit_no = billingAddress.optString("unit_no");
                String floor_no = billingAddress.optString("floor_no");
                String hse_blk_tower = billingAddress.optString("hse_blk_tower");
                String zip_code = billingAddress.optString("zip_code");
                String city = billingAddress.optString("city");
                String country = billingAddress.optString("country");
                boolean can_edit = billingAddress.optBoolean("can_edit");
                boolean visible = billingAddress.optBoolean("visible");

                // AddressModel takes city and country before zip_code, which is not the order in
                // which they are read.
                billingAddressModel = new AddressModel(street, unit_no, floor_no, hse_blk_tower,
                        city, country, zip_code, can_edit, visible);

            }

            CreditCardInfo creditCardInfoModel = null;
            JSONObject creditCard = json.optJSONObject("credit_card");
            if (creditCard != null) {
                boolean can_edit = creditCard.optBoolean("can_edit");
                boolean visible = creditCard.optBoolean("visible");
                String pay_type = creditCard.optString("paytype");
                // The raw paytype string is converted by ModelParser.parseCreditCardType. The card
                // is described only by its type, last_four_digits and bank_name.
                CreditCardType type = ModelParser.parseCreditCardType(pay_type);
                String last_four_digits = creditCard.optString("last_four_digits");
                String bank_name = ModelParser.optStringOrDefault(creditCard, "bank_name", null);
                creditCardInfoModel = new CreditCardInfo(last_four_digits, type, visible, can_edit, bank_name);
            }

            // Telco values are read but not used
            JSONObject telco = json.optJSONObject("telco");
            if (telco != null) {
                String name = ModelParser.optStringOrDefault(telco, "name", null);
                String contractEndDate = ModelParser.optStringOrDefault(telco, "contract_end_date", null);
            }

            BoostRewards boostRewardsModel = null;
            JSONObject boostRewards = json.optJSONObject("boost_rewards");
            if (boostRewards != null) {
                // purchase_allowed is read through ApiModelParser.readFlag rather than optBoolean,
                // as is dialog_restrict further down.
                boolean purchaseAllowed = ApiModelParser.readFlag(boostRewards, "purchase_allowed");
                String button_icon_url = ModelParser.optStringOrDefault(boostRewards, "button_icon_url", null);
                boostRewardsModel = new BoostRewards(purchaseAllowed, button_icon_url);
            }

            LockdownModel lockdown = null;
            JSONObject lockdownObject = json.optJSONObject("lockdown");
            if (lockdownObject != null) {
                // enabled is numeric, and any positive value turns lockdown on. For example, 1 or
                // 2 give true, while 0, a negative number or a missing key give false.
                int enabled = lockdownObject.optInt("enabled");
                String title = lockdownObject.optString("title");
                String message = lockdownObject.optString("message");
                lockdown = new LockdownModel(enabled > 0, title, message);
            }

            // Stays false both when port_in is absent and when it lacks visible.
            boolean portInVisible = false;
            JSONObject portInObject = json.optJSONObject("port_in");
            if (portInObject != null) {
                portInVisible = portInObject.optBoolean("visible");
            }

            PriceModel roamingActivationFee = null;
            JSONObject roamingObject = json.optJSONObject("roaming");
            if (roamingObject != null) {
                // The whole roaming object is handed to parsePrice, so its price fields sit at its
                // top level. In PlanDetails, by contrast, bill and autoboost nest the price under
                // a price key.
                roamingActivationFee = ApiModelParser.parsePrice(roamingObject);
            }

            // optString returns an empty string, not null, when the number is missing.
            String serviceInstanceNumber = json.optString("service_instance_number");

            // Unlike the other optional strings, which fall back to null, the plan name falls back
            // to the literal NonCircles.
            String planName = ModelParser.optStringOrDefault(json, "plan_name", "NonCircles");

            String terminationDateString = ModelParser.optStringOrDefault(json, "termination_date", null);

            // terminationDateString is null when the key is absent, and it is passed to
            // ModelParser.parseDate as it is.
            Date terminationDate = ModelParser.parseDate(terminationDateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            JSONObject circlesSwitchJson = json.optJSONObject("circles_switch_details");
            if (circlesSwitchJson != null) {
                boolean upgradeBannerAvailable = circlesSwitchJson.optBoolean("upgrade_banner_available");
                // A millisecond value; optLong gives 0 when it is absent.
                long upgradeBannerAvailableUntilMs = circlesSwitchJson.optLong("upgrade_banner_available_until_ms");
                boolean portInBannerAvailable = circlesSwitchJson.optBoolean("port_in_banner_available");
                boolean portInPending = circlesSwitchJson.optBoolean("port_in_pending");
                // Assigned to the public field, so callers read the same instance that goes into
                // the profile.
                circlesSwitch = new CirclesSwitchModel(upgradeBannerAvailable, upgradeBannerAvailableUntilMs, portInBannerAvailable, portInPending);
            }

            // Parsed below with the same millisecond pattern as the termination date.
            String suspensionEndDateString = json.optString("suspension_end_date");
            Date suspensionEndDate;
            if (suspensionEndDateString != null) {
                suspensionEndDate = ModelParser.parseDate(suspensionEndDateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            } else {
                suspensionEndDate = null;
            }


            JSONObject circlesZeroJson = json.optJSONObject("circles_zero_details");
            if (circlesZeroJson != null) {
                boolean bannerAvailable = circlesZeroJson.optBoolean("banner_available");
                String title = ModelParser.optStringOrDefault(circlesZeroJson, "banner_title", null);
                String subtitle = ModelParser.optStringOrDefault(circlesZeroJson, "banner_subtitle", null);
                String buttonLabel = ModelParser.optStringOrDefault(circlesZeroJson, "banner_button", null);
                String deeplink = ModelParser.optStringOrDefault(circlesZeroJson, "banner_deeplink", null);
                circlesZero = new CirclesZeroModel(bannerAvailable, title, subtitle, buttonLabel, deeplink);
            }

            JSONObject bannerJson = json.optJSONObject("banner");
            if (bannerJson != null) {
                String imageUrl = ModelParser.optStringOrDefault(bannerJson, "image_url", null);
                String deeplink = ModelParser.optStringOrDefault(bannerJson, "deeplink", null);
                gameBanner = new GameBannerModel(imageUrl, deeplink);
            }

            JSONObject accessibilityObject = json.optJSONObject("account_accessibility");
            // An empty account_accessibility object is treated like a missing one, leaving both
            // accessibility fields null.
            if (accessibilityObject != null && accessibilityObject.length() > 0) {

                boolean restrict = ApiModelParser.readFlag(accessibilityObject, "dialog_restrict");

                JSONObject dialogDetails = accessibilityObject.optJSONObject("dialog_details");
                // Only a non-empty dialog_details produces details. Otherwise accountAccessibility
                // is still created, with restrict and null details.
                if (dialogDetails != null && dialogDetails.length() > 0) {

                    String imageUrl = ModelParser.optStringOrDefault(dialogDetails, "image", null);
                    String title = ModelParser.optStringOrDefault(dialogDetails, "title", null);
                    String subtitle = ModelParser.optStringOrDefault(dialogDetails, "subtitle", null);
                    String button = ModelParser.optStringOrDefault(dialogDetails, "button", null);
                    String deeplink = ModelParser.optStringOrDefault(dialogDetails, "deeplink", null);

                    accountAccessibilityDetails = new AccountAccessibilityDetails(imageUrl,
                            title,
                            subtitle, button,
                            deeplink
                    );
                }

                // This must come after the details block because it reads
                // accountAccessibilityDetails, which that block may have just set.
                accountAccessibility = new AccountAccessibilityModel(restrict, accountAccessibilityDetails);
            }

            JSONObject roamingIddObject = json.optJSONObject("roaming_idd_details");
            if (roamingIddObject != null) {
                boolean available = roamingIddObject.optBoolean("available");
                String title = ModelParser.optStringOrDefault(roamingIddObject, "title", null);
                String subtitle = ModelParser.optStringOrDefault(roamingIddObject, "subtitle", null);
                String button = ModelParser.optStringOrDefault(roamingIddObject, "button", null);
                String deeplink = ModelParser.optStringOrDefault(roamingIddObject, "deeplink", null);

                // Built whenever roaming_idd_details exists, even when available is false.
                roamingIdd = new RoamingIDDModel(available,
                        title,
                        subtitle, button,
                        deeplink
                );
            }

            // Null when the key is missing.
            String accountStatus = ModelParser.optStringOrDefault(json, "account_status", null);

            // The argument order must match the UserProfileModel constructor exactly. Several
            // neighbouring arguments share a type, such as the three name strings and the two
            // dates, so swapping them would still compile.
            this.profile = new UserProfileModel(
                    firstName,
                    middleName,
                    lastName,
                    emailModel,
                    billingAddressModel,
                    creditCardInfoModel,
                    lockdown,
                    portInVisible,
                    roamingActivationFee,
                    serviceInstanceNumber,
                    planName,
                    terminationDate,
                    circlesSwitch,
                    boostRewardsModel,
                    suspensionEndDate,
                    circlesZero,
                    accountAccessibility,
                    roamingIdd,
                    accountStatus,
                    gameBanner
            );
        }

        @Override
        public String toString() {
            return "";
        }
    }


    public static final class ProfileDetailsFetcher extends ResultParser {

        public ProfileDetailsFetcher(JsonHttpResult jsonResult) {
            super(jsonResult);
        }

        @Override
        public final Object doParse() throws Exception {
            // All field mapping happens in the result constructor, so any exception thrown there
            // propagates out of doParse.
            JSONObject json = this.context.getJsonObject();
            final ProfileDetailsResult result = new ProfileDetailsResult(json);
            return result;
        }
    }
}
