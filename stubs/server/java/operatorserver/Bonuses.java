/*
 * Replacement operator server: a stand-in for the operator's bonus programme.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static operatorserver.Json.array;
import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.string;

/**
 * The account's bonuses ("bonuses": available birthday/surprise bonuses and the history of bonuses
 * taken), the leaderboard of all subscribers by bonus data, promotion codes (the data file's
 * "promotion_codes"; 71 for an unknown or used code) and referral codes. Every bonus taken adds its
 * data to the current cycle (Usage.bonusKb).
 */
final class Bonuses {
    private final Accounts state;
    private final Usage usage;

    Bonuses(Accounts state, Usage usage) {
        this.state = state;
        this.usage = usage;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/addon/bonus/available/get/", Endpoints.Auth.KEY_SIGN, this::availableBonuses);
        e.route("POST", "account/addon/bonus/available/use/", Endpoints.Auth.KEY_SIGN, this::bonusUse);
        e.route("GET", "account/addon/bonus/availed/get/", Endpoints.Auth.KEY_SIGN, this::bonusBanner);
        e.route("GET", "account/addon/bonus/history/get/", Endpoints.Auth.KEY_SIGN, this::bonusHistory);
        e.route("GET", "account/addon/bonus/leaderboard/get/", Endpoints.Auth.KEY_SIGN, this::leaderBoard);
        e.route("POST", "account/promotions/code/set/", Endpoints.Auth.KEY_SIGN, this::promotionCode);
        e.route("GET", "account/referral/code/get/", Endpoints.Auth.KEY_SIGN, this::referralCodeGet);
        e.route("POST", "account/referral/code/add/", Endpoints.Auth.KEY_SIGN, this::referralCodeAdd);
    }

    /** AvailableBonuses: the birthday and surprise bonuses still valid. */
    private JsonElement availableBonuses(Call call) throws ApiError {
        usage.plan(call.account());
        JsonObject available = object(object(call.account(), "bonuses"), "available");
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        for (String kind : new String[] {"birthday", "surprise"}) {
            JsonArray list = new JsonArray();
            for (JsonElement element : array(available, kind)) {
                if (Accounts.parseDate(string(element.getAsJsonObject(), "valid_until")) > System.currentTimeMillis()) {
                    list.add(element);
                }
            }
            JsonObject group = new JsonObject();
            group.add("list", list);
            reply.add(kind, group);
        }
        return reply;
    }

    /** BonusUse: takes an available bonus; its data is added now and it moves to the history. */
    private JsonElement bonusUse(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        String id = call.required("bonus_id");
        JsonObject available = object(object(account, "bonuses"), "available");
        for (String kind : new String[] {"birthday", "surprise"}) {
            JsonObject bonus = Json.find(array(available, kind), "id", id);
            if (bonus != null) {
                if (Accounts.parseDate(string(bonus, "valid_until")) <= System.currentTimeMillis()) {
                    throw new ApiError(400, 1001, "bonus " + id + " has expired");
                }
                array(available, kind).remove(bonus);
                addBonus(account, id, kind, number(bonus, "product_kb"), string(bonus, "product_name"));
                JsonObject reply = new JsonObject();
                reply.addProperty("code", 0);
                return reply;
            }
        }
        throw new ApiError(400, 1001, "no available bonus " + id);
    }

    /** BonusBanner: the bonus data earned since joining; no banner for an account without a joined date. */
    private JsonElement bonusBanner(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        JsonObject earned = new JsonObject();
        earned.addProperty("value", totalKb(account));
        earned.addProperty("unit", "kilobyte");
        earned.addProperty("type", "data");
        JsonObject banner = new JsonObject();
        banner.add("joined_date", account.get("joined_date"));
        banner.add("earned_data", earned);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (account.has("joined_date")) {
            reply.add("bonus_banner_data", banner);
        }
        return reply;
    }

    /** BonusHistoryApi: the bonuses taken and the account's place on the leaderboard. */
    private JsonElement bonusHistory(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        List<Double> totals = leaderTotals();
        double mine = totalKb(account) / Usage.KB_PER_GB;
        int position = totals.indexOf(mine) + 1;
        JsonObject rank = new JsonObject();
        rank.addProperty("count", ranked().size());
        rank.addProperty("position", position);
        rank.addProperty("needToReachGb", position > 1 ? totals.get(position - 2) - mine : 0.0);
        rank.addProperty("goldenTickets", mine >= goldenGb());
        rank.addProperty("goldenTicketsCount", mine >= goldenGb() ? 1 : 0);
        rank.addProperty("goldenTicketsPosition", mine >= goldenGb() ? position : 0);
        JsonObject rating = new JsonObject();
        rating.addProperty("dataGb", mine);
        rating.add("rating", rank);
        JsonObject history = new JsonObject();
        history.add("list", array(object(account, "bonuses"), "history"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("history", history);
        reply.add("rating", rating);
        return reply;
    }

    /** LeaderBoard: subscribers grouped by bonus data, most first; the golden circle has reached its threshold. */
    private JsonElement leaderBoard(Call call) throws ApiError {
        usage.plan(call.account());
        JsonArray list = new JsonArray();
        JsonArray golden = new JsonArray();
        List<Double> totals = leaderTotals();
        for (int i = 0; i < totals.size(); i++) {
            JsonArray users = new JsonArray();
            JsonArray numbers = new JsonArray();
            for (JsonObject account : ranked()) {
                if (totalKb(account) / Usage.KB_PER_GB == totals.get(i)) {
                    JsonObject user = new JsonObject();
                    user.addProperty("nickname", string(Endpoints.profile(account), "nickname"));
                    user.addProperty("picture", string(Endpoints.profile(account), "app_picture"));
                    user.addProperty("self", account == call.account());
                    user.add("serviceInstanceNumber", account.get("service_instance_number"));
                    users.add(user);
                    numbers.add(account.get("service_instance_number"));
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("position", i + 1);
            entry.addProperty("peopleCount", users.size());
            entry.addProperty("bonusDataGb", totals.get(i));
            entry.add("users", users);
            entry.addProperty("ticketsCount", totals.get(i) >= goldenGb() ? users.size() : 0);
            entry.add("serviceInstanceNumbers", numbers);
            list.add(entry);
            if (totals.get(i) >= goldenGb()) {
                golden.add(entry);
            }
        }
        JsonObject board = new JsonObject();
        board.add("list", list);
        board.add("goldenCircle", golden);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("leaderboard", board);
        return reply;
    }

    /** PromotionCodeApi: a known code not used before by the account gives its bonus; else 71. */
    private JsonElement promotionCode(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        String code = call.required("code").trim().toUpperCase();
        JsonObject promotion = state.data.getAsJsonObject("promotion_codes").getAsJsonObject(code);
        JsonArray used = array(account, "used_codes");
        if (promotion == null || used.contains(new com.google.gson.JsonPrimitive(code))) {
            throw new ApiError(400, 71, "promotion code " + code + " is unknown or used");
        }
        used.add(code);
        addBonus(account, "P-" + code, "promo", number(promotion, "bonus_kb"), string(promotion, "title"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("codeValid", true);
        reply.add("title", promotion.get("title"));
        reply.add("subtitle", promotion.get("subtitle"));
        reply.add("message", promotion.get("message"));
        reply.add("images", Json.urls(array(promotion, "images")));
        return reply;
    }

    /** ReferralCodeGetApi: the account's code and the one it replaced, the people it referred and what sharing it says. */
    private JsonElement referralCodeGet(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        JsonObject referral = state.data.getAsJsonObject("referral");
        JsonObject data = new JsonObject();
        data.addProperty("code", string(account, "referral_code"));
        data.addProperty("codeOld", string(account, "referral_code_old"));
        data.add("referrals", array(account, "referrals"));
        data.add("bonusKb", referral.get("bonus_kb"));
        data.addProperty("bonusRecurrent", false);
        data.add("price", state.price(0.0));
        data.add("waiveAmount", state.price(number(referral, "waive_amount")));
        String message = string(referral, "message").replace("{code}", string(account, "referral_code"));
        JsonObject share = new JsonObject();
        share.addProperty("message_body", message);
        share.add("facebook_title", referral.get("title"));
        share.addProperty("facebook_body", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        reply.add("share", share);
        return reply;
    }

    /** ReferralCodeAddApi: the account's own new code, unless another subscriber holds it (71); the old code is kept. */
    private JsonElement referralCodeAdd(Call call) throws ApiError {
        JsonObject account = call.account();
        usage.plan(account);
        String code = call.required("code").trim().toUpperCase();
        for (JsonObject other : state.accounts()) {
            if (other != account && (string(other, "referral_code").equalsIgnoreCase(code)
                    || string(other, "referral_code_old").equalsIgnoreCase(code))) {
                throw new ApiError(400, 71, "referral code " + code + " is held by another subscriber");
            }
        }
        account.addProperty("referral_code_old", string(account, "referral_code"));
        account.addProperty("referral_code", code);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("referralCode", code);
        return reply;
    }

    // ---- Helpers ----

    private static void addBonus(JsonObject account, String id, String type, double kb, String title) {
        long now = System.currentTimeMillis();
        JsonObject bonus = new JsonObject();
        bonus.addProperty("id", id);
        bonus.addProperty("product_type", type);
        bonus.addProperty("product_kb", kb);
        bonus.addProperty("title", title);
        bonus.addProperty("added_date", Accounts.isoDate(now));
        bonus.addProperty("valid_until", Accounts.isoDate(now + 30L * 24 * 3600 * 1000));
        bonus.addProperty("leaderboard_included", true);
        array(object(account, "bonuses"), "history").add(bonus);
        Inbox.notify(account, "bonus_data", title + ": " + Math.round(kb / 1024) + " MB added.");
    }

    private static double totalKb(JsonObject account) {
        double kb = 0.0;
        for (JsonElement element : array(object(account, "bonuses"), "history")) {
            if (Json.flag(element.getAsJsonObject(), "leaderboard_included")) {
                kb += number(element.getAsJsonObject(), "product_kb");
            }
        }
        return kb;
    }

    /** The subscribers on the leaderboard. */
    private List<JsonObject> ranked() {
        List<JsonObject> ranked = new ArrayList<JsonObject>();
        for (JsonObject account : state.accounts()) {
            if (state.plan(account) != null) {
                ranked.add(account);
            }
        }
        return ranked;
    }

    /** The distinct bonus totals in GB, most first: position n is the n-th of them. */
    private List<Double> leaderTotals() {
        List<Double> totals = new ArrayList<Double>();
        for (JsonObject account : ranked()) {
            double gb = totalKb(account) / Usage.KB_PER_GB;
            if (!totals.contains(gb)) {
                totals.add(gb);
            }
        }
        java.util.Collections.sort(totals, java.util.Collections.reverseOrder());
        return totals;
    }

    private double goldenGb() {
        return number(state.operator, "golden_circle_gb");
    }
}
