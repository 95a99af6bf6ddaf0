/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.network;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Category;
import com.zendesk.sdk.model.helpcenter.HelpCenterSearch;
import com.zendesk.sdk.model.helpcenter.SearchArticle;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the help centre: articles and article searches are fetched on a thread of their own and
 * handed to the callback on the main looper; a failed read reports an error there. Categories and
 * sections are not read (the app shows them through its own FAQ screens) and report an error.
 */
public final class HelpCenterProvider {

    private static final String HELP_CENTRE = "https://helpdesk.example/api/v2/help_center/en-us/";

    private final String helpCenterUrl;

    public HelpCenterProvider(String helpCenterUrl) {
        this.helpCenterUrl = helpCenterUrl;
    }

    public void getArticle(final Long articleId, final ZendeskCallback<Article> callback) {
        read("articles/" + articleId + ".json", callback, new Reply<Article>() {
            @Override
            public Article of(JSONObject json) throws Exception {
                return article(json.getJSONObject("article"));
            }
        });
    }

    public void getCategory(Long categoryId, ZendeskCallback<Category> callback) {
        answer(callback, null, "Help centre " + helpCenterUrl + " categories are not read");
    }

    public void getSection(Long sectionId, ZendeskCallback<Section> callback) {
        answer(callback, null, "Help centre " + helpCenterUrl + " sections are not read");
    }

    public void searchArticles(HelpCenterSearch search, ZendeskCallback<List<SearchArticle>> callback) {
        String query;
        try {
            query = URLEncoder.encode(search.getQuery() == null ? "" : search.getQuery(), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        read("articles/search.json?query=" + query, callback, new Reply<List<SearchArticle>>() {
            @Override
            public List<SearchArticle> of(JSONObject json) throws Exception {
                JSONArray articles = json.getJSONArray("articles");
                List<SearchArticle> found = new ArrayList<>();
                for (int i = 0; i < articles.length(); i++) {
                    found.add(new SearchArticle(article(articles.getJSONObject(i))));
                }
                return found;
            }
        });
    }

    private static Article article(JSONObject json) throws org.json.JSONException {
        return new Article(json.getLong("id"), json.optString("name"), json.optString("body"));
    }

    /** Turns the help centre's JSON reply into the callback's value. */
    private interface Reply<T> {
        T of(JSONObject json) throws Exception;
    }

    private <T> void read(final String path, final ZendeskCallback<T> callback, final Reply<T> reply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(HELP_CENTRE + path).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            body.write(buffer, 0, n);
                        }
                        answer(callback, reply.of(new JSONObject(body.toString("UTF-8"))), null);
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    answer(callback, null, "Help centre read of " + path + " failed: " + e);
                }
            }
        }, "HelpCenterProvider").start();
    }

    private static <T> void answer(final ZendeskCallback<T> callback, final T value, final String error) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(new ErrorResponse(error));
                }
            }
        });
    }
}
