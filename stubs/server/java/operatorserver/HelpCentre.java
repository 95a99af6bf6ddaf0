/*
 * Replacement help desk: a stand-in for the help-desk host helpdesk.example, whose help centre
 * faq.ZendeskApi reads and whose requests and chat the help-desk and chat stand-ins use.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static operatorserver.Json.array;
import static operatorserver.Json.string;

/**
 * Categories, sections and articles from helpcentre.json, under api/v2/help_center/en-us/. Article
 * lists are paged (page, per_page, page_count) and filtered by label_names (an article matches when
 * it has one of the labels). Support requests become tickets of the requester's account, which
 * api/v2/requests.json lists; live chats are kept in memory.
 */
final class HelpCentre {
    static final String BASE_PATH = "/api/v2/help_center/en-us/";
    /** The help desk's request path (a support request sent from the app's request screen). */
    static final String REQUESTS_PATH = "/api/v2/requests.json";
    /** The live chat's path: a visitor's message, which joins the visitor's chat. */
    static final String CHATS_PATH = "/api/v2/chats.json";

    /** The live chats by id, each with its visitor and its messages. */
    private final Map<String, JsonObject> chats = new LinkedHashMap<String, JsonObject>();

    private final JsonObject data;

    HelpCentre(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    /** Answers one GET under BASE_PATH; 404 for an unknown path or id. */
    JsonElement handle(String path, Map<String, String> query) throws ApiError {
        List<String> segments = new ArrayList<String>();
        for (String segment : path.substring(BASE_PATH.length()).split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        String joined = String.join("/", segments);
        if (joined.equals("categories.json")) {
            return list("categories", data.getAsJsonArray("categories"));
        } else if (joined.equals("sections.json")) {
            return list("sections", data.getAsJsonArray("sections"));
        } else if (joined.equals("articles.json")) {
            return articles(data.getAsJsonArray("articles"), query);
        } else if (joined.equals("articles/search.json")) {
            return articles(search(query.getOrDefault("query", "")), query);
        } else if (segments.size() == 2 && segments.get(0).equals("articles") && segments.get(1).endsWith(".json")) {
            JsonObject reply = new JsonObject();
            reply.add("article", find("articles", "id", segments.get(1).replace(".json", "")));
            return reply;
        } else if (segments.size() == 3 && segments.get(0).equals("categories") && segments.get(2).equals("sections.json")) {
            find("categories", "id", segments.get(1));
            return list("sections", where("sections", "category_id", segments.get(1)));
        } else if (segments.size() == 3 && segments.get(0).equals("categories") && segments.get(2).equals("articles.json")) {
            find("categories", "id", segments.get(1));
            JsonArray articles = new JsonArray();
            for (JsonElement section : where("sections", "category_id", segments.get(1))) {
                articles.addAll(where("articles", "section_id", string(section.getAsJsonObject(), "id")));
            }
            return articles(articles, query);
        } else if (segments.size() == 3 && segments.get(0).equals("sections") && segments.get(2).equals("articles.json")) {
            find("sections", "id", segments.get(1));
            return articles(where("articles", "section_id", segments.get(1)), query);
        }
        throw new ApiError(404, 1001, "no help-centre path " + path);
    }

    /**
     * A support request: it becomes a new ticket of the account whose profile e-mail is the
     * requester's, so the app's tickets list shows it.
     */
    JsonObject request(Accounts state, JsonObject body) throws ApiError {
        JsonObject request = body.getAsJsonObject("request");
        JsonObject ticket = new JsonObject();
        ticket.add("subject", request.get("subject"));
        ticket.add("description", request.getAsJsonObject("comment").get("body"));
        ticket.addProperty("status", "new");
        // To the second, in the help desk's form ("2026-12-15T10:23:51Z"), as the tickets list reads it.
        ticket.addProperty("updated_at", Instant.ofEpochSecond(System.currentTimeMillis() / 1000).toString());
        array(account(state, string(request.getAsJsonObject("requester"), "email")), "tickets").add(ticket);
        JsonObject reply = new JsonObject();
        reply.add("request", ticket);
        return reply;
    }

    /** The requests (tickets, with their messages) of the account whose profile e-mail is the one asked for. */
    JsonObject requests(Accounts state, String email) throws ApiError {
        JsonObject reply = new JsonObject();
        reply.add("requests", array(account(state, email), "tickets"));
        return reply;
    }

    private static JsonObject account(Accounts state, String email) throws ApiError {
        for (JsonObject account : state.accounts()) {
            if (email.equalsIgnoreCase(string(Json.object(account, "profile"), "email"))) {
                return account;
            }
        }
        throw new ApiError(422, 1001, "no account with the requester's e-mail " + email);
    }

    /**
     * A visitor's chat message: it joins the chat of the given chat_id (a new chat, with the
     * visitor's name, e-mail and phone, when there is none), whose visitor and messages are answered.
     */
    JsonObject chat(JsonObject body) throws ApiError {
        String message = string(body, "message").trim();
        if (message.isEmpty()) {
            throw new ApiError(400, 1001, "an empty chat message");
        }
        JsonObject chat = chats.get(string(body, "chat_id"));
        if (chat == null) {
            chat = new JsonObject();
            chat.addProperty("id", "chat-" + (chats.size() + 1));
            chat.add("visitor", Json.object(body, "visitor"));
            chat.add("messages", new JsonArray());
            chats.put(string(chat, "id"), chat);
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("from", "visitor");
        entry.add("name", chat.getAsJsonObject("visitor").get("name"));
        entry.addProperty("message", message);
        entry.addProperty("timestamp", System.currentTimeMillis());
        chat.getAsJsonArray("messages").add(entry);
        JsonObject reply = new JsonObject();
        reply.add("chat", chat);
        return reply;
    }

    /** The articles whose name or body holds every word of the query, in any case. */
    private JsonArray search(String query) {
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("articles")) {
            String text = (string(element.getAsJsonObject(), "name") + " " + string(element.getAsJsonObject(), "body")).toLowerCase();
            boolean all = true;
            for (String word : query.toLowerCase().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(element);
            }
        }
        return found;
    }

    /** One page of the articles that carry one of label_names (all when none are asked for). */
    private JsonObject articles(JsonArray articles, Map<String, String> query) throws ApiError {
        List<String> labels = query.containsKey("label_names")
                ? Arrays.asList(query.get("label_names").toLowerCase().split(",")) : null;
        JsonArray matching = new JsonArray();
        for (JsonElement element : articles) {
            boolean match = labels == null;
            for (JsonElement label : array(element.getAsJsonObject(), "label_names")) {
                match |= labels != null && labels.contains(label.getAsString().toLowerCase());
            }
            if (match) {
                matching.add(element);
            }
        }
        int page;
        int perPage;
        try {
            page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
            perPage = query.containsKey("per_page") ? Integer.parseInt(query.get("per_page")) : 30;
        } catch (NumberFormatException e) {
            throw new ApiError(400, 1001, "page and per_page must be numbers");
        }
        if (page < 1 || perPage < 1) {
            throw new ApiError(400, 1001, "page and per_page start at 1");
        }
        JsonArray pageItems = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matching.size(), page * perPage); i++) {
            pageItems.add(matching.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("articles", pageItems);
        reply.addProperty("page", page);
        reply.addProperty("per_page", perPage);
        reply.addProperty("page_count", Math.max(1, (matching.size() + perPage - 1) / perPage));
        reply.addProperty("count", matching.size());
        return reply;
    }

    private static JsonObject list(String name, JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.add(name, items);
        reply.addProperty("count", items.size());
        return reply;
    }

    private JsonArray where(String kind, String field, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray(kind)) {
            if (string(element.getAsJsonObject(), field).equals(value)) {
                found.add(element);
            }
        }
        return found;
    }

    private JsonObject find(String kind, String field, String value) throws ApiError {
        JsonObject item = Json.find(data.getAsJsonArray(kind), field, value);
        if (item == null) {
            throw new ApiError(404, 1001, "no " + kind + " " + value);
        }
        return item;
    }
}
