package com.alsabex.api.model.account;

import java.io.Serializable;

/**
 * Fields are mutable and unvalidated, so either may be null.
 */
public class GameBannerModel implements Serializable {
    private static final long serialVersionUID = 1534204800l;

    public String imageUrl;
    public String deeplink;

    public GameBannerModel(String imageUrl, String deeplink) {
        this.imageUrl = imageUrl;
        this.deeplink = deeplink;
    }
}
