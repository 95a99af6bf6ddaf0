/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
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

import java.util.List;

/**
 * Reads the help centre. No help centre is reached, so every request reports an error to its
 * callback, on the main looper.
 */
public final class HelpCenterProvider {

    private final String helpCenterUrl;

    public HelpCenterProvider(String helpCenterUrl) {
        this.helpCenterUrl = helpCenterUrl;
    }

    public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
        fail(callback);
    }

    public void getCategory(Long categoryId, ZendeskCallback<Category> callback) {
        fail(callback);
    }

    public void getSection(Long sectionId, ZendeskCallback<Section> callback) {
        fail(callback);
    }

    public void searchArticles(HelpCenterSearch search, ZendeskCallback<List<SearchArticle>> callback) {
        fail(callback);
    }

    private void fail(final ZendeskCallback<?> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new ErrorResponse("Help centre " + helpCenterUrl + " is not reachable"));
            }
        });
    }
}
