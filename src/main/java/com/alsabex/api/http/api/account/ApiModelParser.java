/*
 * Converts org.json objects and arrays from account-related API responses into model objects:
 * prices, add-ons, boosts, plans, bills, usage, promotions, messages, call rates and the paged
 * data-screen feed. Every method is static and keeps no state. Larger parsers hand nested pieces
 * to smaller ones here, such as parsePrice, parseRate, parseMncMccList and parseFriendActivities,
 * and to ModelParser and ScreenEnumParser for dates, enums and optional strings. Missing keys fall
 * back to org.json's own defaults: an empty string, 0, false, or NaN for doubles. The
 * list-returning methods give an empty list rather than null for an absent array, and every
 * timestamp is read with one shared UTC pattern.
 */
package com.alsabex.api.http.api.account;

import android.text.TextUtils;

import com.alsabex.api.http.ContactFriend;
import com.alsabex.api.model.account.AddonType;
import com.alsabex.api.model.account.AppType;
import com.alsabex.api.model.account.BasicDataModel;
import com.alsabex.api.model.account.BasicPlanModel;
import com.alsabex.api.model.account.BillHistoryModel;
import com.alsabex.api.model.account.BillType;
import com.alsabex.api.model.account.BillingCycle;
import com.alsabex.api.model.account.BoostAddonComboModel;
import com.alsabex.api.model.account.BoostAddonModel;
import com.alsabex.api.model.account.BoostModel;
import com.alsabex.api.model.account.BoostUnlimitedModel;
import com.alsabex.api.model.account.ContactRecord;
import com.alsabex.api.model.account.DataScreenCardModel;
import com.alsabex.api.model.account.DataScreenDateTimeRangeModel;
import com.alsabex.api.model.account.DataScreenEventModel;
import com.alsabex.api.model.account.DataScreenGroupLayout;
import com.alsabex.api.model.account.DataScreenGroupModel;
import com.alsabex.api.model.account.DataScreenMetaDataDescriptionModel;
import com.alsabex.api.model.account.DataScreenMetaDataModel;
import com.alsabex.api.model.account.DataScreenMetaDataPurchaseModel;
import com.alsabex.api.model.account.DataScreenModel;
import com.alsabex.api.model.account.DataScreenPageModel;
import com.alsabex.api.model.account.DataScreenStyle;
import com.alsabex.api.model.account.DataScreenType;
import com.alsabex.api.model.account.DateRangeDisplayModel;
import com.alsabex.api.model.account.DatedPrice;
import com.alsabex.api.model.account.EffectType;
import com.alsabex.api.model.account.ExtraAddonModel;
import com.alsabex.api.model.account.GeneralAddonModel;
import com.alsabex.api.model.account.ItemsWithPrice;
import com.alsabex.api.model.account.MncMccModel;
import com.alsabex.api.model.account.PaymentType;
import com.alsabex.api.model.account.PriceCatalog;
import com.alsabex.api.model.account.PriceModel;
import com.alsabex.api.model.account.PromotionModel;
import com.alsabex.api.model.account.RateContainerModel;
import com.alsabex.api.model.account.RateItemModel;
import com.alsabex.api.model.account.RateModel;
import com.alsabex.api.model.account.SpanStyle;
import com.alsabex.api.model.account.UnitType;
import com.alsabex.api.model.account.UsageDataModel;
import com.alsabex.api.model.account.UsageType;
import com.alsabex.api.util.ModelParser;
import com.alsabex.api.util.ScreenEnumParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A final class with no fields, used only as a holder for static parsers. Most of them answer a
 * null JSON argument with null for a single model or with an empty list for a collection.
 */
public final class ApiModelParser {
    /**
     * Builds a PriceModel from prefix, value, postfix and discount, and returns null when the
     * object is absent, so callers can pass optJSONObject results straight in. Absent numbers come
     * back as NaN from optDouble, so {"prefix":"$","value":5} yields prefix "$", value 5.0,
     * postfix "" and discount NaN.
     */
    public static PriceModel parsePrice(JSONObject json) {
        PriceModel priceModel = null;
        if (json != null) {
            String prefix = json.optString("prefix");
            String postfix = json.optString("postfix");
            double value = json.optDouble("value");
            double discount = json.optDouble("discount");
            priceModel = new PriceModel(prefix, value, postfix, discount);
        }
        return priceModel;
    }

    // Accepts either 1/0 integers or a boolean for the given key
    public static boolean readFlag(JSONObject json, String key) {
        // The -1 sentinel marks a key that is absent or not numeric, such as a JSON boolean or the
        // string "true"; only then is optBoolean consulted. Traces: 1 or "1" gives true, 0 gives
        // false, true gives true, a missing key gives false, and 2 gives false because it is
        // neither 1 nor the sentinel. An explicit -1 also falls through to optBoolean, which reads
        // a number as false. The object must be non-null, and every caller here passes one it has
        // already checked.
        int flag = json.optInt(key, -1);
        boolean result = flag == 1;
        if (flag == -1) {
            result = json.optBoolean(key, false);
        }
        return result;
    }

    /**
     * Maps one add-on object to GeneralAddonModel. Flags that may arrive as 0/1 go through
     * readFlag, and the rest use plain optBoolean. The recursive argument says whether this object
     * is already a child. When it is, the nested "list" is not read, so nesting stops one level
     * below the objects first passed to parseGeneralAddons with false.
     */
    private static GeneralAddonModel parseGeneralAddon(JSONObject json, boolean recursive) {
        GeneralAddonModel generalAddonModel = null;
        if (json != null) {
            String id = json.optString("id");
            String title = json.optString("title");
            String subTitle = json.optString("subtitle");
            String descriptionShort = json.optString("description_short");
            String descriptionFull = json.optString("description_full");
            PriceModel price = parsePrice(json.optJSONObject("price"));
            String payment = json.optString("payment");
            int order_id = json.optInt("order_id");
            String date = json.optString("date");
            // action_available, recurrent, future, current and pending use optBoolean, which does
            // not treat a numeric 1 as true. beta, advanced_payment and the non-prorated reminder
            // use readFlag and accept either form.
            boolean action_available = json.optBoolean("action_available");
            boolean recurrent = json.optBoolean("recurrent");
            boolean beta = readFlag(json, "beta");
            boolean advancedPayment = readFlag(json, "advanced_payment");
            boolean remindUserNonProratedCharge = readFlag(json, "remind_user_nonprorated_charge");
            String disclaimer = json.optString("disclaimer");
            String subEffect = json.optString("sub_effect");
            String unsubEffect = json.optString("unsub_effect");
            String expiryDate = json.optString("expiry_date");
            String startDate = json.optString("start_date");
            boolean future = json.optBoolean("future");
            boolean current = json.optBoolean("current");
            boolean pending = json.optBoolean("pending");
            String freePackage = json.optString("free_package");
            // These three, plus footer and option_description, use ModelParser with a null default
            // rather than optString, whose own fallback for a missing key is an empty string.
            String blockedByPackage = ModelParser.optStringOrDefault(json, "blocked_by_package", null);
            String blockedByPackageMessage = ModelParser.optStringOrDefault(json, "blocked_by_package_message", null);
            String unsubscribePackage = ModelParser.optStringOrDefault(json, "unsubscribe_package", null);
            // The data amount comes from the "kb" key and is NaN when absent.
            double data = json.optDouble("kb");
            // The expiry, start and purchase dates share one pattern: year-month-day, a literal T,
            // time with milliseconds, and a literal Z. The raw strings were read with optString,
            // so a missing date reaches ModelParser as an empty string.
            Date expiry = ModelParser.parseDate(expiryDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date start = ModelParser.parseDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            EffectType sub = ModelParser.parseEffectType(subEffect);
            EffectType unsub = ModelParser.parseEffectType(unsubEffect);
            Date purchaseDate = ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            PaymentType paymentType = ModelParser.parsePaymentType(payment);
            JSONArray listData = json.optJSONArray("list");
            // Children are parsed with recursive set to true so their own lists stay null. The
            // list is also null, not empty, when this object is itself a child or has no non-empty
            // "list" array. Trace: a top-level call with false parses the children, and each child
            // ends up with a null list.
            List<GeneralAddonModel> list = (recursive || listData == null || listData.length() <= 0) ? null : parseGeneralAddons(listData, true);
            String footer = ModelParser.optStringOrDefault(json, "footer", null);
            String option_description = ModelParser.optStringOrDefault(json, "option_description", null);
            // current_charge_to_bill goes through readFlag, so both 1 and true count as charged to
            // the bill.
            boolean isCurrentChargedOnBill = readFlag(json, "current_charge_to_bill");
            generalAddonModel = new GeneralAddonModel(id, title, subTitle, descriptionShort, descriptionFull, price, paymentType, order_id, action_available, recurrent, disclaimer, purchaseDate, sub, unsub, expiry, start, future, current, list, pending, beta, data, advancedPayment, remindUserNonProratedCharge, freePackage, blockedByPackage, blockedByPackageMessage, unsubscribePackage, footer, option_description, isCurrentChargedOnBill);
        }
        return generalAddonModel;
    }

    /**
     * Walks the array in order and converts each entry that is a JSON object. Numbers, strings and
     * nulls are skipped, so the result may be shorter than the input, and a null array gives an
     * empty list. Pass false from outside to also get one level of nested children.
     */
    public static List<GeneralAddonModel> parseGeneralAddons(JSONArray generalAddons, boolean recursive) {
        List<GeneralAddonModel> listAddons = new ArrayList();
        if (generalAddons != null) {
            int i = 0;
            while (i < generalAddons.length()) {
                JSONObject json = generalAddons.optJSONObject(i);
                if (json != null) {
                    listAddons.add(parseGeneralAddon(json, recursive));
                }
                i++;
            }
        }
        return listAddons;
    }

    /**
     * Maps one boost add-on. The type, unit and payment strings become enums through ModelParser,
     * and two nested collections are gathered: the ids of free items and the combo parts. Returns
     * null for a null object.
     */
    private static BoostAddonModel parseBoostAddon(JSONObject json) {
        BoostAddonModel boostAddonModel = null;
        if (json != null) {
            String id = json.optString("id");
            double value = json.optDouble("value");
            String unit = json.optString("unit");
            PriceModel price = parsePrice(json.optJSONObject("price"));
            String payment = json.optString("payment");
            String type = json.optString("type");
            String date = json.optString("date");
            int orderId = json.optInt("order_id");
            boolean recurrent = json.optBoolean("recurrent");
            String app = json.optString("app");
            boolean auto = json.optBoolean("auto");
            // The image URL and short description default to null, not an empty string, when
            // absent.
            String boostAddonImageUrl = ModelParser.optStringOrDefault(json, "boost_image_url", null);
            String descriptionShort = ModelParser.optStringOrDefault(json, "description_short", null);
            Date purchaseDate = ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            AddonType addonType = ModelParser.parseAddonType(type);
            UnitType unitType = ModelParser.parseUnitType(unit);
            PaymentType paymentType = ModelParser.parsePaymentType(payment);
            AppType appType = AppType.gentwo;
            if (app != null && app.equalsIgnoreCase("gentwo")) {
                appType = AppType.gentwo;
            }
            // Free items come from free.list, and only each entry's id is kept. The list stays
            // empty, not null, when "free" or its "list" is missing.
            List<String> freeList = new ArrayList();
            JSONObject freeData = json.optJSONObject("free");
            if (freeData != null) {
                JSONArray freeArray = freeData.optJSONArray("list");
                if (freeArray != null) {
                    for (int i = 0; i < freeArray.length(); i++) {
                        freeList.add(freeArray.optJSONObject(i).optString("id"));
                    }
                }
            }


            // Each combo entry becomes a type, value and unit triple, with its strings resolved
            // through the same ModelParser helpers as the parent. Non-object entries are skipped,
            // and an absent "combo" array leaves an empty list.
            List<BoostAddonComboModel> comboList = new ArrayList<>();
            JSONArray comboValues = json.optJSONArray("combo");
            if (comboValues != null) {
                for (int i = 0; i < comboValues.length(); i++) {
                    JSONObject combo = comboValues.optJSONObject(i);
                    if (combo != null) {
                        AddonType comboType = ModelParser.parseAddonType(combo.optString("type"));
                        double comboValue = combo.optDouble("value");
                        UnitType comboUnitType = ModelParser.parseUnitType(combo.optString("unit"));
                        comboList.add(new BoostAddonComboModel(comboType, comboValue, comboUnitType));
                    }
                }
            }

            // unlimited, disabled and charged_upfront may arrive as 0/1 or as booleans, so they
            // use readFlag. recurrent and auto above use optBoolean, which reads a numeric 1 as
            // false.
            boolean unlimited = readFlag(json, "unlimited");
            boolean disabled = readFlag(json, "disabled");
            String subtitle = ModelParser.optStringOrDefault(json, "subtitle", null);
            boolean chargedUpfront = readFlag(json, "charged_upfront");

            boostAddonModel = new BoostAddonModel(id, addonType, value, unitType, price, purchaseDate, paymentType, orderId, recurrent, appType, auto, freeList, boostAddonImageUrl, descriptionShort, subtitle, unlimited, disabled, chargedUpfront, comboList);
        }
        return boostAddonModel;
    }

    /**
     * Unlike the other list parsers here, this one does not filter entries. A non-object entry
     * reaches parseBoostAddon as null and adds a null element, so code iterating the result must
     * allow for nulls. A null array yields an empty list.
     */
    public static List<BoostAddonModel> parseBoostAddons(JSONArray boostAddons) {
        List<BoostAddonModel> list = new ArrayList();
        if (boostAddons != null) {
            for (int i = 0; i < boostAddons.length(); i++) {
                list.add(parseBoostAddon(boostAddons.optJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * Builds the billing cycle from three timestamps: start, end and the current date sent with
     * the response. Each one goes through ModelParser with the shared UTC pattern, and whatever
     * that returns for an empty string is passed unchanged into BillingCycle.
     */
    public static BillingCycle parseBillingCycle(JSONObject json) {
        BillingCycle billingCycle = null;
        if (json != null) {
            String startDate = json.optString("start_date");
            String endDate = json.optString("end_date");
            String currentDate = json.optString("current_date");

            Date start = ModelParser.parseDate(startDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date end = ModelParser.parseDate(endDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date current = ModelParser.parseDate(currentDate, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            billingCycle = new BillingCycle(start, end, current);
        }
        return billingCycle;
    }

    /**
     * Builds a plan from its calls, sms and data components, each read by parseBasicData, plus a
     * total price and several unlimited flags. A missing component object leaves that slot null,
     * and the unlimited-data boost block is handed to ModelParser.
     */
    public static BasicPlanModel parseBasicPlan(JSONObject json) {
        BasicPlanModel planModel = null;
        if (json != null) {
            BasicDataModel callsModel = parseBasicData(json.optJSONObject("calls"));
            BasicDataModel smsModel = parseBasicData(json.optJSONObject("sms"));
            BasicDataModel dataModel = parseBasicData(json.optJSONObject("data"));
            PriceModel price = parsePrice(json.optJSONObject("total_price"));
            boolean componentsChanged = json.optBoolean("components_changed");
            // components_changed and unlimited_data use optBoolean, so a numeric 1 reads as false
            // there. The two call flags go through readFlag and accept either form.
            boolean unlimitedData = json.optBoolean("unlimited_data");
            boolean unlimitedCallsIncoming = readFlag(json, "unlimited_calls_incoming");
            boolean unlimitedCallsOutgoing = readFlag(json, "unlimited_calls_outgoing");
            BoostUnlimitedModel unlimitedDataBoost = ModelParser.parseBoostUnlimited(json.optJSONObject("unlimited_data_boost"));

            // The constructor takes data, sms, calls in that order, the reverse of the reads
            // above. Keep this order when adding fields.
            planModel = new BasicPlanModel(
                    dataModel,
                    smsModel,
                    callsModel,
                    price,
                    componentsChanged,
                    unlimitedData,
                    unlimitedCallsIncoming,
                    unlimitedCallsOutgoing,
                    unlimitedDataBoost);
        }
        return planModel;
    }

    /**
     * Collects purchased boosts from boost_list into BoostModel items of title, value, unit, price
     * and date, skipping non-object entries, and pairs them with total_price. An absent boost_list
     * still returns a summary with an empty list; only a null object returns null.
     */
    public static ItemsWithPrice parseBoostSummary(JSONObject json) {
        ItemsWithPrice boostSummaryModel = null;

        if (json != null) {
            JSONArray boostArray = json.optJSONArray("boost_list");
            List<BoostModel> boosts = new ArrayList<>();
            if (boostArray != null) {
                for (int i = 0; i < boostArray.length(); i++) {
                    JSONObject boostObject = boostArray.optJSONObject(i);
                    if (boostObject != null) {
                        String title = boostObject.optString("title");
                        double value = boostObject.optDouble("value");
                        String unit = boostObject.optString("unit");
                        String dateString = boostObject.optString("date");

                        UnitType unitType = ModelParser.parseUnitType(unit);
                        Date date = ModelParser.parseDate(dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        PriceModel price = parsePrice(boostObject.optJSONObject("price"));

                        boosts.add(new BoostModel(title, value, unitType, price, date));
                    }
                }
            }

            PriceModel totalPrice = parsePrice(json.optJSONObject("total_price"));

            boostSummaryModel = new ItemsWithPrice(boosts, totalPrice);
        }

        return boostSummaryModel;
    }

    /**
     * Reads three credit arrays and a total price. circlestalk_credits feeds the first
     * PriceCatalog argument, general the second and circlestalk the third. A missing array becomes
     * an empty list, not null.
     */
    public static PriceCatalog parseCreditsSummary(JSONObject json) {
        PriceCatalog creditsModel = null;
        if (json != null) {
            List<DatedPrice> stalkCredits = parseCreditItems(json.optJSONArray("circlestalk_credits"));
            List<DatedPrice> generalCredits = parseCreditItems(json.optJSONArray("general"));
            List<DatedPrice> circleStalkCredits = parseCreditItems(json.optJSONArray("circlestalk"));
            PriceModel price = parsePrice(json.optJSONObject("total_price"));

            creditsModel = new PriceCatalog(stalkCredits, generalCredits, circleStalkCredits, price);
        }
        return creditsModel;
    }

    /**
     * Turns each object in the array into a DatedPrice of title, price and date. Non-object
     * entries are skipped, and a null array yields an empty list.
     */
    private static List<DatedPrice> parseCreditItems(JSONArray boostArray) {
        List<DatedPrice> creditTypes = new ArrayList<>();
        if (boostArray != null) {
            for (int x = 0; x < boostArray.length(); x += 1) {
                JSONObject paymentInfo = boostArray.optJSONObject(x);
                if (paymentInfo != null) {
                    String title = paymentInfo.optString("title");
                    PriceModel price = parsePrice(paymentInfo.optJSONObject("price"));
                    String dateString = paymentInfo.optString("date");
                    Date date = ModelParser.parseDate(dateString, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    creditTypes.add(new DatedPrice(title, price, date));
                }
            }
        }
        return creditTypes;
    }

    /**
     * value and calls_count are read as ints, so optInt truncates a fractional value such as 1.5
     * to 1, and a missing one becomes 0. The unit string is resolved by ModelParser.parseUnitType.
     */
    private static BasicDataModel parseBasicData(JSONObject json) {
        BasicDataModel basicDataModel = null;
        if (json != null) {
            String unit = json.optString("unit");
            int value = json.optInt("value");
            int callsCount = json.optInt("calls_count");
            PriceModel price = parsePrice(json.optJSONObject("price"));
            UnitType unitType = ModelParser.parseUnitType(unit);
            basicDataModel = new BasicDataModel(value, unitType, callsCount, price);
        }
        return basicDataModel;
    }

    /**
     * Builds one bill-history row. The bill type starts as regular and only the case-insensitive
     * matches below change it, so an unknown or empty type also stays regular.
     */
    public static BillHistoryModel parseBillHistory(JSONObject json) {
        BillHistoryModel billHistoryModel = null;
        BillType type = BillType.regular;
        if (json != null) {
            PriceModel price = parsePrice(json.optJSONObject("price"));
            // The "paid" key is read twice: here as a price object and below as a boolean.
            // Whichever form the server sends, the other read yields null or false.
            PriceModel totalPaid = parsePrice(json.optJSONObject("paid"));
            // pdfLink holds the "date" string, which, with its paid_date fallback below, is parsed
            // into the bill's date.
            String pdfLink = json.optString("date");
            String id = json.optString("id");
            boolean view = json.optBoolean("view");
            String typeString = json.optString("type");
            if (typeString != null) {
                // Both short and long spellings are accepted: "regular" or "Regular Invoice",
                // "sales", and "pending" or "Pending Invoice". For example, "SALES" gives sales,
                // and "refund" leaves regular.
                if (typeString.equalsIgnoreCase("regular") || typeString.equalsIgnoreCase("Regular Invoice")) {
                    type = BillType.regular;
                } else if (typeString.equalsIgnoreCase("sales")) {
                    type = BillType.sales;
                } else if (typeString.equalsIgnoreCase("Pending Invoice") || typeString.equalsIgnoreCase("pending")) {
                    type = BillType.pending;
                }
            }
            String label = json.optString("label");
            boolean showPrice = json.optBoolean("show_price");
            boolean paid = json.optBoolean("paid");
            String paidDate = json.optString("paid_date");
            // optString returns an empty string for a missing key, so a bill with no "date" uses
            // paid_date instead.
            if (TextUtils.isEmpty(pdfLink)) {
                pdfLink = paidDate;
            }
            boolean upcoming = json.optBoolean("upcoming");
            Date pdfDate = ModelParser.parseDate(pdfLink, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            // These optional price variants use camelCase keys, unlike the rest of the object, and
            // each is null when its object is absent.
            PriceModel correctedPrice = parsePrice(json.optJSONObject("correctedPrice"));
            PriceModel adjustedFrom = parsePrice(json.optJSONObject("adjustedFrom"));
            PriceModel adjustedTo = parsePrice(json.optJSONObject("adjustedTo"));
            PriceModel payNowPrice = parsePrice(json.optJSONObject("payNow"));
            // The bill start and end are parsed directly from their UTC strings with the same
            // pattern as the other dates.
            Date billStartUTC = ModelParser.parseDate(json.optString("bill_start_utc"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Date billEndUTC = ModelParser.parseDate(json.optString("bill_end_utc"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            billHistoryModel = new BillHistoryModel(price, pdfDate, id, totalPaid, view, type, label, correctedPrice, adjustedFrom, adjustedTo, showPrice, payNowPrice, billStartUTC, billEndUTC);
        }
        return billHistoryModel;
    }

    /**
     * Looks up the usage block under the caller-chosen fieldName and returns null when either the
     * outer object or that block is missing. The usageType comes from the argument, not from the
     * JSON, so the caller decides both where to look and what kind of usage the result describes.
     */
    public static UsageDataModel parseUsageData(JSONObject json, String fieldName, UsageType usageType) {
        if (json != null) {
            JSONObject usageObject = json.optJSONObject(fieldName);
            if (usageObject != null) {
                int left = usageObject.optInt("left");
                int used = usageObject.optInt("used");
                String unitType = usageObject.optString("unit_type");
                // The unit comes from "unit" and falls back to "unit_type" when that is empty or
                // absent. For example, {"unit_type":"mb"} with no "unit" resolves the unit from
                // "mb".
                String descriptionType = usageObject.optString("unit");
                if (TextUtils.isEmpty(descriptionType)) {
                    descriptionType = unitType;
                }
                boolean prorated = usageObject.optBoolean("prorated");
                String description = usageObject.optString("description");
                // left, used and section_min_value are ints that default to 0 when absent.
                int minSectionValue = usageObject.optInt("section_min_value");

                UnitType unit = ModelParser.parseUnitType(descriptionType);
                return new UsageDataModel(left, used, unit, usageType, minSectionValue, prorated, description);
            }
        }
        return null;
    }

    /**
     * Copies two display lines, a title and a description. Missing keys become empty strings, and
     * a null object returns null.
     */
    public static PromotionModel parsePromotion(JSONObject json) {
        PromotionModel model = null;
        if (json != null) {
            String line1 = json.optString("line1");
            String line2 = json.optString("line2");
            String title = json.optString("title");
            String description = json.optString("description");

            model = new PromotionModel(line1, line2, title, description);

        }
        return model;
    }

    /**
     * Maps one extra add-on. Its unit may be sent as "unit" or, when that is empty, as
     * "unit_type". The type, unit and payment strings are converted to enums by ModelParser.
     */
    public static ExtraAddonModel parseExtraAddon(JSONObject json) {
        ExtraAddonModel addonModel = null;
        if (json != null) {
            String id = json.optString("id");
            double value = json.optDouble("value");
            String unit = json.optString("unit");

            if (TextUtils.isEmpty(unit)) {
                unit = json.optString("unit_type");
            }
            PriceModel price = parsePrice(json.optJSONObject("price"));
            String payment = json.optString("payment");
            String type = json.optString("type");
            String date = json.optString("date");
            boolean recurrent = json.optBoolean("recurrent");

            Date extraAddonDate = ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            AddonType addonType = ModelParser.parseAddonType(type);
            UnitType unitType = ModelParser.parseUnitType(unit);
            PaymentType paymentType = ModelParser.parsePaymentType(payment);

            addonModel = new ExtraAddonModel(id, addonType, value, unitType, price, extraAddonDate, paymentType, recurrent);
        }
        return addonModel;
    }

    /**
     * Keeps only object entries that produce a model. Non-objects are skipped, and parseExtraAddon
     * returns a model for every non-null object, so the result never holds null, unlike
     * parseBoostAddons.
     */
    public static List<ExtraAddonModel> parseExtraAddons(JSONArray extraAddons) {
        List<ExtraAddonModel> list = new ArrayList<>();
        if (extraAddons != null) {
            for (int i = 0; i < extraAddons.length(); i++) {
                JSONObject json = extraAddons.optJSONObject(i);
                if (json != null) {
                    ExtraAddonModel model = parseExtraAddon(json);
                    if (model != null) {
                        list.add(model);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Builds a ContactRecord only when mime_type is non-empty. Without one, or for a null object,
     * it returns null. Text styling comes from textAttributes: each entry becomes a SpanStyle of
     * type, start, end and color, with the last three keys taken from RequestKeys constants.
     */
    public static ContactRecord parseMessage(JSONObject json) {

        if (json != null) {
            String mimeTypeText = json.optString("mime_type");
            if (mimeTypeText != null && !TextUtils.isEmpty(mimeTypeText)) {
                String id = json.optString("id");
                String title = json.optString("title");
                String anchor = json.optString("anchor");
                String date = json.optString("date");
                boolean read = json.optBoolean("read");
                String imagePreview = json.optString("image_preview");
                String image = json.optString("image");
                String link = json.optString("link");
                String text = json.optString("text");
                JSONArray textAttributes = json.optJSONArray("textAttributes");
                // spanList is empty, not null, when textAttributes is missing. The styles keep
                // their array order.
                List<SpanStyle> spanList = new ArrayList<>();
                if (textAttributes != null) {
                    for (int i = 0; i < textAttributes.length(); i++) {
                        JSONObject style = textAttributes.optJSONObject(i);
                        String type = style.optString("type");
                        int startIndex = style.optInt(RequestKeys.startKey);
                        int endIndex = style.optInt(RequestKeys.endKey);
                        String color = style.optString(RequestKeys.colorKey);
                        SpanStyle spanStyle = new SpanStyle(type, startIndex, endIndex, color);
                        spanList.add(spanStyle);
                    }
                }

                // The date is parsed with the shared UTC pattern. The mime type and the other
                // fields pass through as raw strings.
                Date parseDate = ModelParser.parseDate(date, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                return new ContactRecord(id, title, anchor, parseDate, read, mimeTypeText, text, spanList, imagePreview, image, link);
            }
        }
        return null;
    }

    /**
     * Builds a titled container of rate items. For each entry in "list", the item's own price
     * becomes a RateModel carrying only that price. Its rate_list entries go through parseRate
     * with the given matcher, which drops rates whose price unit it rejects. An item with no
     * rate_list is left out entirely, while one whose rates are all filtered out is kept with an
     * empty list.
     */
    public static RateContainerModel parseRateContainer(JSONObject json, ModelParser.StringMatcher stringMatcher) {
        RateContainerModel rateContainerModel = null;
        if (json != null) {
            String title = json.optString("title");
            String subtitle = json.optString("subtitle");
            JSONArray jsonArray = json.optJSONArray("list");
            List<RateItemModel> rateItemModelList = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.optJSONObject(i);
                    String itemTitle = itemObject.optString("title");
                    String itemSubtitle = itemObject.optString("subtitle");
                    String itemDestination = itemObject.optString("destination");
                    int prefix = itemObject.optInt("prefix");

                    PriceModel itemPriceModel = parsePrice(itemObject.optJSONObject("price"));
                    // This item-level RateModel has only a price; title, prefix, unit, preferred
                    // and the MCC/MNC list are all null.
                    RateModel itemRateModel = new RateModel(null, null, null, itemPriceModel, null, null);
                    RateItemModel rateItemModel = null;
                    JSONArray rateList = itemObject.optJSONArray("rate_list");
                    if (rateList != null) {
                        List<RateModel> rateModelList = new ArrayList<>();
                        for (int j = 0; j < rateList.length(); j++) {
                            JSONObject rate = rateList.optJSONObject(j);
                            RateModel rateModel = parseRate(rate, stringMatcher);
                            if (rateModel != null) {
                                rateModelList.add(rateModel);
                            }
                        }
                        rateItemModel = new RateItemModel(itemTitle, itemDestination, itemSubtitle, prefix, itemRateModel, rateModelList);
                    }
                    if (rateItemModel != null) {
                        rateItemModelList.add(rateItemModel);
                    }
                }
            }
            rateContainerModel = new RateContainerModel(title, subtitle, rateItemModelList);
        }
        return rateContainerModel;
    }

    /**
     * Applies the same per-item logic as parseRateContainer to a single object, but with no unit
     * filter: parseRate gets a null matcher, so every rate with a price object is kept. Returns
     * null when the object or its rate_list is missing.
     */
    public static RateItemModel parseRateItem(JSONObject json) {
        RateItemModel rateItemModel = null;
        if (json != null) {
            String itemTitle = json.optString("title");
            String itemSubtitle = json.optString("subtitle");
            String itemDestination = json.optString("destination");
            int prefix = json.optInt("prefix");

            PriceModel itemPriceModel = parsePrice(json.optJSONObject("price"));
            RateModel itemRateModel = new RateModel(null, null, null, itemPriceModel, null, null);
            JSONArray rateList = json.optJSONArray("rate_list");
            if (rateList != null) {
                List<RateModel> rateModelList = new ArrayList<>();
                for (int j = 0; j < rateList.length(); j++) {
                    JSONObject rate = rateList.optJSONObject(j);
                    RateModel rateModel = parseRate(rate, null);
                    if (rateModel != null) {
                        rateModelList.add(rateModel);
                    }
                }
                rateItemModel = new RateItemModel(itemTitle, itemDestination, itemSubtitle, prefix, itemRateModel, rateModelList);
            }
        }
        return rateItemModel;
    }

    /**
     * Handles an item that is itself a rate. Its own title, prefix, unit, price, preferred value
     * and MCC/MNC pairs go into one RateModel, and the item's sub-rate list is null rather than
     * parsed. The unit is null when there is no price object.
     */
    public static RateItemModel parseSingleRateItem(JSONObject json) {
        RateItemModel rateItemModel = null;
        if (json != null) {
            String itemTitle = json.optString("title");
            String itemSubtitle = json.optString("subtitle");
            String itemDestination = json.optString("destination");
            int prefix = json.optInt("prefix");

            RateModel itemRateModel = null;
            if (json != null) {
                JSONObject priceJson = json.optJSONObject("price");
                String unit = priceJson != null ? priceJson.optString("unit") : null;
                String title = json.optString("title");
                // prefix is read twice from the same key: as an int for the item, 0 if missing or
                // not numeric, and as a string for the rate.
                String td_prefix = json.optString("prefix");
                PriceModel priceModel = parsePrice(priceJson);
                String preferred = json.optString("preferred");
                List<MncMccModel> mncmccModelArray = parseMncMccList(json.optJSONArray("mccmnc"));

                itemRateModel = new RateModel(title, td_prefix, unit, priceModel, preferred, mncmccModelArray);
            }
            rateItemModel = new RateItemModel(itemTitle, itemDestination, itemSubtitle, prefix, itemRateModel, null);
        }
        return rateItemModel;
    }

    /**
     * Returns null, which every caller drops, when the rate has no price object or when a non-null
     * matcher rejects the price unit. A null matcher accepts every unit. For example, a matcher
     * that accepts one unit keeps rates priced in that unit and drops the rest.
     */
    private static RateModel parseRate(JSONObject json, ModelParser.StringMatcher stringMatcher) {
        RateModel rateModel = null;
        if (json != null) {
            JSONObject priceJson = json.optJSONObject("price");
            if (priceJson == null) {
                return null;
            }
            String unit = priceJson.optString("unit");
            if (stringMatcher != null && !stringMatcher.matches(unit)) {
                return null;
            }
            String title = json.optString("title");
            String prefix = json.optString("prefix");
            PriceModel priceModel = parsePrice(priceJson);
            String preferred = json.optString("preferred");
            List<MncMccModel> mncmccModelArray = parseMncMccList(json.optJSONArray("mccmnc"));

            rateModel = new RateModel(title, prefix, unit, priceModel, preferred, mncmccModelArray);
        }
        return rateModel;
    }

    /**
     * Reads mnc and mcc pairs as ints and skips non-object entries. A null array returns an empty
     * list, so rates built through parseRate never get a null list.
     */
    private static List<MncMccModel> parseMncMccList(JSONArray json) {
        List<MncMccModel> mncmccModelArray = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                JSONObject object = json.optJSONObject(i);
                if (object != null) {
                    int mnc = object.optInt("mnc");
                    int mcc = object.optInt("mcc");
                    mncmccModelArray.add(new MncMccModel(mnc, mcc));
                }
            }
        }
        return mncmccModelArray;
    }

    /**
     * Reads the page wrapper under "result": page number, page size, a time-to-live in
     * milliseconds, a timestamp and the components. Returns null when "result" is absent; the
     * outer object itself must be non-null.
     */
    public static DataScreenPageModel parseDataScreenPage(JSONObject json) {
        DataScreenPageModel dataScreenPageModel = null;
        JSONObject result = json.optJSONObject("result");
        if (result != null) {
            int page = result.optInt("page");
            int itemsPerPage = result.optInt("items_per_page");
            int ttlInMs = result.optInt("ttl_in_ms");
            Date timestamp = ModelParser.parseDate(ModelParser.optStringOrDefault(result, "timestamp", null), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            List<DataScreenModel> components = parseDataScreenComponents(result.optJSONArray("components"));
            dataScreenPageModel = new DataScreenPageModel(page, itemsPerPage, ttlInMs, timestamp, components);
        }
        return dataScreenPageModel;
    }

    /**
     * Dispatches each object in the array on its parsed type. Group, event and card become their
     * models; any other type falls to the default branch and is dropped. Groups recurse into their
     * own "list" at any depth, and a group whose list is absent or empty gets an empty list.
     */
    public static List<DataScreenModel> parseDataScreenComponents(JSONArray json) {
        List<DataScreenModel> components = new ArrayList<>();
        if (json != null) {
            for (int i = 0; i < json.length(); i += 1) {
                JSONObject component = json.optJSONObject(i);
                if (component != null) {
                    DataScreenType type = ScreenEnumParser.parseDataScreenType(ModelParser.optStringOrDefault(component, "type", null));
                    DataScreenStyle style = ScreenEnumParser.parseDataScreenStyle(ModelParser.optStringOrDefault(component, "style", null));
                    String deeplink = ModelParser.optStringOrDefault(component, "deeplink", null);
                    int orderId = component.optInt("order_id");
                    String pageID = ModelParser.optStringOrDefault(component, "id", null);

                    switch (type) {
                        case group:
                            DataScreenGroupLayout layout = ScreenEnumParser.parseDataScreenGroupLayout(ModelParser.optStringOrDefault(component, "layout", null));
                            String title = ModelParser.optStringOrDefault(component, "title", null);
                            String sub_title = ModelParser.optStringOrDefault(component, "sub_title", null);
                            List<DataScreenModel> list = new ArrayList<>();
                            JSONArray componentJsonArray = component.optJSONArray("list");
                            if (componentJsonArray != null && componentJsonArray.length() > 0) {
                                list = parseDataScreenComponents(componentJsonArray);
                            }
                            components.add(new DataScreenGroupModel(style, deeplink, layout, title, sub_title, list));
                            break;
                        case event:
                            String eventImage = ModelParser.optStringOrDefault(component, "image", null);
                            DataScreenMetaDataModel dataScreenMetaDataModel = null;
                            JSONObject metaDataJson = component.optJSONObject("metadata");
                            if (metaDataJson != null) {
                                int likes = metaDataJson.optInt("likes");
                                // A negative like count is clamped to 0, so -3 becomes 0. An
                                // absent count is already 0 from optInt.
                                if (likes < 0) {
                                    likes = 0;
                                }
                                String category = ModelParser.optStringOrDefault(metaDataJson, "category", null);
                                String metaTitle = ModelParser.optStringOrDefault(metaDataJson, "title", null);
                                String location = ModelParser.optStringOrDefault(metaDataJson, "location", null);
                                String metaDate = ModelParser.optStringOrDefault(metaDataJson, "date", null);
                                // liked is boxed, but optBoolean never yields null, so it is false
                                // when absent.
                                Boolean liked = metaDataJson.optBoolean("liked");
                                // The friends who liked the event come from friend_activities.like
                                // inside the metadata object.
                                List<ContactFriend> likedByFriends = parseFriendActivities(metaDataJson);
                                DataScreenMetaDataDescriptionModel descriptionModel = null;
                                JSONObject descriptionJson = metaDataJson.optJSONObject("description");
                                if (descriptionJson != null) {
                                    String description_content = ModelParser.optStringOrDefault(descriptionJson, "content", null);
                                    String description_details = ModelParser.optStringOrDefault(descriptionJson, "details", null);
                                    String description_deeplink = ModelParser.optStringOrDefault(descriptionJson, "deeplink", null);
                                    descriptionModel = new DataScreenMetaDataDescriptionModel(description_content, description_details, description_deeplink);
                                }
                                // The time, description and purchase blocks are each optional and
                                // stay null when absent. The purchase price goes through
                                // parsePrice.
                                DataScreenDateTimeRangeModel time = parseDateTimeRange(metaDataJson.optJSONObject("time"));
                                DataScreenMetaDataPurchaseModel purchaseModel = null;
                                JSONObject purchaseJson = metaDataJson.optJSONObject("purchase");
                                if (purchaseJson != null) {
                                    String purchaseTitle = ModelParser.optStringOrDefault(purchaseJson, "title", null);
                                    String button_title = ModelParser.optStringOrDefault(purchaseJson, "button_title", null);
                                    String purchaseDeeplink = ModelParser.optStringOrDefault(purchaseJson, "deeplink", null);
                                    PriceModel price = parsePrice(purchaseJson.optJSONObject("price"));
                                    purchaseModel = new DataScreenMetaDataPurchaseModel(purchaseTitle, button_title, purchaseDeeplink, price);
                                }
                                dataScreenMetaDataModel = new DataScreenMetaDataModel(likes, category, metaTitle, location, metaDate, liked, likedByFriends, time, descriptionModel, purchaseModel);
                            }
                            // The event keeps the component id. Its metadata is null when the
                            // component has no "metadata" object.
                            components.add(new DataScreenEventModel(pageID, style, deeplink, eventImage, dataScreenMetaDataModel));
                            break;
                        case card:
                            String thumbImage = ModelParser.optStringOrDefault(component, "thumb_image", null);
                            String image = ModelParser.optStringOrDefault(component, "image", null);
                            // A card without a thumbnail uses its full image as the thumbnail.
                            // TextUtils.isEmpty treats null and empty alike.
                            if (TextUtils.isEmpty(thumbImage)) {
                                thumbImage = image;
                            }
                            Date expiry = ModelParser.parseDate(ModelParser.optStringOrDefault(component, "expiry", null), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                            components.add(new DataScreenCardModel(style, deeplink, thumbImage, image, expiry));
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return components;
    }

    /**
     * Keeps start, end and display as raw strings, not dates. isShowFullDate is passed through
     * from the caller. Returns null for a null object.
     */
    public static DateRangeDisplayModel parseDisplayRange(JSONObject json, boolean isShowFullDate) {
        DateRangeDisplayModel model = null;
        if (json != null) {
            String start = ModelParser.optStringOrDefault(json, "start", null);
            String end = ModelParser.optStringOrDefault(json, "end", null);
            String display = ModelParser.optStringOrDefault(json, "display", null);
            model = new DateRangeDisplayModel(start, end, display, isShowFullDate);
        }
        return model;
    }

    /**
     * Reads the same start, end and display keys as parseDisplayRange, but for event times and
     * with no display flag.
     */
    private static DataScreenDateTimeRangeModel parseDateTimeRange(JSONObject json) {
        DataScreenDateTimeRangeModel model = null;
        if (json != null) {
            String start_time = ModelParser.optStringOrDefault(json, "start", null);
            String end_time = ModelParser.optStringOrDefault(json, "end", null);
            String display_time = ModelParser.optStringOrDefault(json, "display", null);
            model = new DataScreenDateTimeRangeModel(start_time, end_time, display_time);
        }
        return model;
    }

    /**
     * Collects friends under friend_activities.like as ContactFriend entries with a first name
     * from "fn", a last name from "ln" and a list of phone numbers. Non-object entries are
     * skipped, and a missing block gives an empty list. The object passed in must be non-null.
     */
    public static List<ContactFriend> parseFriendActivities(JSONObject json) {
        List<ContactFriend> list = new ArrayList<>();
        JSONObject friend_activities = json.optJSONObject("friend_activities");
        if (friend_activities != null) {
            JSONArray likeJSONArray = friend_activities.optJSONArray("like");
            if (likeJSONArray != null && likeJSONArray.length() > 0) {
                for (int i = 0; i < likeJSONArray.length(); i += 1) {
                    JSONObject like = likeJSONArray.optJSONObject(i);
                    if (like != null) {
                        List<String> mobileNumbers = new ArrayList<>();
                        JSONArray nums = like.optJSONArray("nums");
                        if (nums != null && nums.length() > 0) {
                            for (int k = 0; k < nums.length(); k++) {
                                // optString turns each entry into text, so a numeric entry such as
                                // 42 is kept as "42"; an absent or empty "nums" leaves the list
                                // empty.
                                mobileNumbers.add(nums.optString(k));
                            }
                        }
                        list.add(new ContactFriend(like.optString("fn"), like.optString("ln"), mobileNumbers));
                    }
                }
            }
        }
        return list;
    }
}
