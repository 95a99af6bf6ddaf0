/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.model.helpcenter;

import java.io.Serializable;

/**
 * A help-centre article.
 */
public final class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String title;
    private final String body;

    public Article(Long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The article's text, in HTML. */
    public String getBody() {
        return body;
    }
}
