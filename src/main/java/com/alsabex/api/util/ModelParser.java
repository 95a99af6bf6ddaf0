/*
 * Converts server strings into dates and model enums and back, each parser choosing a default
 * value or null for unknown input. Dates are read in UTC by trying up to three patterns in turn,
 * and formatted with a fallback pattern when the requested one yields nothing. Enum parsers
 * compare case-insensitively except parseEffectType, and the JSON helpers treat missing or
 * JSON-null fields as absent.
 */
package com.alsabex.api.util;

import android.text.TextUtils;

import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.BoostUnlimitedModel;
import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.model.account.EffectType;
import com.alsabex.api.model.account.NotificationType;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.model.newsfeed.ArticleActionType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public final class ModelParser {


    /**
     * String Matcher interface, can be used to check if string matches a
     * certain criteria
     *
     */
    public interface StringMatcher {

        /**
         * Returns true when input meets the implementor's criteria.
         */
        boolean matches(String input);

    }

    /**
     * parseDate
     *
     * Parse date from the default format yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
     *
     */
    public static Date parseDate(String string) {

        // Used as the first attempt of the two-argument overload, so the fallback patterns still
        // apply.
        String dateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        return parseDate(string, dateFormat);
    }

    /**
     * parseDate
     *
     * Parse date from the given string.
     *
     */
    public static Date parseDate(String string, String dateFormat) {

        Date date = null;

        // Null, empty and whitespace-only strings return null without any parse attempt.
        if (string == null || string.trim().length() == 0) {
            return date;
        }

        try {
            // setCalendar gives the formatter this calendar's UTC zone, so the literal 'Z' text is
            // read as UTC rather than the device zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // An invalid dateFormat throws IllegalArgumentException from this constructor; only
            // ParseException is caught, so it reaches the caller.
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setCalendar(calendar);
            // A successful parse returns this instant unchanged; only a ParseException moves on to
            // the next pattern.
            calendar.setTime(sdf.parse(string));

            date = calendar.getTime();
        } catch (ParseException e) {

            // if parsing fails, parse again without milliseconds
            try {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                // Second attempt matches the default layout without the .SSS milliseconds part.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                sdf.setCalendar(calendar);

                calendar.setTime(sdf.parse(string));

                date = calendar.getTime();
            } catch (ParseException e1) {

                try {
                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    // Third attempt reads year, month and day as midnight UTC; parse(String) need
                    // not consume the whole text, so any string starting with that layout is
                    // accepted and the rest is dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    sdf.setCalendar(calendar);

                    calendar.setTime(sdf.parse(string));

                    date = calendar.getTime();
                } catch (ParseException e2) {
                    // Once all three patterns fail, the stack trace is printed and null is
                    // returned.
                    e2.printStackTrace();
                }
            }
        }

        return date;
    }

    /**
     * formatDate
     *
     * Formats date with the given format.
     *
     */
    public static String formatDate(Date date, boolean isUtc, String dateFormat) {

        String formattedDate = "";

        // A null date returns an empty string, and no fallback is tried.
        if (date == null) {
            return formattedDate;
        }

        try {
            // isUtc selects UTC; otherwise the device default zone applies.
            Calendar calendar = Calendar.getInstance(isUtc ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            sdf.setCalendar(calendar);

            formattedDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fall back to yyyy-MM-dd in the default time zone

        if (TextUtils.isEmpty(formattedDate)) {
            // Runs whenever the first attempt produced empty text, whether from an exception or
            // from a pattern that formats to nothing.
            try {
                TimeZone timeZone = TimeZone.getDefault();

                Calendar calendar = Calendar.getInstance(timeZone);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setCalendar(calendar);
                sdf.setTimeZone(timeZone);

                formattedDate = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return formattedDate;
    }

    /**
     * parseAddonType
     *
     * Parse add on type
     *
     */
    public static AddonType parseAddonType(String string) {
        // Null and unrecognized strings stay data, so an input of "data" and an unknown input give
        // the same result.
        AddonType addOnType = AddonType.data;

        if (string != null) {
            // equalsIgnoreCase means "DATA", "Data" and "data" all match here.
            if (string.equalsIgnoreCase("data")) {
                addOnType = AddonType.data;
            } else if (string.equalsIgnoreCase("calls")) {
                addOnType = AddonType.calls;
            } else if (string.equalsIgnoreCase("sms")) {
                addOnType = AddonType.sms;
            } else if (string.equalsIgnoreCase("credits")) {
                addOnType = AddonType.credits;
            } else if (string.equalsIgnoreCase("combo")) {
                addOnType = AddonType.combo;
            }
        }

        return addOnType;
    }

    /**
     * parseNotificationType
     *
     * Parse notification type
     *
     */
    public static NotificationType parseNotificationType(String string) {

        // Unlike most parsers here, null or unrecognized input returns null, so callers must
        // handle a missing type.
        if (string != null) {
            if (string.equalsIgnoreCase("bonus_data")) {
                return NotificationType.bonus_data;
            } else if (string.equalsIgnoreCase("data_warning")) {
                return NotificationType.data_warning;
            } else if (string.equalsIgnoreCase("boost_added")) {
                return NotificationType.boost_added;
            } else if (string.equalsIgnoreCase("plan_data_changed")) {
                return NotificationType.plan_data_changed;
            } else if (string.equalsIgnoreCase("plan_sms_changed")) {
                return NotificationType.plan_sms_changed;
            } else if (string.equalsIgnoreCase("plan_calls_changed")) {
                return NotificationType.plan_calls_changed;
            } else if (string.equalsIgnoreCase("auto_payment")) {
                return NotificationType.auto_payment;
            } else if (string.equalsIgnoreCase("roam_warning")) {
                return NotificationType.roam_warning;
            } else if (string.equalsIgnoreCase("personal_info_updated")) {
                return NotificationType.personal_info_updated;
            } else if (string.equalsIgnoreCase("plus_added")) {
                return NotificationType.plus_added;
            } else if (string.equalsIgnoreCase("plus_removed")) {
                return NotificationType.plus_removed;
            } else if (string.equalsIgnoreCase("cap_roaming_data")) {
                return NotificationType.cap_roaming_data;
            } else if (string.equalsIgnoreCase("port_in_success")) {
                return NotificationType.port_in_success;
            } else if (string.equalsIgnoreCase("port_in_failure")) {
                return NotificationType.port_in_failure;
            } else if (string.equalsIgnoreCase("port_in_status")) {
                return NotificationType.port_in_status;
            } else if (string.equalsIgnoreCase("text")) {
                return NotificationType.text;
            } else if (string.equalsIgnoreCase("plus_free_added")) {
                return NotificationType.plus_free_added;
            } else if (string.equalsIgnoreCase("plus_free_expire")) {
                return NotificationType.plus_free_expire;
            } else if(string.equalsIgnoreCase("promotion")){
                return NotificationType.promotion;
            }
        }

        return null;
    }

    /**
     * parseUnitType
     *
     * Parse unit type.
     *
     */
    public static UnitType parseUnitType(String str) {
        // Defaults to none; "kilobyte" and "kilobytes" both map to kilobyte, while only the
        // singular "gigabyte" is accepted, so "gigabytes" gives none.
        UnitType unitType = UnitType.none;

        if (str != null) {
            if (str.equalsIgnoreCase("kilobyte") || str.equalsIgnoreCase("kilobytes")) {
                unitType = UnitType.kilobyte;
            } else if (str.equalsIgnoreCase("gigabyte")) {
                unitType = UnitType.gigabyte;
            } else if (str.equalsIgnoreCase("sms")) {
                unitType = UnitType.sms;
            } else if (str.equalsIgnoreCase("seconds")) {
                unitType = UnitType.seconds;
            } else if (str.equalsIgnoreCase("price")) {
                unitType = UnitType.price;
            } else if(str.equalsIgnoreCase("minutes")){
                unitType = UnitType.minutes;
            } else if(str.equalsIgnoreCase("rides")){
                unitType = UnitType.rides;
            }
        }

        return unitType;
    }

    /**
     * parsePaymentType
     *
     * Parse payment type.
     *
     * @param str
     * @return  Returns the PaymentType represented by str, default =
     * PaymentType.immediate
     *
     */
    public static PaymentType parsePaymentType(String str) {
        // Null input also keeps the immediate default.
        PaymentType paymentType = PaymentType.immediate;

        if (str != null) {
            if (str.equalsIgnoreCase("immediate")) {
                paymentType = PaymentType.immediate;
            } else if (str.equalsIgnoreCase("postponed")) {
                paymentType = PaymentType.postponed;
            } else if (str.equalsIgnoreCase("immediate_prorated")) {
                paymentType = PaymentType.immediate_prorated;
            } else if (str.equalsIgnoreCase("postponed_prorated")) {
                paymentType = PaymentType.postponed_prorated;
            }
        }

        return paymentType;
    }

    /**
     * parseUsageType
     *
     * Parse usage type.
     *
     * @param str
     * @return   Returns the UsageType represented by str, default =
     * UsageType.local_calls
     *
     */
    public static UsageType parseUsageType(String str) {
        // str must be non-null because it is dereferenced directly; "calls" and unrecognized
        // strings both give local_calls.
        UsageType usageType = UsageType.local_calls;

        if (str.equalsIgnoreCase("calls")) {
            usageType = UsageType.local_calls;
        } else if (str.equalsIgnoreCase("idd")) {
            usageType = UsageType.idd_calls;
        } else if (str.equalsIgnoreCase("calls_roaming")) {
            // Both "calls_roaming" and "roaming_calls" map to roaming_calls, while plain "roaming"
            // maps to the separate roaming value.
            usageType = UsageType.roaming_calls;
        } else if (str.equalsIgnoreCase("sms")) {
            usageType = UsageType.local_sms;
        } else if (str.equalsIgnoreCase("bzz_local_calls")) {
            usageType = UsageType.bzz_local_calls;
        } else if (str.equalsIgnoreCase("bzz_idd_calls")) {
            usageType = UsageType.bzz_idd_calls;
        } else if (str.equalsIgnoreCase("roaming_calls")) {
            usageType = UsageType.roaming_calls;
        } else if (str.equalsIgnoreCase("pay_as_use_data")) {
            usageType = UsageType.pay_as_use_data;
        } else if (str.equalsIgnoreCase("data_roaming")) {
            usageType = UsageType.roaming_data;
        } else if (str.equalsIgnoreCase("total_sms")) {
            usageType = UsageType.total_sms;
        } else if (str.equalsIgnoreCase("data")) {
            usageType = UsageType.data;
        } else if (str.equalsIgnoreCase("bills")) {
            usageType = UsageType.bills;
        } else if(str.equalsIgnoreCase("roaming")){
            usageType = UsageType.roaming;
        }

        return usageType;
    }

    /**
     * parseCreditCardType
     *
     * @param str   credit/debit card string e.g. "Visa ending in 1234"
     *
     */
    public static CreditCardType parseCreditCardType(String str) {

        CreditCardType creditCardType = CreditCardType.NONE;

        // Null or empty strings stay NONE; otherwise the upper-cased text is searched for brand
        // substrings in order, so "Visa ending in 1234" becomes "VISA ENDING IN 1234" and matches
        // VISA. Text naming no known brand also stays NONE.
        if (!TextUtils.isEmpty(str)) {
            // Order decides ties: text containing both "VISA" and "MASTER" resolves to VISA
            // because this check runs first.
            if (str.toUpperCase().contains("VISA")) {
                creditCardType = CreditCardType.VISA;
            } else if (str.toUpperCase().contains("MASTER")) {
                creditCardType = CreditCardType.MASTERCARD;
            } else if (str.toUpperCase().contains("AMEX") || str.toUpperCase().contains("AMERICAN")) {
                // Either "AMEX" or "AMERICAN" anywhere in the text selects this value.
                creditCardType = CreditCardType.AMERICAN_EXPRESS;
            }
        }

        return creditCardType;
    }

    /**
     * parseEffectType
     *
     */
    public static EffectType parseEffectType(String str) {

        if (!TextUtils.isEmpty(str)) {

            // Matching here is case-sensitive, so "Immediate" returns null; null, empty and
            // unknown input also return null.
            if (str.equals("immediate")) {
                return EffectType.immediate;
            } else if (str.equals("next_day")) {
                return EffectType.next_day;
            } else if (str.equals("next_bill_cycle")) {
                return EffectType.next_bill_cycle;
            }
        }

        return null;
    }


    /**
     * optStringOrDefault
     *
     * JSONObject.optString always return "null" if value is null. This is to
     * handle this case
     *
     */
    public static String optStringOrDefault(JSONObject jsonObject, String name, String defaultValue) {

        // isNull is true both for a missing key and for an explicit JSON null, so either returns
        // defaultValue; jsonObject itself must be non-null.
        if (jsonObject.isNull(name)) {
            return defaultValue;
        } else {
            // A present non-null value is returned as a string, e.g. a number 5 becomes "5".
            return jsonObject.optString(name, defaultValue);
        }
    }


    /**
     * parseBoostUnlimited
     *
     * Parse boost unlimited model
     *
     */
    public static BoostUnlimitedModel parseBoostUnlimited(JSONObject jUnlimited) {

        // Stays null when jUnlimited is null.
        BoostUnlimitedModel boostUnlimitedModel = null;

        if (jUnlimited != null) {

            // A missing key gives "" from optString, which parseDate turns into null; an explicit
            // JSON null gives "null", which fails all three patterns and also yields null. Either
            // way an absent date reaches the model as null.
            Date startDate = ModelParser.parseDate(jUnlimited.optString("start_date"),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            Date expiryDate = ModelParser.parseDate(jUnlimited.optString("expiry_date"),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            boostUnlimitedModel = new BoostUnlimitedModel(startDate, expiryDate);
        }

        return boostUnlimitedModel;
    }

    /**
     * articleActionToString
     *
     */
    public static String articleActionToString(ArticleActionType articleActionType) {

        // Returned for any constant that has no case below.
        String articleAction = "view";

        // A null articleActionType throws NullPointerException at the switch.
        switch (articleActionType) {
            case like:
                articleAction = "like";
                break;

            case unlike:
                articleAction = "unlike";
                break;

            case reminder:
                articleAction = "reminder";
                break;

            case share:
                articleAction = "share";
                break;

            case purchase:
                articleAction = "purchase";
                break;
            default:
                break;
        }

        return articleAction;
    }

}
