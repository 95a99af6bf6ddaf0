/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. It reads help-centre articles, article searches and the requester's tickets from
 * the replacement help desk (helpdesk.example, whose help centre the app's FAQ screens read too)
 * and sends support requests there.
 */
package com.zendesk.sdk.support;

import java.util.List;

/**
 * Which help-centre categories and sections the help screen shows.
 */
public final class SupportUiConfig {

    private final List<Long> categoryIds;
    private final List<Long> sectionIds;

    public SupportUiConfig(List<Long> categoryIds, List<Long> sectionIds) {
        this.categoryIds = categoryIds;
        this.sectionIds = sectionIds;
    }

    public List<Long> getCategoryIds() {
        return categoryIds;
    }

    public List<Long> getSectionIds() {
        return sectionIds;
    }
}
