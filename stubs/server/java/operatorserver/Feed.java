/*
 * Replacement operator server: a stand-in for the operator's Discover feed.
 */
package operatorserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static operatorserver.Json.array;
import static operatorserver.Json.number;
import static operatorserver.Json.object;
import static operatorserver.Json.ok;
import static operatorserver.Json.string;

/**
 * The events of the data file's "feed" (articles and filters) and what each account did with them
 * ("feed_actions": like, reminder, share, purchase, view). Like counts add up the likes of all
 * accounts; the friends shown as liking an event are the account's synced contacts (Contacts) who
 * liked it.
 */
final class Feed {
    private static final String[] ACTIONS = {"like", "unlike", "reminder", "share", "purchase", "view"};

    private final Accounts state;

    Feed(Accounts state) {
        this.state = state;
    }

    void routes(Endpoints e) {
        e.route("GET", "feed/home/", Endpoints.Auth.KEY_SIGN, this::homeFeed);
        e.route("GET", "feed/event/articles/", Endpoints.Auth.KEY_SIGN, this::eventArticles);
        e.route("GET", "feed/event/filters/", Endpoints.Auth.KEY_SIGN, this::eventFilters);
        e.route("GET", "feed/event/activity/{}/", Endpoints.Auth.KEY_SIGN, this::eventActivity);
        e.route("GET", "feed/article/{}/", Endpoints.Auth.KEY_SIGN, this::articleDetails);
        e.route("POST", "feed/article/{}/{}/", Endpoints.Auth.KEY_SIGN, this::articleAction);
    }

    /**
     * HomeFeedApi: a horizontal group of the events in the categories the account chose
     * (ProfileCategorySetApi; all when none), then a vertical group of all events by likes.
     */
    private JsonElement homeFeed(Call call) {
        JsonObject account = call.account();
        JsonArray chosen = array(account, "event_categories");
        JsonArray picked = new JsonArray();
        List<JsonObject> popular = new ArrayList<JsonObject>();
        for (JsonElement element : articles()) {
            JsonObject article = element.getAsJsonObject();
            if (chosen.size() == 0 || Json.contains(chosen, string(object(article, "filters"), "category"))) {
                picked.add(event(account, article, "big"));
            }
            popular.add(article);
        }
        Collections.sort(popular, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return likes(b) - likes(a);
            }
        });
        JsonArray byLikes = new JsonArray();
        for (JsonObject article : popular) {
            byLikes.add(event(account, article, "small"));
        }
        JsonArray components = new JsonArray();
        components.add(group("Picked for you", "horizontal", picked, 1));
        components.add(group("Popular", "vertical", byLikes, 2));
        return page(components);
    }

    /** EventArticlesApi: the events matching every filter sent (filter name = option ids, comma-separated; 0 = no filter). */
    private JsonElement eventArticles(Call call) {
        JsonArray components = new JsonArray();
        for (JsonElement element : articles()) {
            JsonObject article = element.getAsJsonObject();
            boolean matches = true;
            for (Map.Entry<String, String> filter : call.params.entrySet()) {
                if (!"uuid".equals(filter.getKey()) && !"0".equals(filter.getValue()) && !filter.getValue().isEmpty()) {
                    matches &= java.util.Arrays.asList(filter.getValue().split(",")).contains(string(object(article, "filters"), filter.getKey()));
                }
            }
            if (matches) {
                components.add(event(call.account(), article, "small"));
            }
        }
        return page(inGroup("Events", components));
    }

    /** EventFiltersApi: the filter sections and their options. */
    private JsonElement eventFilters(Call call) {
        JsonObject reply = ok();
        reply.addProperty("type", "event");
        reply.add("filters", state.data.getAsJsonObject("feed").getAsJsonArray("filters"));
        return reply;
    }

    /** EventActivityApi: the events the account liked, set a reminder for, shared, bought or viewed. */
    private JsonElement eventActivity(Call call) throws ApiError {
        String action = action(call.pathArgs.get(0));
        JsonArray ids = array(object(call.account(), "feed_actions"), action);
        JsonArray components = new JsonArray();
        for (JsonElement element : articles()) {
            if (ids.contains(element.getAsJsonObject().get("id"))) {
                components.add(event(call.account(), element.getAsJsonObject(), "small"));
            }
        }
        return page(inGroup("Your " + action, components));
    }

    /** ArticleDetailsApi: the event in full, with likes and similar events (same category); counts as a view. */
    private JsonElement articleDetails(Call call) throws ApiError {
        JsonObject account = call.account();
        JsonObject article = article(call.pathArgs.get(0));
        record(account, "view", article);
        JsonObject reply = ok();
        for (String name : new String[] {"title", "image", "category", "date", "time", "day", "location", "description", "purchase"}) {
            if (article.has(name)) {
                reply.add(name, article.get(name));
            }
        }
        reply.add("metadata", metadata(account, article));
        JsonArray similar = new JsonArray();
        for (JsonElement element : articles()) {
            JsonObject other = element.getAsJsonObject();
            if (other != article && string(other, "category").equals(string(article, "category"))) {
                similar.add(event(account, other, "small"));
            }
        }
        reply.add("similar", similar);
        return reply;
    }

    /** ArticleActionApi: like or unlike the event, or note a reminder, share, purchase or view. */
    private JsonElement articleAction(Call call) throws ApiError {
        JsonObject article = article(call.pathArgs.get(0));
        String action = action(call.pathArgs.get(1));
        if ("unlike".equals(action)) {
            array(object(call.account(), "feed_actions"), "like").remove(article.get("id"));
        } else {
            record(call.account(), action, article);
        }
        return ok();
    }

    // ---- Helpers ----

    private JsonArray articles() {
        return state.data.getAsJsonObject("feed").getAsJsonArray("articles");
    }

    private JsonObject article(String id) throws ApiError {
        JsonObject article = Json.find(articles(), "id", id);
        if (article == null) {
            throw new ApiError(400, 1001, "no article " + id);
        }
        return article;
    }

    private static String action(String action) throws ApiError {
        if (!java.util.Arrays.asList(ACTIONS).contains(action)) {
            throw new ApiError(400, 1001, "no article action " + action);
        }
        return action;
    }

    private static void record(JsonObject account, String action, JsonObject article) {
        JsonArray ids = array(object(account, "feed_actions"), action);
        if (!ids.contains(article.get("id"))) {
            ids.add(article.get("id"));
        }
    }

    /** The event's own likes plus every account's. */
    private int likes(JsonObject article) {
        int likes = (int) number(article, "likes");
        for (JsonObject account : state.accounts()) {
            if (likedBy(account, article)) {
                likes++;
            }
        }
        return likes;
    }

    private static boolean likedBy(JsonObject account, JsonObject article) {
        return array(object(account, "feed_actions"), "like").contains(article.get("id"));
    }

    private JsonObject metadata(JsonObject account, JsonObject article) {
        JsonArray friends = new JsonArray();
        for (JsonElement element : array(account, "contacts")) {
            JsonObject contact = element.getAsJsonObject();
            for (JsonObject other : state.accounts()) {
                if (other != account && likedBy(other, article) && Contacts.hasNumber(contact, other)) {
                    friends.add(contact);
                    break;
                }
            }
        }
        JsonObject activities = new JsonObject();
        activities.add("like", friends);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("likes", likes(article));
        metadata.addProperty("liked", likedBy(account, article));
        metadata.add("friend_activities", activities);
        return metadata;
    }

    private JsonObject event(JsonObject account, JsonObject article, String style) {
        JsonObject metadata = metadata(account, article);
        metadata.add("category", article.get("category"));
        metadata.add("title", article.get("title"));
        metadata.addProperty("location", string(object(article, "location"), "address_line_1"));
        metadata.addProperty("date", string(object(article, "date"), "display"));
        for (String name : new String[] {"description", "time", "purchase"}) {
            if (article.has(name)) {
                metadata.add(name, article.get(name));
            }
        }
        JsonObject event = new JsonObject();
        event.addProperty("type", "event");
        event.add("id", article.get("id"));
        event.addProperty("style", style);
        event.addProperty("deeplink", "https://deeplinks-release.example/article?feed_article_id=" + string(article, "id"));
        JsonArray images = array(article, "image");
        event.add("image", images.size() > 0 ? images.get(0) : new JsonPrimitive(""));
        event.add("metadata", metadata);
        return event;
    }

    private static JsonObject group(String title, String layout, JsonArray list, int order) {
        JsonObject group = new JsonObject();
        group.addProperty("type", "group");
        group.addProperty("style", "big");
        group.addProperty("layout", layout);
        group.addProperty("title", title);
        group.addProperty("sub_title", list.size() + " events");
        group.addProperty("order_id", order);
        group.add("list", list);
        return group;
    }

    /**
     * The events as the one vertical group the Discover lists show (the feed's rows are groups);
     * no events give no components, which the lists show as no results.
     */
    private static JsonArray inGroup(String title, JsonArray events) {
        JsonArray components = new JsonArray();
        if (events.size() > 0) {
            components.add(group(title, "vertical", events, 1));
        }
        return components;
    }

    private static JsonObject page(JsonArray components) {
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
}
