/*
 * Replacement operator server: a stand-in for the operator's add-on shop.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static operatorserver.Json.array;
import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The catalogues of the data file ("addons": boosts, general, extra, gentwo_general, gentwo_topup)
 * and what the account holds ("addons": topup, general, extra, gentwo_general, gentwo_topup).
 * Buying a boost adds its data to the cycle and charges it (card now or on the bill); general
 * add-ons go on the running bill while subscribed (a group's sub-add-on inside its group, dated
 * when it has valid_days); a plan upgrade moves the account to the base plan.
 */
final class Addons {
    private static final long PLAN_LOCK_MS = 30L * 24 * 3600 * 1000;
    /** The plan that the Circles Zero and Circles Switch plans upgrade to. */
    private static final String UPGRADE_TARGET = "base";

    private final Accounts state;
    private final OperatorServer server;
    private final Usage usage;

    Addons(Accounts state, OperatorServer server, Usage usage) {
        this.state = state;
        this.server = server;
        this.usage = usage;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/addon/topup/all/get/", Endpoints.Auth.KEY_SIGN, this::topupList);
        e.route("POST", "account/addon/topup/update/set/", Endpoints.Auth.KEY_SIGN, this::topupUpdate);
        e.route("GET", "account/my/profile/boosts/get/", Endpoints.Auth.KEY_SIGN, this::profileBoosts);
        e.route("GET", "account/addon/extra/all/get/", Endpoints.Auth.KEY_SIGN, this::extraList);
        e.route("POST", "account/addon/extra/update/batch/set/", Endpoints.Auth.KEY_SIGN, this::extraUpdate);
        e.route("GET", "account/addon/general/all/get/", Endpoints.Auth.KEY_SIGN, this::generalList);
        e.route("POST", "account/addon/general/update/set/", Endpoints.Auth.KEY_SIGN, this::generalUpdate);
        e.route("GET", "account/addon/apps/gentwo/general/all/get/", Endpoints.Auth.KEY_SIGN, this::gentwoGeneralList);
        e.route("POST", "account/addon/apps/gentwo/general/update/set/", Endpoints.Auth.KEY_SIGN, this::gentwoGeneralUpdate);
        e.route("GET", "account/addon/apps/gentwo/topup/all/get/", Endpoints.Auth.KEY_SIGN, this::gentwoTopupList);
        e.route("POST", "account/addon/apps/gentwo/topup/update/set/", Endpoints.Auth.KEY_SIGN, this::gentwoTopupUpdate);
        e.route("GET", "account/usage/apps/gentwo/get/", Endpoints.Auth.KEY_SIGN, this::gentwoUsage);
        e.route("GET", "account/my/profile/plan/{}/upgrade/details/get/", Endpoints.Auth.KEY_SIGN, this::planUpgradeDetails);
        e.route("POST", "account/my/profile/plan/{}/upgrade/", Endpoints.Auth.KEY_SIGN, this::planUpgrade);
        e.route("GET", "account/promotions/payment/url/get/", Endpoints.Auth.KEY_SIGN, this::paymentUrl);
    }

    /** AddonTopupListApi: the boosts on sale, each with the account's free boosts that can pay for it. */
    private JsonElement topupList(Call call) throws ApiError {
        usage.plan(call.account());
        JsonArray boosts = new JsonArray();
        for (JsonElement element : catalogue().getAsJsonArray("boosts")) {
            JsonObject boost = element.getAsJsonObject().deepCopy();
            JsonArray free = new JsonArray();
            for (JsonElement voucher : array(call.account(), "free_boosts")) {
                if (string(voucher.getAsJsonObject(), "boost_id").equals(string(boost, "id"))) {
                    JsonObject id = new JsonObject();
                    id.add("id", voucher.getAsJsonObject().get("id"));
                    free.add(id);
                }
            }
            object(boost, "free").add("list", free);
            boosts.add(boost);
        }
        return boosts;
    }

    /**
     * AddonTopupUpdateApi: without an id, turns auto-boost on or off; with one, buys the boost
     * (free with a free_id the account holds for it, else charged as the payment says).
     */
    private JsonElement topupUpdate(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        String action = call.required("action");
        if (call.param("id").isEmpty()) {
            account.addProperty("autoboost", "subscribe".equals(action));
            return ok();
        }
        if (!"subscribe".equals(action)) {
            throw new ApiError(400, 1001, "a bought boost cannot be " + action + "d");
        }
        JsonObject boost = item(catalogue().getAsJsonArray("boosts"), call.param("id"));
        JsonObject bought = boost.deepCopy();
        JsonObject voucher = Json.find(array(account, "free_boosts"), "id", call.param("free_id"));
        if (!call.param("free_id").isEmpty() && (voucher == null || !string(voucher, "boost_id").equals(string(boost, "id")))) {
            throw new ApiError(400, 1001, "no free boost " + call.param("free_id") + " for " + string(boost, "id"));
        }
        if (voucher != null) {
            array(account, "free_boosts").remove(voucher);
            bought.add("price", state.price(0.0));
        } else {
            state.charge(account, "Boost " + string(boost, "value") + " " + string(boost, "unit"),
                    number(boost.getAsJsonObject("price"), "value"), call.param("payment").startsWith("immediate"));
        }
        bought.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
        bought.addProperty("payment", call.param("payment"));
        array(object(account, "addons"), "topup").add(bought);
        server.log("boost " + string(boost, "id") + " added to +" + phone(account));
        return ok();
    }

    /** ProfileBoostsApi: the boosts the account bought. */
    private JsonElement profileBoosts(Call call) throws ApiError {
        usage.plan(call.account());
        return array(object(call.account(), "addons"), "topup");
    }

    /** ExtraAddons: the extra data, calls and SMS packs; a kind is disabled while one is held. */
    private JsonElement extraList(Call call) throws ApiError {
        usage.plan(call.account());
        JsonObject held = object(object(call.account(), "addons"), "extra");
        JsonObject extra = catalogue().getAsJsonObject("extra");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        for (String kind : new String[] {"data", "calls", "sms"}) {
            reply.addProperty(kind + "_visible", extra.getAsJsonArray(kind).size() > 0);
            reply.addProperty(kind + "_disabled", held.has(kind));
            if (held.has(kind)) {
                reply.addProperty(kind + "_disabled_message", "You already have " + string(held.getAsJsonObject(kind), "id") + ".");
            }
            reply.add(kind, extra.getAsJsonArray(kind));
        }
        return reply;
    }

    /** AddonExtraUpdateApi: subscribes or unsubscribes each listed extra pack; a new one goes on the bill. */
    private JsonElement extraUpdate(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        JsonObject held = object(object(account, "addons"), "extra");
        for (JsonElement element : array(call.body(), "extra")) {
            JsonObject change = element.getAsJsonObject();
            String type = string(change, "type");
            JsonArray packs = catalogue().getAsJsonObject("extra").getAsJsonArray(type);
            if (packs == null) {
                throw new ApiError(400, 1001, "no extra packs of type " + type);
            }
            JsonObject pack = item(packs, string(change, "id"));
            if ("subscribe".equals(string(change, "action"))) {
                JsonObject copy = pack.deepCopy();
                copy.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
                held.add(type, copy);
                state.charge(account, "Extra " + string(pack, "value") + " " + string(pack, "unit"),
                        number(pack.getAsJsonObject("price"), "value"), false);
            } else if (held.has(type) && string(held.getAsJsonObject(type), "id").equals(string(pack, "id"))) {
                held.remove(type);
            } else {
                throw new ApiError(400, 1001, "extra pack " + string(pack, "id") + " is not held");
            }
        }
        return ok();
    }

    /** GeneralAddons: the general add-ons, marked current (with their start) when subscribed. */
    private JsonElement generalList(Call call) throws ApiError {
        usage.plan(call.account());
        return withHeld(catalogue().getAsJsonArray("general"), array(object(call.account(), "addons"), "general"));
    }

    /** GeneralAddonUpdate: subscribes (on the running bill from now) or unsubscribes one add-on. */
    private JsonElement generalUpdate(Call call) throws ApiError {
        usage.plan(call.account());
        subscribe(catalogue().getAsJsonArray("general"), array(object(call.account(), "addons"), "general"), call);
        return ok();
    }

    /** GeneralAddons2: the add-ons of the gentwo app. */
    private JsonElement gentwoGeneralList(Call call) throws ApiError {
        usage.plan(call.account());
        return withHeld(catalogue().getAsJsonArray("gentwo_general"), array(object(call.account(), "addons"), "gentwo_general"));
    }

    /** GentwoGeneralUpdateApi: subscribes or unsubscribes one gentwo add-on. */
    private JsonElement gentwoGeneralUpdate(Call call) throws ApiError {
        usage.plan(call.account());
        subscribe(catalogue().getAsJsonArray("gentwo_general"), array(object(call.account(), "addons"), "gentwo_general"), call);
        return ok();
    }

    /** TopupAddons: the gentwo credit top-ups on sale. */
    private JsonElement gentwoTopupList(Call call) throws ApiError {
        usage.plan(call.account());
        return catalogue().getAsJsonArray("gentwo_topup");
    }

    /** GentwoTopupUpdateApi: buys a credit top-up (on the bill); its credit is usable in the cycle. */
    private JsonElement gentwoTopupUpdate(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        if (!"subscribe".equals(call.required("action"))) {
            throw new ApiError(400, 1001, "a bought top-up cannot be " + call.param("action") + "d");
        }
        JsonObject topup = item(catalogue().getAsJsonArray("gentwo_topup"), call.required("id"));
        state.charge(account, "gentwo credit " + string(topup, "value"), number(topup.getAsJsonObject("price"), "value"), false);
        JsonObject bought = topup.deepCopy();
        bought.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
        array(object(account, "addons"), "gentwo_topup").add(bought);
        return ok();
    }

    /** AppsGenTwoUsage: whether the app is installed, the cycle's credit (bought less used) and the add-ons. */
    private JsonElement gentwoUsage(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        JsonObject gentwo = object(account, "gentwo");
        JsonObject credits = usage.gentwoCredits(account);
        JsonObject subscribed = new JsonObject();
        subscribed.add("general", array(object(account, "addons"), "gentwo_general"));
        subscribed.add("history", array(object(account, "addons"), "gentwo_topup"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("installed", Json.flag(gentwo, "installed"));
        reply.add("credits", credits);
        reply.add("addons_subscribed", subscribed);
        return reply;
    }

    /** PlanUpgradeDetailsApi: what upgrading the plan named in the path to the base plan costs. */
    private JsonElement planUpgradeDetails(Call call) throws ApiError {
        usage.plan(call.account());
        planKey(call.pathArgs.get(0));
        JsonObject plan = state.plans.getAsJsonObject(UPGRADE_TARGET);
        JsonObject details = new JsonObject();
        details.addProperty("id", UPGRADE_TARGET);
        details.add("amount", plan.get("price"));
        JsonObject result = new JsonObject();
        result.addProperty("banner_image_url", state.operator.get("public_url").getAsString() + "files/plan-" + UPGRADE_TARGET + ".png");
        result.addProperty("title", "Move to the " + string(plan, "name"));
        result.addProperty("subtitle", string(plan, "data_gb") + " GB, " + string(plan, "calls_minutes") + " minutes and "
                + string(plan, "sms") + " SMS for " + state.operator.get("currency").getAsString() + string(plan, "price") + " a month");
        result.addProperty("button_title", "Upgrade");
        result.addProperty("no_card_error_header", "No card on file");
        result.addProperty("no_card_error_message", "Please add a credit card before you change your plan.");
        result.add("plan_details", details);
        JsonObject reply = ok();
        reply.add("result", result);
        return reply;
    }

    /**
     * PlanUpgradeApi: upgrades the account's plan named in the path (Circles Zero, Circles
     * Switch) to the base plan, from start_date when given, and ends the Circles Switch upgrade
     * banner. Needs a card on file, the account on that plan, and no change in the last 30 days
     * (PlanDetails' monkey).
     */
    private JsonElement planUpgrade(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        String key = planKey(call.pathArgs.get(0));
        Accounts.card(account);
        if (!key.equals(string(account, "plan")) || key.equals(UPGRADE_TARGET)) {
            throw new ApiError(400, 1001, "no upgrade from " + key + " for this account");
        }
        long lockedUntil = (long) number(account, "plan_locked_until_ms");
        if (lockedUntil > System.currentTimeMillis()) {
            throw new ApiError(400, 1001, "plan changed less than 30 days ago");
        }
        account.addProperty("plan", UPGRADE_TARGET);
        account.addProperty("plan_locked_until_ms", System.currentTimeMillis() + PLAN_LOCK_MS);
        if (account.has("circles_switch_details")) {
            account.getAsJsonObject("circles_switch_details").addProperty("upgrade_banner_available", false);
        }
        if (!call.param("start_date").isEmpty()) {
            account.addProperty("plan_start_date", call.param("start_date"));
        }
        server.log("+" + phone(account) + " upgraded from " + key + " to " + UPGRADE_TARGET
                + (call.param("start_date").isEmpty() ? "" : " from " + call.param("start_date")));
        return ok();
    }

    /** PaymentUrlApi: the payment page of an add-on (the payment gateway's page is not served here). */
    private JsonElement paymentUrl(Call call) throws ApiError {
        String id = call.required("addonId");
        JsonObject addon = Json.find(catalogue().getAsJsonArray("boosts"), "id", id);
        if (addon == null) {
            addon = item(catalogue().getAsJsonArray("general"), id);
        }
        JsonObject reply = ok();
        reply.addProperty("url", state.operator.get("public_url").getAsString() + "payment/addon/" + string(addon, "id")
                + "?amount=" + number(addon.getAsJsonObject("price"), "value"));
        return reply;
    }

    // ---- Helpers ----

    private JsonObject catalogue() {
        return state.data.getAsJsonObject("addons");
    }

    private static JsonObject item(JsonArray catalogue, String id) throws ApiError {
        JsonObject item = Json.find(catalogue, "id", id);
        if (item == null) {
            throw new ApiError(400, 1001, "no add-on " + id);
        }
        return item;
    }

    private static JsonArray withHeld(JsonArray catalogue, JsonArray held) {
        JsonArray list = new JsonArray();
        for (JsonElement element : catalogue) {
            JsonObject addon = element.getAsJsonObject().deepCopy();
            JsonObject mine = Json.find(held, "id", string(addon, "id"));
            addon.addProperty("current", mine != null);
            addon.addProperty("action_available", true);
            if (mine != null) {
                addon.add("start_date", mine.get("start_date"));
            }
            list.add(addon);
        }
        return list;
    }

    private static void subscribe(JsonArray catalogue, JsonArray held, Call call) throws ApiError {
        JsonObject group = group(catalogue, call.required("id"));
        if (group != null) {
            // A sub-add-on is held in the "list" of its group, which is held while one is.
            JsonObject mine = Json.find(held, "id", string(group, "id"));
            if (mine == null) {
                mine = group.deepCopy();
                mine.add("list", new JsonArray());
                mine.addProperty("current", true);
                mine.addProperty("future", true);
                mine.addProperty("start_date", Accounts.isoDate(System.currentTimeMillis()));
                held.add(mine);
            }
            // A one_of group (roaming, passport) holds one sub-add-on: a new pick replaces the held one.
            if (Json.flag(group, "one_of") && "subscribe".equals(call.required("action"))) {
                if (Json.find(mine.getAsJsonArray("list"), "id", call.required("id")) != null) {
                    return;
                }
                mine.add("list", new JsonArray());
            }
            subscribe(group.getAsJsonArray("list"), mine.getAsJsonArray("list"), call);
            if (mine.getAsJsonArray("list").size() == 0) {
                held.remove(mine);
            }
            return;
        }
        JsonObject addon = item(catalogue, call.required("id"));
        JsonObject mine = Json.find(held, "id", string(addon, "id"));
        if ("subscribe".equals(call.required("action"))) {
            if (mine != null) {
                throw new ApiError(400, 1001, "already subscribed to " + string(addon, "id"));
            }
            JsonObject copy = addon.deepCopy();
            copy.addProperty("current", true);
            copy.addProperty("future", true);
            copy.addProperty("start_date", Accounts.isoDate(System.currentTimeMillis()));
            if (addon.has("valid_days")) {
                copy.addProperty("expiry_date", Accounts.isoDate(System.currentTimeMillis() + addon.get("valid_days").getAsLong() * 24 * 3600 * 1000));
            }
            held.add(copy);
        } else {
            if (mine == null) {
                throw new ApiError(400, 1001, "not subscribed to " + string(addon, "id"));
            }
            held.remove(mine);
        }
    }

    /** The add-on group whose "list" holds the sub-add-on with this id, or null. */
    private static JsonObject group(JsonArray catalogue, String id) {
        for (JsonElement element : catalogue) {
            JsonArray list = element.getAsJsonObject().getAsJsonArray("list");
            if (list != null && Json.find(list, "id", id) != null) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The plan whose type matches the path's lower-case name (e.g. circleszero). */
    private String planKey(String name) throws ApiError {
        for (String key : state.plans.keySet()) {
            if (string(state.plans.getAsJsonObject(key), "type").equalsIgnoreCase(name)) {
                return key;
            }
        }
        throw new ApiError(400, 1001, "no plan " + name);
    }

    private static String phone(JsonObject account) {
        return Accounts.fullNumber(string(account, "country_code"), string(account, "phone_number"));
    }
}
