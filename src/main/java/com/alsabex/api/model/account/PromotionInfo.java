package com.alsabex.api.model.account;

import java.util.List;

/**
 * Result of a promotion code: whether the code is valid, the texts to show and the image URLs.
 */
public final class PromotionInfo {

    public final boolean enabled;
    public final String title;
    public final String subtitle;
    public final String body;
    public final List<String> imageUrls;

    public PromotionInfo(
            boolean enabled,
            String title,
            String subtitle,
            String body,
            List<String> imageUrls) {
        this.enabled = enabled;
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.imageUrls = imageUrls;
    }
}
