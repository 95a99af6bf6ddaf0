package com.alsabex.api.model.account;

import java.util.Date;

/**
 * Card on a feed page: its thumbnail and background image and when it expires; the screen type is
 * always card.
 */
public class DataScreenCardModel extends DataScreenModel {
    public final String imageThumb;
    public final String imageBackground;
    public final Date expiry;

    public DataScreenCardModel(DataScreenStyle dataScreenStyle,
                               String deeplink,
                               String imageThumb,
                               String imageBackground,
                               Date expiry) {
        super();
        mDataScreenType = DataScreenType.card;
        mDataScreenStyle = dataScreenStyle;
        mDeeplink = deeplink;
        this.imageThumb = imageThumb;
        this.imageBackground = imageBackground;
        this.expiry = expiry;
    }
}
