/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.model.helpcenter;

/**
 * A help-centre search: the text to look for.
 */
public final class HelpCenterSearch {

    private final String query;

    private HelpCenterSearch(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    /**
     * Builds the search.
     */
    public static final class Builder {

        private String query;

        public Builder withQuery(String query) {
            this.query = query;
            return this;
        }

        public HelpCenterSearch build() {
            return new HelpCenterSearch(query);
        }
    }
}
