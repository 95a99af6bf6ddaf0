/*
 * Serializable, immutable banner description with an availability flag and four strings for title,
 * subtitle, button and deeplink. The constructor stores its arguments unchanged, with no null
 * checks, and final getters expose the flag, title, subtitle and button.
 */
package com.alsabex.api.model.circleszero;

import java.io.Serializable;

public class CirclesZeroModel implements Serializable {

    /**
     * Changing this id makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 1534204800L;

    private final boolean bannerAvailable;
    private final String bannerTitle;
    private final String bannerSubtitle;
    private final String bannerButton;
    private final String bannerDeeplink;

    public CirclesZeroModel(boolean bannerAvailable, String bannerTitle, String bannerSubtitle, String bannerButton, String bannerDeeplink) {
        this.bannerAvailable = bannerAvailable;
        this.bannerTitle = bannerTitle;
        this.bannerSubtitle = bannerSubtitle;
        this.bannerButton = bannerButton;
        this.bannerDeeplink = bannerDeeplink;
    }

    /**
     * Getters are final, so a subclass cannot change what any of them returns.
     */
    public final boolean isBannerAvailable() {
        return bannerAvailable;
    }

    public final String getBannerTitle() {
        return bannerTitle;
    }

    public final String getBannerSubtitle() {
        return bannerSubtitle;
    }

    public final String getBannerButton() {
        return bannerButton;
    }

}
