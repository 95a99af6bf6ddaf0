/*
 * Stand-in for the Zendesk Support SDK v1 (com.zendesk:sdk), a help-desk service that Maven Central
 * does not serve. No help centre is reached: help-centre requests report an error.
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
