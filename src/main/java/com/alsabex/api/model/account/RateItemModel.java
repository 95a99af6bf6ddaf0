/*
 * Immutable, serializable rate entry: title, destination and subtitle texts, an int prefix, a
 * single RateModel price and a list of RateModel entries.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class RateItemModel implements Serializable {

    public final String title;
    public final String destination;
    public final String subtitle;
    /**
     * Held as an int here, while RateModel.prefix is a String; converting between them would drop
     * leading zeros, e.g. "0044" becomes 44.
     */
    public final int prefix;
    public final RateModel price;
    public final List<RateModel> rateModelList;

    public RateItemModel(final String title,
                         final String destination,
                         final String subtitle,
                         final int prefix,
                         final RateModel price,
                         final List<RateModel> rateModelList) {
        this.title = title;
        this.destination = destination;
        this.subtitle = subtitle;
        this.prefix = prefix;
        this.price = price;
        this.rateModelList = rateModelList;
    }
}
