/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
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
