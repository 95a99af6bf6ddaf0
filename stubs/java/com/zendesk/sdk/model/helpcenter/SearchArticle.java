/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * An article found by a help-centre search.
 */
public final class SearchArticle {

    private final Article article;

    public SearchArticle(Article article) {
        this.article = article;
    }

    public Article getArticle() {
        return article;
    }
}
