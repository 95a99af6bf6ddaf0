/*
 * Immutable purchase data for a feed event, made Serializable so it can be written out with the
 * event's other metadata; serializing it also serializes the price it holds.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

/**
 * Purchase part of a feed event: title, button title, deep link and price.
 */
public final class DataScreenMetaDataPurchaseModel implements Serializable {

    /**
     * A fixed version id, so that copies written out earlier still read back while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    public final String title;
    public final String buttonTitle;
    public final String deeplink;
    public final PriceModel price;

    public DataScreenMetaDataPurchaseModel(
            String title,
            String buttonTitle,
            String deeplink,
            PriceModel price) {
        this.title = title;
        this.buttonTitle = buttonTitle;
        this.deeplink = deeplink;
        this.price = price;
    }
}
