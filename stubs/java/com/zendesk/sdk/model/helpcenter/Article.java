/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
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

    public Article(Long id, String title) {
        this.id = id;
        this.title = title;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
