/*
 * Replacement operator server: a stand-in for the operator's API host.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static operatorserver.Json.amount;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The endpoints, one handler method each, answering from the state in {@link Accounts}; the later
 * areas (usage, bills, add-ons…) have a class each that adds its routes here. Paths are the part
 * after api/v3/, as the app's ApiRequest.getPath() gives them; "{}" stands for one free path
 * segment. A later area adds its endpoints with one more route(...) line and one more method.
 */
final class Endpoints {
    /** What the path carries after the endpoint's own segments (RestApiMethodBuilder). */
    enum Auth {
        /** nothing */
        NONE,
        /** the user key */
        KEY,
        /** the user key and the md5 signature */
        KEY_SIGN
    }

    interface Handler {
        JsonElement handle(Call call) throws ApiError;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final Auth auth;
        final Handler handler;

        Route(String method, String path, Auth auth, Handler handler) {
            this.method = method;
            this.segments = path.split("/");
            this.auth = auth;
            this.handler = handler;
        }

        /**
         * The values of the "{}" segments when the request's method and path segments (with
         * extra trailing ones for the key and signature) are this route's, else null.
         */
        List<String> match(String method, List<String> path, int extra) {
            if (!this.method.equals(method) || path.size() != segments.length + extra) {
                return null;
            }
            List<String> pathArgs = new ArrayList<String>();
            for (int i = 0; i < segments.length; i++) {
                if ("{}".equals(segments[i])) {
                    pathArgs.add(path.get(i));
                } else if (!segments[i].equals(path.get(i))) {
                    return null;
                }
            }
            return pathArgs;
        }
    }

    final List<Route> routes = new ArrayList<Route>();
    private final Accounts state;
    private final OperatorServer server;

    Endpoints(Accounts state, OperatorServer server) {
        this.state = state;
        this.server = server;

        // Registration and session
        route("POST", "registration/register/", Auth.NONE, this::register);
        route("POST", "registration/auth/", Auth.NONE, this::auth);
        route("POST", "registration/refresh/", Auth.KEY, this::refresh);
        route("POST", "registration/gcm/set/", Auth.KEY, this::gcmSet);
        route("POST", "registration/deactivate/", Auth.KEY_SIGN, this::deactivate);

        // Settings
        route("GET", "settings/option/list/get/", Auth.KEY_SIGN, this::settingsList);
        route("POST", "settings/option/set/", Auth.KEY_SIGN, this::setOption);

        // Profile and plan
        route("GET", "account/my/profile/details/get/", Auth.KEY_SIGN, this::profileDetails);
        route("GET", "account/my/plan/details/get/", Auth.KEY_SIGN, this::planDetails);

        // Batch
        route("POST", "account/batch/", Auth.KEY_SIGN, this::batch);

        // The other areas, one class each
        Usage usage = new Usage(state);
        usage.routes(this);
        new Bills(state, server, usage).routes(this);
        new Addons(state, server, usage).routes(this);
        new Roaming(state).routes(this);
        new PortIn(state, server).routes(this);
        new Bonuses(state, usage).routes(this);
        new Rewards(state).routes(this);
        new Inbox(state, server).routes(this);
        new Profiles(state, server).routes(this);
        new Feed(state).routes(this);
        new Promos(state, server).routes(this);
        new Contacts(server).routes(this);
    }

    void route(String method, String path, Auth auth, Handler handler) {
        routes.add(new Route(method, path, auth, handler));
    }

    // ---- Registration and session ----

    /**
     * RegisterApi: by number, sends a PIN (written to the log) and answers the hash to verify it
     * with; by SIM id, registers the device at once (auto-verification).
     */
    private JsonElement register(Call call) throws ApiError {
        if (call.param("version_key").isEmpty()) {
            throw new ApiError(400, 1, "version_key missing");
        }
        String simId = call.param("sim_id");
        if (!simId.isEmpty()) {
            JsonObject account = state.accountBySim(simId);
            if (account == null) {
                throw new ApiError(400, 2, "unknown SIM " + simId);
            }
            Accounts.Session session = state.register(account);
            session.deviceId = call.param("device_id");
            JsonObject reply = keys(session);
            reply.addProperty("country_code", account.get("country_code").getAsString());
            reply.addProperty("phone_number", account.get("phone_number").getAsString());
            reply.addProperty("user_type", state.userType(account));
            return reply;
        }

        String countryCode = call.param("country_code");
        String phoneNumber = call.param("phone_number");
        JsonObject mark = state.marked(countryCode, phoneNumber);
        if (mark != null) {
            int code = mark.get("error").getAsInt();
            JsonObject data = null;
            if (mark.has("port_in_number")) {
                // The number entered is one of a port-in pair; the app offers the other one.
                String portIn = mark.get("port_in_number").getAsString();
                data = new JsonObject();
                data.addProperty("inputType", portIn.equals(phoneNumber.replaceAll("[^0-9]", "")) ? "portin" : "temp");
                data.addProperty("portinNumber", portIn);
                data.addProperty("tempNumber", mark.get("temp_number").getAsString());
                data.addProperty("active", mark.get("active").getAsBoolean());
            }
            throw new ApiError(400, code, "number marked " + code, data);
        }
        JsonObject account = state.account(countryCode, phoneNumber);
        if (account == null) {
            throw new ApiError(400, 69, "not an operator number: +" + countryCode + " " + phoneNumber);
        }

        Accounts.PendingPin pending = state.issuePin(account);
        server.log("PIN " + pending.pin + " sent to +" + Accounts.fullNumber(countryCode, phoneNumber)
                + " (hash " + pending.hash + ")");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("hash", pending.hash);
        reply.addProperty("prefix", state.operator.get("pin_sender").getAsString());
        reply.addProperty("country_code", account.get("country_code").getAsString());
        reply.addProperty("phone_number", account.get("phone_number").getAsString());
        reply.addProperty("user_type", state.userType(account));
        return reply;
    }

    /** RegistrationAuthApi: checks the PIN against the hash it was sent with, issues the keys. */
    private JsonElement auth(Call call) throws ApiError {
        Accounts.PendingPin pending = state.pendingPin(call.param("hash"));
        if (pending == null || pending.account != state.account(call.param("country_code"), call.param("phone_number"))) {
            throw new ApiError(400, 3, "no PIN pending for this hash and number");
        }
        if (!pending.pin.equals(call.param("pin_code"))) {
            throw new ApiError(400, 3, "wrong PIN");
        }
        state.usePin(pending);
        JsonObject account = pending.account;
        Accounts.Session session = state.register(account);
        session.deviceId = call.param("device_id");
        if (!call.param("gcm_id").isEmpty()) {
            session.gcmId = call.param("gcm_id");
        }

        JsonObject reply = keys(session);
        boolean first = !account.has("registered_before") || !account.get("registered_before").getAsBoolean();
        account.addProperty("registered_before", true);
        reply.addProperty("firstReg", first);
        reply.add("settings", settings(account, null));
        return reply;
    }

    /** RefreshApi: a new session key for the stored pass; a wrong pass ends the registration. */
    private JsonElement refresh(Call call) throws ApiError {
        if (!call.session.pass.equals(call.param("pass"))) {
            state.deregister(call.session);
            throw new ApiError(403, 5, "wrong pass");
        }
        state.newSessionKey(call.session);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("session_key", call.session.sessionKey);
        return reply;
    }

    /** GcmSetApi: stores the push id and its e-mail for the registration. */
    private JsonElement gcmSet(Call call) {
        call.session.gcmId = call.param("gcm_id");
        call.session.gcmEmail = call.param("gcm_email");
        return ok();
    }

    /** DeactivateApi: ends the registration; its keys get 403 from now on. */
    private JsonElement deactivate(Call call) {
        state.deregister(call.session);
        return ok();
    }

    // ---- Settings ----

    /** SettingsList: the requested options (comma list; all when empty) with their values. */
    private JsonElement settingsList(Call call) {
        String ids = call.param("option_id");
        return settings(call.account(), ids.isEmpty() ? null : ids.split(","));
    }

    /** SetOption: stores one option's value; a request without a value restores the default. */
    private JsonElement setOption(Call call) throws ApiError {
        JsonObject option = call.account().getAsJsonObject("settings").getAsJsonObject(call.param("option_id"));
        if (option == null) {
            throw new ApiError(400, 1001, "unknown option " + call.param("option_id"));
        }
        String type = call.param("value_type");
        if (type.isEmpty()) {
            option.add("value", option.get("default"));
        } else {
            String value = call.param("value");
            if (!type.equals(option.get("value_type").getAsString())) {
                throw new ApiError(400, 1001, "option " + call.param("option_id") + " is not of type " + type);
            }
            try {
                if ("Boolean".equals(type)) {
                    option.addProperty("value", "1".equals(value) || "true".equals(value));
                } else if ("Integer".equals(type)) {
                    option.addProperty("value", Integer.parseInt(value));
                } else {
                    option.addProperty("value", value);
                }
            } catch (NumberFormatException e) {
                throw new ApiError(400, 1001, "not an integer: " + value);
            }
        }
        return ok();
    }

    /**
     * The settings array of SettingsList and RegistrationAuthApi. identity_info is worked out from
     * the account's ID number: its first and last letters, usable once an ID is on record.
     */
    private JsonArray settings(JsonObject account, String[] ids) {
        JsonObject all = account.getAsJsonObject("settings");
        List<String> wanted = new ArrayList<String>();
        if (ids == null) {
            wanted.addAll(all.keySet());
        } else {
            for (String id : ids) {
                wanted.add(id.trim());
            }
        }
        JsonArray list = new JsonArray();
        for (String id : wanted) {
            JsonObject option = all.getAsJsonObject(id);
            if (option == null) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("option_id", id);
            item.addProperty("value_type", option.get("value_type").getAsString());
            if ("identity_info".equals(id)) {
                String idNumber = profile(account).has("id_number")
                        ? profile(account).get("id_number").getAsString() : "";
                JsonObject value = new JsonObject();
                value.addProperty("validForVerification", idNumber.length() > 1);
                value.addProperty("firstLetter", idNumber.length() > 1 ? idNumber.substring(0, 1) : null);
                value.addProperty("lastLetter", idNumber.length() > 1 ? idNumber.substring(idNumber.length() - 1) : null);
                item.add("value", value);
            } else {
                item.add("value", option.get("value"));
            }
            list.add(item);
        }
        return list;
    }

    // ---- Profile and plan ----

    /** ProfileDetails: the account holder's profile, card, address and plan type. */
    private JsonElement profileDetails(Call call) {
        JsonObject account = call.account();
        JsonObject profile = profile(account);
        JsonObject plan = state.plan(account);
        boolean active = "active".equals(string(account, "account_status"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        for (String name : new String[] {"first_name", "middle_name", "last_name"}) {
            if (profile.has(name)) {
                reply.add(name, profile.get(name));
            }
        }

        JsonObject email = new JsonObject();
        email.addProperty("value", string(profile, "email"));
        email.addProperty("status", string(profile, "email_status"));
        email.addProperty("visible", true);
        email.addProperty("can_edit", active);
        reply.add("email", email);

        if (profile.has("billing_address")) {
            JsonObject address = profile.getAsJsonObject("billing_address").deepCopy();
            address.addProperty("visible", plan != null);
            address.addProperty("can_edit", active);
            reply.add("billing_address", address);
        }
        if (profile.has("credit_card")) {
            JsonObject card = profile.getAsJsonObject("credit_card").deepCopy();
            card.addProperty("visible", true);
            card.addProperty("can_edit", active);
            reply.add("credit_card", card);
        }
        if (profile.has("telco")) {
            reply.add("telco", profile.get("telco"));
        }
        if (account.has("lockdown")) {
            reply.add("lockdown", account.get("lockdown"));
        }

        if (plan != null) {
            reply.addProperty("plan_name", plan.get("type").getAsString());
            reply.addProperty("service_instance_number", string(account, "service_instance_number"));
            JsonObject portIn = new JsonObject();
            portIn.addProperty("visible", account.has("port_in") || Json.flag(account, "port_in_user"));
            reply.add("port_in", portIn);
            reply.add("roaming", price(Json.number(account, "roaming_cap")));
            if (account.has("circles_switch_details")) {
                reply.add("circles_switch_details", account.get("circles_switch_details"));
            }
        }
        reply.addProperty("account_status", string(account, "account_status"));
        if (account.has("termination_date")) {
            reply.add("termination_date", account.get("termination_date"));
        }
        return reply;
    }

    /**
     * PlanDetails: the plan's allowances and price, its monthly bill, the current billing cycle
     * (from the account's bill day), the subscribed add-ons and auto-boost, and "monkey": the
     * milliseconds left before the plan may be changed again.
     */
    private JsonElement planDetails(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject plan = state.plan(account);
        if (plan == null) {
            throw new ApiError(400, 67, "no plan on this number");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);

        JsonObject basic = new JsonObject();
        basic.add("data", amount(plan.get("data_gb").getAsInt() * Usage.KB_PER_GB, "kilobyte"));
        basic.add("calls", amount(plan.get("calls_minutes").getAsInt() * 60, "seconds"));
        basic.add("sms", amount(plan.get("sms").getAsInt(), "sms"));
        basic.add("price", price(plan.get("price").getAsDouble()));
        basic.addProperty("components_changed", false);
        basic.add("unlimited_data", plan.get("unlimited_data"));
        basic.add("unlimited_calls_incoming", plan.get("unlimited_calls_incoming"));
        basic.add("unlimited_calls_outgoing", plan.get("unlimited_calls_outgoing"));
        reply.add("basic_plan", basic);

        // The plan's monthly bill (what customise starts its price from): the plan with the held
        // extra packs and monthly add-ons; due by the latest bill's date, if there is one.
        double monthly = plan.get("price").getAsDouble();
        for (JsonElement held : Json.array(Json.object(account, "addons"), "general")) {
            if (Json.flag(held.getAsJsonObject(), "recurrent")) {
                monthly += Json.number(held.getAsJsonObject().getAsJsonObject("price"), "value");
            }
        }
        for (Map.Entry<String, JsonElement> held : Json.object(Json.object(account, "addons"), "extra").entrySet()) {
            monthly += Json.number(held.getValue().getAsJsonObject().getAsJsonObject("price"), "value");
        }
        JsonObject bill = new JsonObject();
        bill.add("price", price(monthly));
        JsonArray bills = account.getAsJsonArray("bills");
        if (bills != null && bills.size() > 0) {
            bill.add("due_by_date", bills.get(bills.size() - 1).getAsJsonObject().get("due_by_date"));
        }
        reply.add("bill", bill);

        reply.add("billing_cycle", billingCycle(account.get("bill_day").getAsInt()));

        JsonObject addons = account.getAsJsonObject("addons");
        JsonObject subscribed = new JsonObject();
        subscribed.add("general", addons.get("general"));
        subscribed.add("topup", addons.get("topup"));
        subscribed.add("extra", addons.get("extra"));
        reply.add("addons_subscribed", subscribed);

        JsonObject boost = plan.getAsJsonObject("autoboost");
        JsonObject autoboost = new JsonObject();
        autoboost.add("enabled", account.get("autoboost"));
        autoboost.add("price", price(boost.get("price").getAsDouble()));
        autoboost.add("data", amount(boost.get("data_gb").getAsInt(), "gigabyte"));
        reply.add("autoboost", autoboost);

        long lockedUntil = account.has("plan_locked_until_ms") ? account.get("plan_locked_until_ms").getAsLong() : 0L;
        reply.addProperty("monkey", Math.max(0L, lockedUntil - System.currentTimeMillis()));
        return reply;
    }

    // ---- Batch ----

    /**
     * BatchRequest: runs each request of the list (key, url, method, url_params, params) for the
     * caller as its own endpoint would (signed endpoints only, no nested batch), and answers each
     * one's HTTP status and JSON text.
     */
    private JsonElement batch(Call call) throws ApiError {
        JsonArray responses = new JsonArray();
        for (JsonElement element : Json.array(call.body(), "requests")) {
            JsonObject request = element.getAsJsonObject();
            List<String> path = new ArrayList<String>();
            for (String segment : string(request, "url").split("/")) {
                if (!segment.isEmpty()) {
                    path.add(segment);
                }
            }
            Map<String, String> params = new java.util.LinkedHashMap<String, String>();
            for (String part : new String[] {"url_params", "params"}) {
                for (Map.Entry<String, JsonElement> param : Json.object(request, part).entrySet()) {
                    params.put(param.getKey(), param.getValue().isJsonPrimitive()
                            ? param.getValue().getAsString() : param.getValue().toString());
                }
            }
            JsonObject response = new JsonObject();
            response.add("key", request.get("key"));
            try {
                JsonElement result = null;
                for (Route route : routes) {
                    List<String> pathArgs = route.match(string(request, "method").toUpperCase(), path, 0);
                    if (pathArgs != null && route.auth == Auth.KEY_SIGN && !"account/batch/".equals(string(request, "url"))) {
                        result = route.handler.handle(new Call(pathArgs, params, request.get("params"), call.session, null));
                        break;
                    }
                }
                if (result == null) {
                    throw new ApiError(404, 1001, "no endpoint " + string(request, "method") + " " + string(request, "url"));
                }
                response.addProperty("http_status", 200);
                response.addProperty("result", result.toString());
            } catch (ApiError e) {
                response.addProperty("http_status", e.status);
                response.addProperty("result", server.envelope(e).toString());
            }
            responses.add(response);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("responses", responses);
        return reply;
    }

    // ---- Helpers ----

    private static JsonObject keys(Accounts.Session session) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("user_key", session.userKey);
        reply.addProperty("pass", session.pass);
        reply.addProperty("session_key", session.sessionKey);
        reply.addProperty("haptik_pass", session.haptikPass);
        return reply;
    }

    static JsonObject profile(JsonObject account) {
        return account.has("profile") ? account.getAsJsonObject("profile") : new JsonObject();
    }

    private JsonObject price(double value) {
        return state.price(value);
    }

    /** The cycle that holds today: from the last bill day up to the moment before the next one. */
    static JsonObject billingCycle(int billDay) {
        long[] cycle = cycle(billDay);
        JsonObject json = new JsonObject();
        json.addProperty("start_date", Accounts.isoDate(cycle[0]));
        json.addProperty("end_date", Accounts.isoDate(cycle[1] - 1));
        json.addProperty("current_date", Accounts.isoDate(System.currentTimeMillis()));
        return json;
    }

    /** Start (inclusive) and end (exclusive) in milliseconds of the billing cycle holding today. */
    static long[] cycle(int billDay) {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar start = onBillDay(now, 0, billDay);
        if (start.after(now)) {
            start = onBillDay(now, -1, billDay);
        }
        return new long[] {start.getTimeInMillis(), onBillDay(start, 1, billDay).getTimeInMillis()};
    }

    /** The cycle a bill dated on a bill day closes: the month before the bill date. */
    static long[] billCycle(long billDate, int billDay) {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.setTimeInMillis(billDate);
        return new long[] {onBillDay(date, -1, billDay).getTimeInMillis(), billDate};
    }

    /** Midnight of the bill day in the month that is months away from the given day's month. */
    private static Calendar onBillDay(Calendar from, int months, int billDay) {
        Calendar day = (Calendar) from.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.MONTH, months);
        day.set(Calendar.DAY_OF_MONTH, Math.min(billDay, day.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return day;
    }
}
