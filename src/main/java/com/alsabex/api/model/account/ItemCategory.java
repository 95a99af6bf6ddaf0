package com.alsabex.api.model.account;

import java.util.List;

/**
 * Content of a guide screen: texts, the transition and display times in milliseconds and the image
 * URLs.
 */
public final class ItemCategory {

    public final String title;
    public final String subtitle;
    public final String footer;
    public final int displayCount;
    public final int autoScrollInterval;
    public final List<String> imageUrls;

    public ItemCategory(
            String title,
            String subtitle,
            String footer,
            int displayCount,
            int autoScrollInterval,
            List<String> imageUrls) {
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.displayCount = displayCount;
        this.autoScrollInterval = autoScrollInterval;
        this.imageUrls = imageUrls;
    }
}
