/*
 * Replacement operator server: a stand-in for the operator's usage records.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.TimeZone;

import static operatorserver.Json.array;
import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.string;

/**
 * Plan usage, usage details and usage history, worked out from the account's counters ("usage"),
 * its usage records ("usage_records": type, category, recipient, duration, price, iso_code, date),
 * the boosts and bonuses it got in the cycle, and its bills.
 */
final class Usage {
    static final double KB_PER_GB = 1048576.0;

    private final Accounts state;

    Usage(Accounts state) {
        this.state = state;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/usage/plan/get/", Endpoints.Auth.KEY_SIGN, this::planUsage);
        e.route("GET", "account/usage/details/get/", Endpoints.Auth.KEY_SIGN, this::usageDetails);
        e.route("GET", "account/history/usage/get/", Endpoints.Auth.KEY_SIGN, this::usageHistory);
    }

    /**
     * PlanUsageApi: the data used so far in the cycle is taken from the plan's allowance first,
     * then from bonuses, extra data and boosts; calls and SMS against the plan's allowances; the
     * cycle's IDD and roaming records and any local use beyond the plan as pay-as-you-go.
     */
    private JsonElement planUsage(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject plan = plan(account);
        long[] cycle = Endpoints.cycle(account.get("bill_day").getAsInt());
        JsonObject usage = object(account, "usage");

        double[] allowances = {
            plan.get("data_gb").getAsDouble() * KB_PER_GB,
            bonusKb(account, cycle),
            extraKb(account),
            boostKb(account, cycle)
        };
        String[] names = {"basic", "bonus", "extra", "boost"};
        double left = number(usage, "data_kb");
        JsonObject data = new JsonObject();
        for (int i = 0; i < names.length; i++) {
            double used = i == names.length - 1 ? left : Math.min(left, allowances[i]);
            left -= used;
            if (allowances[i] > 0 || i < 2) {
                data.add(names[i], part(Math.max(0.0, allowances[i] - used), used, "kilobyte"));
            }
        }
        JsonObject promotion = new JsonObject();
        promotion.addProperty("title", "");
        data.add("promotion_text", promotion);

        JsonObject payg = state.data.getAsJsonObject("pay_as_you_go");
        double callsAllowance = plan.get("calls_minutes").getAsDouble() * 60.0;
        double callsUsed = number(usage, "calls_seconds");
        double smsAllowance = plan.get("sms").getAsDouble();
        double smsUsed = number(usage, "sms");
        JsonObject basic = new JsonObject();
        basic.add("calls", part(Math.max(0.0, callsAllowance - callsUsed), Math.min(callsUsed, callsAllowance), "seconds"));
        basic.add("sms", part(Math.max(0.0, smsAllowance - smsUsed), Math.min(smsUsed, smsAllowance), "sms"));

        JsonObject payAsYouGo = new JsonObject();
        double callsOver = Math.max(0.0, callsUsed - callsAllowance);
        double smsOver = Math.max(0.0, smsUsed - smsAllowance);
        payAsYouGo.add("calls", category(callsOver, "seconds",
                Math.ceil(callsOver / 60.0) * number(payg, "call_minute"), number(payg, "call_minute"), "minutes"));
        payAsYouGo.add("sms", category(smsOver, "sms", smsOver * number(payg, "sms"), number(payg, "sms"), "sms"));
        payAsYouGo.add("calls_idd", recordsCategory(account, cycle, "idd", "calls"));
        payAsYouGo.add("sms_idd", recordsCategory(account, cycle, "idd", "sms"));
        payAsYouGo.add("data_roam", recordsCategory(account, cycle, "roaming", "data"));
        payAsYouGo.add("sms_roam", recordsCategory(account, cycle, "roaming", "sms"));
        payAsYouGo.add("calls_roam", recordsCategory(account, cycle, "roaming", "calls"));

        JsonObject other = new JsonObject();
        other.add("basic", basic);
        other.add("pay_as_you_go", payAsYouGo);
        if (account.has("gentwo")) {
            JsonObject gentwo = new JsonObject();
            gentwo.add("installed", object(account, "gentwo").get("installed"));
            gentwo.add("credits", gentwoCredits(account));
            JsonObject apps = new JsonObject();
            apps.add("gentwo", gentwo);
            other.add("apps", apps);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        reply.add("other", other);
        return reply;
    }

    /** The talk app's credit in the cycle: the top-ups bought in it, less the credit used (never more than bought). */
    JsonObject gentwoCredits(JsonObject account) {
        long[] cycle = Endpoints.cycle(account.get("bill_day").getAsInt());
        double bought = 0.0;
        for (JsonElement element : array(object(account, "addons"), "gentwo_topup")) {
            long date = Accounts.parseDate(string(element.getAsJsonObject(), "date"));
            if (date >= cycle[0] && date < cycle[1]) {
                bought += number(element.getAsJsonObject(), "value");
            }
        }
        double used = Math.min(bought, number(object(account, "gentwo"), "credits_used"));
        JsonObject credits = Endpoints.billingCycle(account.get("bill_day").getAsInt());
        credits.add("used", state.price(used));
        credits.add("left", state.price(bought - used));
        return credits;
    }

    /**
     * UsageDetailsApi: the records of one category (base and local are the same) and type in the
     * month that ends at end_date (the current cycle when end_date is missing).
     */
    private JsonElement usageDetails(Call call) throws ApiError {
        JsonObject account = call.account();
        String category = call.required("category");
        if ("base".equals(category)) {
            category = "local";
        }
        String type = call.required("type");
        long[] range = Endpoints.cycle(account.get("bill_day").getAsInt());
        long end = Accounts.parseDate(call.param("end_date"));
        if (end > 0) {
            range = new long[] {monthBefore(end), end + 1};
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : array(account, "usage_records")) {
            JsonObject record = element.getAsJsonObject();
            long date = Accounts.parseDate(string(record, "date"));
            if (string(record, "category").equals(category) && string(record, "type").equals(type)
                    && date >= range[0] && date < range[1]) {
                JsonObject detail = new JsonObject();
                detail.addProperty("unit", unit(type));
                detail.add("duration", record.get("duration"));
                detail.add("recipient_number", record.get("recipient"));
                detail.add("price", state.price(number(record, "price")));
                detail.add("iso_code", record.get("iso_code"));
                detail.add("date", record.get("date"));
                list.add(detail);
            }
        }
        return list;
    }

    /**
     * UsageHistoryApi: per type, one container per billed cycle (the local records of that cycle,
     * or the bill's amount for "bills") and one for the current cycle (the usage counters).
     */
    private JsonElement usageHistory(Call call) throws ApiError {
        JsonObject account = call.account();
        plan(account);
        int billDay = account.get("bill_day").getAsInt();
        JsonArray bills = array(account, "bills");
        JsonArray history = new JsonArray();
        String[] usageTypes = {"data", "calls", "sms", "bills"};
        for (int t = 0; t < usageTypes.length; t++) {
            JsonArray containers = new JsonArray();
            for (JsonElement element : bills) {
                JsonObject bill = element.getAsJsonObject();
                long[] cycle = Endpoints.billCycle(Accounts.parseDate(string(bill, "date")), billDay);
                double value = t == 3 ? number(bill, "amount") : recordsTotal(account, cycle, "local", usageTypes[t]);
                containers.add(container(value, t == 3 ? "price" : unit(usageTypes[t]), cycle[0], t == 3));
            }
            if (t < 3) {
                String[] counters = {"data_kb", "calls_seconds", "sms"};
                containers.add(container(number(object(account, "usage"), counters[t]), unit(usageTypes[t]),
                        Endpoints.cycle(billDay)[0], false));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("usage_type", usageTypes[t]);
            entry.addProperty("order_id", t + 1);
            entry.add("containers", containers);
            history.add(entry);
        }
        return history;
    }

    // ---- Shared with the add-on and bonus handlers ----

    /** The account's plan; 400 with code 67 for a non-subscriber. */
    JsonObject plan(JsonObject account) throws ApiError {
        JsonObject plan = state.plan(account);
        if (plan == null) {
            throw new ApiError(400, 67, "no plan on this number");
        }
        return plan;
    }

    /** Kilobytes of an amount in one of the app's units (gigabyte or kilobyte). */
    static double kb(double value, String unit) {
        return "gigabyte".equalsIgnoreCase(unit) ? value * KB_PER_GB : value;
    }

    /** Kilobytes of the data boosts bought in the cycle. */
    static double boostKb(JsonObject account, long[] cycle) {
        double kb = 0.0;
        for (JsonElement element : array(object(account, "addons"), "topup")) {
            JsonObject boost = element.getAsJsonObject();
            long date = Accounts.parseDate(string(boost, "date"));
            if ("data".equals(string(boost, "type")) && date >= cycle[0] && date < cycle[1]) {
                kb += kb(number(boost, "value"), string(boost, "unit"));
            }
        }
        return kb;
    }

    /** Kilobytes of the bonuses taken in the cycle. */
    static double bonusKb(JsonObject account, long[] cycle) {
        double kb = 0.0;
        for (JsonElement element : array(object(account, "bonuses"), "history")) {
            JsonObject bonus = element.getAsJsonObject();
            long date = Accounts.parseDate(string(bonus, "added_date"));
            if (date >= cycle[0] && date < cycle[1]) {
                kb += number(bonus, "product_kb");
            }
        }
        return kb;
    }

    /** Kilobytes of the subscribed extra data add-on, if any. */
    private static double extraKb(JsonObject account) {
        JsonObject extra = object(object(account, "addons"), "extra");
        return extra.has("data") ? kb(number(extra.getAsJsonObject("data"), "value"),
                string(extra.getAsJsonObject("data"), "unit")) : 0.0;
    }

    // ---- Helpers ----

    private static JsonObject part(double left, double used, String unit) {
        JsonObject part = new JsonObject();
        part.addProperty("left", Math.round(left));
        part.addProperty("used", Math.round(used));
        part.addProperty("unit", unit);
        part.addProperty("prorated", false);
        return part;
    }

    private JsonObject category(double value, String unitType, double total, double perUnit, String perUnitName) {
        JsonObject totals = new JsonObject();
        totals.addProperty("value", value);
        totals.addProperty("unit_type", unitType);
        totals.add("price_total", state.price(total));
        JsonObject pricePerUnit = state.price(perUnit);
        pricePerUnit.addProperty("unit", perUnitName);
        totals.add("price_per_unit", pricePerUnit);
        JsonObject category = new JsonObject();
        category.addProperty("visible", value > 0);
        category.add("total", totals);
        return category;
    }

    private JsonObject recordsCategory(JsonObject account, long[] cycle, String category, String type) {
        double value = recordsTotal(account, cycle, category, type);
        double total = 0.0;
        for (JsonObject record : records(account, cycle, category, type)) {
            total += number(record, "price");
        }
        return category(value, unit(type), total, value > 0 ? total / value : 0.0, unit(type));
    }

    private static double recordsTotal(JsonObject account, long[] cycle, String category, String type) {
        double total = 0.0;
        for (JsonObject record : records(account, cycle, category, type)) {
            total += number(record, "duration");
        }
        return total;
    }

    private static java.util.List<JsonObject> records(JsonObject account, long[] cycle, String category, String type) {
        java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
        for (JsonElement element : array(account, "usage_records")) {
            JsonObject record = element.getAsJsonObject();
            long date = Accounts.parseDate(string(record, "date"));
            if (string(record, "category").equals(category) && string(record, "type").equals(type)
                    && date >= cycle[0] && date < cycle[1]) {
                found.add(record);
            }
        }
        return found;
    }

    private JsonObject container(double value, String unitType, long date, boolean money) {
        JsonObject container = new JsonObject();
        container.addProperty("prefix", money ? state.operator.get("currency").getAsString() : "");
        container.addProperty("postfix", "");
        container.addProperty("value", value);
        container.addProperty("unit_type", unitType);
        container.addProperty("date", Accounts.isoDate(date));
        return container;
    }

    /** The unit the app reads for a record type: kilobytes of data, seconds of calls, SMS. */
    private static String unit(String type) {
        return "data".equals(type) ? "kilobyte" : "calls".equals(type) ? "seconds" : "sms";
    }

    private static long monthBefore(long millis) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.setTimeInMillis(millis);
        date.add(Calendar.MONTH, -1);
        return date.getTimeInMillis();
    }
}
