/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. Its help-centre reads go to the help centre the app's FAQ screens read.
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
