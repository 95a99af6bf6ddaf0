/*
 * Replacement operator server: a stand-in for the operator's messaging and support services.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.List;

import static operatorserver.Json.array;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The operator's messaging and support services: the account's notifications ("notifications",
 * newest last), the data file's guide screens (those the account's "guide_screens" lists) and
 * support details, the account's help-desk tickets ("tickets"), the app-rating question and answers
 * ("nps" in the data file, asked of accounts whose "nps" is set; the account's
 * "analytics_answers"), the app state logs, and the dashboard page built from the account's state.
 */
final class Inbox {
    private static final int PAGE = 20;

    private final Accounts state;
    private final OperatorServer server;

    Inbox(Accounts state, OperatorServer server) {
        this.state = state;
        this.server = server;
    }

    void routes(Endpoints e) {
        e.route("GET", "account/notifications/history/get/", Endpoints.Auth.KEY_SIGN, this::notificationHistory);
        e.route("POST", "account/notifications/readstatus/update/set/", Endpoints.Auth.KEY_SIGN, this::readStatus);
        e.route("POST", "account/notifications/resend/", Endpoints.Auth.KEY_SIGN, this::notificationResend);
        e.route("GET", "account/my/guide/screens/get/", Endpoints.Auth.KEY_SIGN, this::guideScreens);
        e.route("GET", "settings/support/details/get/", Endpoints.Auth.KEY_SIGN, this::supportDetails);
        e.route("GET", "account/zendeskTickets/", Endpoints.Auth.KEY_SIGN, this::tickets);
        e.route("POST", "account/analytics/set/", Endpoints.Auth.KEY_SIGN, this::analyticsSet);
        e.route("GET", "account/analytics/get/net_promoter_score", Endpoints.Auth.KEY_SIGN, this::netPromoterScore);
        e.route("POST", "account/logs/app/states/", Endpoints.Auth.KEY_SIGN, this::appStateLog);
        e.route("GET", "account/my/dashboard/get/", Endpoints.Auth.KEY_SIGN, this::dashboard);
    }

    /** Adds a notification to the account's inbox. */
    static void notify(JsonObject account, String type, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", "N-" + Accounts.randomHex(6));
        message.addProperty("anchor", message.get("id").getAsString());
        message.addProperty("type", type);
        message.addProperty("mime_type", "text/plain");
        message.addProperty("title", type.replace('_', ' '));
        message.addProperty("text", text);
        message.addProperty("date", Accounts.isoDate(System.currentTimeMillis()));
        message.addProperty("read", false);
        array(account, "notifications").add(message);
    }

    /**
     * NotificationHistory: up to 20 notifications, newest first; with an anchor (the anchor of
     * the last one the app has), the ones older than it.
     */
    private JsonElement notificationHistory(Call call) {
        JsonArray all = array(call.account(), "notifications");
        int end = all.size();
        String anchor = call.param("anchor");
        for (int i = 0; i < all.size() && !anchor.isEmpty(); i++) {
            if (string(all.get(i).getAsJsonObject(), "anchor").equals(anchor)) {
                end = i;
            }
        }
        JsonArray page = new JsonArray();
        for (int i = end - 1; i >= 0 && page.size() < PAGE; i--) {
            page.add(all.get(i));
        }
        return page;
    }

    /** ReadStatusUpdate: marks the notifications whose ids are listed (comma list) as read. */
    private JsonElement readStatus(Call call) throws ApiError {
        List<String> ids = Arrays.asList(call.required("ids").split(","));
        int marked = 0;
        for (JsonElement element : array(call.account(), "notifications")) {
            if (ids.contains(string(element.getAsJsonObject(), "id"))) {
                element.getAsJsonObject().addProperty("read", true);
                marked++;
            }
        }
        if (marked == 0) {
            throw new ApiError(400, 1001, "no notification " + call.param("ids"));
        }
        return ok();
    }

    /** NotificationResendApi: sends the e-mail verification again (to the log) while it is pending. */
    private JsonElement notificationResend(Call call) throws ApiError {
        JsonObject profile = Endpoints.profile(call.account());
        String email = string(profile, "email");
        if (email.isEmpty() || "verification_done".equals(string(profile, "email_status"))) {
            throw new ApiError(400, 1001, "no e-mail address waiting for verification");
        }
        server.log("verification e-mail sent to " + email);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "We have sent a verification e-mail to " + email + ".");
        return reply;
    }

    /**
     * GuideScreensApi: the data file's guide screens that the account's "guide_screens" lists,
     * except those listed in ignore_ids.
     */
    private JsonElement guideScreens(Call call) {
        List<String> ignored = Arrays.asList(call.param("ignore_ids").split(","));
        JsonArray offered = array(call.account(), "guide_screens");
        JsonArray screens = new JsonArray();
        for (JsonElement element : state.data.getAsJsonArray("guide_screens")) {
            String id = string(element.getAsJsonObject(), "id");
            if (offered.contains(new JsonPrimitive(id)) && !ignored.contains(id)) {
                JsonObject screen = element.getAsJsonObject().deepCopy();
                JsonObject content = screen.getAsJsonObject("content");
                content.add("images", Json.urls(array(content, "images")));
                screens.add(screen);
            }
        }
        return screens;
    }

    /** SupportDetails: the help-centre category and section, e-mail and WhatsApp number. */
    private JsonElement supportDetails(Call call) {
        JsonObject reply = state.data.getAsJsonObject("support").deepCopy();
        reply.addProperty("code", 0);
        return reply;
    }

    /** ZendeskTickets: the account's help-desk tickets. */
    private JsonElement tickets(Call call) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("result", array(call.account(), "tickets"));
        return reply;
    }

    /** SetAnalyticsApi: keeps the account's answer to a rating question. */
    private JsonElement analyticsSet(Call call) throws ApiError {
        JsonObject answer = new JsonObject();
        for (String name : new String[] {"action", "creation_date", "question_id", "rating", "trigger", "type", "rating_comment"}) {
            answer.addProperty(name, call.param(name));
        }
        call.required("question_id");
        array(call.account(), "analytics_answers").add(answer);
        server.log("rating " + call.param("rating") + " for question " + call.param("question_id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("message", "Thank you for your feedback.");
        reply.addProperty("response", call.param("action"));
        return reply;
    }

    /**
     * AppAnalyticsApi (net promoter score): the rating question to an account whose "nps" is set,
     * or {} when it is not or once the account answered it.
     */
    private JsonElement netPromoterScore(Call call) {
        JsonObject question = state.data.getAsJsonObject("nps");
        if (!Json.flag(call.account(), "nps") || Json.find(array(call.account(), "analytics_answers"), "question_id", string(question, "question_id")) != null) {
            return new JsonObject();
        }
        JsonObject reply = question.deepCopy();
        reply.addProperty("code", 0);
        return reply;
    }

    /** AppStateLogApi: accepts the app's state logs and writes how many came to the log. */
    private JsonElement appStateLog(Call call) throws ApiError {
        JsonArray logs = array(call.body(), "logs");
        for (JsonElement log : logs) {
            array(call.account(), "app_state_logs").add(log);
        }
        server.log("app state logs: " + logs.size());
        return ok();
    }

    /**
     * Dashboard: the data file's dashboard cards whose condition the account meets (always,
     * unpaid_bill, no_autoboost, port_in, unread_notifications) and that have not expired.
     */
    private JsonElement dashboard(Call call) {
        JsonObject account = call.account();
        JsonArray components = new JsonArray();
        int order = 1;
        for (JsonElement element : state.data.getAsJsonArray("dashboard_cards")) {
            JsonObject card = element.getAsJsonObject();
            String expiry = string(card, "expiry");
            if (applies(account, string(card, "when"))
                    && (expiry.isEmpty() || Accounts.parseDate(expiry) > System.currentTimeMillis())) {
                JsonObject component = card.deepCopy();
                component.remove("when");
                component.addProperty("type", "card");
                component.addProperty("order_id", order++);
                components.add(component);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", 1);
        result.addProperty("items_per_page", components.size());
        result.addProperty("ttl_in_ms", 300000);
        result.addProperty("timestamp", Accounts.isoDate(System.currentTimeMillis()));
        result.add("components", components);
        JsonObject reply = ok();
        reply.add("result", result);
        return reply;
    }

    private static boolean applies(JsonObject account, String when) {
        if ("unpaid_bill".equals(when)) {
            for (JsonElement bill : array(account, "bills")) {
                if (Bills.paidAmount(bill.getAsJsonObject()) < Json.number(bill.getAsJsonObject(), "amount") - 0.005) {
                    return true;
                }
            }
            return false;
        } else if ("no_autoboost".equals(when)) {
            return account.has("plan") && !Json.flag(account, "autoboost");
        } else if ("port_in".equals(when)) {
            return account.has("port_in");
        } else if ("unread_notifications".equals(when)) {
            for (JsonElement message : array(account, "notifications")) {
                if (!Json.flag(message.getAsJsonObject(), "read")) {
                    return true;
                }
            }
            return false;
        }
        return "always".equals(when);
    }
}
