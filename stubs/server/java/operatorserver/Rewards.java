/*
 * Replacement operator server: a stand-in for the operator's games and partner programmes.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The operator's games and partner programmes: the current poll (the data file's "poll"; the votes
 * of all accounts are kept in it), the rewards (the data file's "rewards", claimed ones in the
 * account's "rewards_claimed") and the partner subscriptions (the data file's "partners", the
 * account's points in "partners").
 */
final class Rewards {
    private final Accounts state;

    Rewards(Accounts state) {
        this.state = state;
    }

    void routes(Endpoints e) {
        e.route("GET", "game/current/", Endpoints.Auth.KEY_SIGN, this::currentPoll);
        e.route("POST", "game/{}/input/", Endpoints.Auth.KEY_SIGN, this::gameInput);
        e.route("GET", "account/rewards/", Endpoints.Auth.KEY_SIGN, this::rewards);
        e.route("POST", "account/rewards/claim/{}/", Endpoints.Auth.KEY_SIGN, this::claimReward);
        e.route("GET", "account/partners/subscription/", Endpoints.Auth.KEY_SIGN, this::partnerSubscriptions);
    }

    /**
     * CurrentPoll: the poll with, once the account has voted, its choice and the share of each
     * choice; after the poll's validity, the winner and the score of each choice.
     */
    private JsonElement currentPoll(Call call) {
        JsonObject poll = state.data.getAsJsonObject("poll");
        JsonObject votes = object(poll, "votes");
        JsonObject reply = poll.deepCopy();
        reply.remove("votes");
        JsonObject data = reply.getAsJsonObject("data");
        String voter = voter(call.account());
        int[] counts = new int[data.getAsJsonArray("choice").size()];
        for (java.util.Map.Entry<String, JsonElement> vote : votes.entrySet()) {
            counts[vote.getValue().getAsInt()]++;
        }
        if (votes.has(voter)) {
            JsonObject input = new JsonObject();
            input.add("choice", votes.get(voter));
            data.add("userInput", input);
        }
        boolean over = Accounts.parseDate(string(data, "validity")) <= System.currentTimeMillis();
        JsonArray shares = new JsonArray();
        int winner = 0;
        for (int choice = 0; choice < counts.length; choice++) {
            JsonObject share = new JsonObject();
            share.addProperty("choice", choice);
            share.addProperty("percentage", votes.size() == 0 ? 0 : Math.round(100.0f * counts[choice] / votes.size()));
            share.addProperty("score", counts[choice]);
            shares.add(share);
            if (counts[choice] > counts[winner]) {
                winner = choice;
            }
        }
        if (over) {
            JsonObject result = new JsonObject();
            result.addProperty("title", "The results are in");
            result.addProperty("choice", winner);
            result.addProperty("winningLabel", "You picked the winner!");
            result.addProperty("losingLabel", "Better luck next time.");
            result.add("score", shares);
            data.add("winner", result);
            reply.addProperty("status", "closed");
        } else if (votes.has(voter)) {
            data.add("result", shares);
        }
        return reply;
    }

    /** GameInputApi: the account's vote in the current poll (choice = the choice's id), once. */
    private JsonElement gameInput(Call call) throws ApiError {
        JsonObject poll = state.data.getAsJsonObject("poll");
        if (!string(poll, "_id").equals(call.pathArgs.get(0))) {
            throw new ApiError(400, 1001, "no current game " + call.pathArgs.get(0));
        }
        if (Accounts.parseDate(string(poll.getAsJsonObject("data"), "validity")) <= System.currentTimeMillis()) {
            throw new ApiError(400, 1001, "the poll is closed");
        }
        int choice = (int) call.number("choice");
        if (choice < 0 || choice >= poll.getAsJsonObject("data").getAsJsonArray("choice").size()) {
            throw new ApiError(400, 1001, "no choice " + choice);
        }
        JsonObject votes = object(poll, "votes");
        if (votes.has(voter(call.account()))) {
            throw new ApiError(400, 1001, "already voted");
        }
        votes.addProperty(voter(call.account()), choice);
        return ok();
    }

    /** AccountRewards: the rewards, marked redeemed (with their promo code) once claimed. */
    private JsonElement rewards(Call call) {
        JsonObject claimed = object(call.account(), "rewards_claimed");
        JsonArray rewards = new JsonArray();
        for (JsonElement element : state.data.getAsJsonArray("rewards")) {
            JsonObject reward = element.getAsJsonObject().deepCopy();
            String id = string(reward, "id");
            reward.addProperty("redeemed", claimed.has(id));
            if (claimed.has(id)) {
                reward.add("promo_code", claimed.get(id));
            }
            rewards.add(reward);
        }
        JsonObject result = new JsonObject();
        result.addProperty("title", "Your rewards");
        result.addProperty("subtitle", rewards.size() - claimed.size() + " to claim");
        result.add("rewards", rewards);
        JsonObject reply = ok();
        reply.add("result", result);
        return reply;
    }

    /** ClaimRewards: claims a reward once; its promo code is made now. */
    private JsonElement claimReward(Call call) throws ApiError {
        String id = call.pathArgs.get(0);
        if (Json.find(state.data.getAsJsonArray("rewards"), "id", id) == null) {
            throw new ApiError(400, 1001, "no reward " + id);
        }
        JsonObject claimed = object(call.account(), "rewards_claimed");
        if (claimed.has(id)) {
            throw new ApiError(400, 1001, "reward " + id + " already claimed");
        }
        claimed.addProperty(id, Accounts.randomHex(4).toUpperCase());
        return ok();
    }

    /** PartnerSubscriptions: each partner programme with the account's points of the current cycle. */
    private JsonElement partnerSubscriptions(Call call) {
        JsonObject account = call.account();
        JsonObject mine = object(account, "partners");
        JsonArray result = new JsonArray();
        for (JsonElement element : state.data.getAsJsonArray("partners")) {
            JsonObject partner = element.getAsJsonObject().deepCopy();
            String id = string(partner, "partner_id");
            JsonObject points = mine.has(id) ? mine.getAsJsonObject(id) : new JsonObject();
            double cap = number(partner, "points_cap");
            partner.remove("points_cap");
            partner.remove("kb_per_point");
            partner.addProperty("subscribed", mine.has(id));
            if (mine.has(id)) {
                double balance = Math.min(cap, number(points, "points_balance"));
                double bonusKb = balance * number(element.getAsJsonObject(), "kb_per_point");
                JsonObject cycle = account.has("bill_day")
                        ? Endpoints.billingCycle(account.get("bill_day").getAsInt()) : new JsonObject();
                cycle.addProperty("points_balance", balance);
                cycle.addProperty("points_cap", cap);
                cycle.addProperty("unit", "kilobyte");
                cycle.addProperty("points_redeemed", Json.flag(points, "points_redeemed"));
                cycle.addProperty("title", "This cycle");
                cycle.addProperty("description", Math.round(balance) + " of " + Math.round(cap) + " points");
                JsonObject bonus = Json.amount(bonusKb, "kilobyte");
                bonus.add("date", points.get("last_updated"));
                cycle.add("bonus_data", bonus);
                partner.add("current_cycle", cycle);
                partner.add("total_bonus_data", Json.amount(bonusKb + number(points, "earlier_bonus_kb"), "kilobyte"));
                partner.add("last_updated", points.get("last_updated"));
            }
            result.add(partner);
        }
        JsonObject reply = ok();
        reply.add("result", result);
        return reply;
    }

    private static String voter(JsonObject account) {
        return Accounts.fullNumber(string(account, "country_code"), string(account, "phone_number"));
    }
}
