/*
 * Serializable rate: title, prefix and unit strings, a PriceModel, a preferred network name and a
 * list of MncMccModel network codes. Only isSelected is mutable, so it can be toggled after
 * construction while everything else stays fixed.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class RateModel implements Serializable {

    private static final long serialVersionUID = 1534204800l;

    public final String title;
    public final String prefix;
    public final String unit;
    public final PriceModel price;
    public final String preferredNetwork;
    public final List<MncMccModel> mncMccList;
    /**
     * Starts false; it is not a constructor argument.
     */
    public boolean isSelected;

    public RateModel(final String title,
                     final String prefix,
                     final String unit,
                     final PriceModel price,
                     final String preferredNetwork,
                     final List<MncMccModel> mncMccList) {
        this.title = title;
        this.prefix = prefix;
        this.unit = unit;
        this.price = price;
        this.preferredNetwork = preferredNetwork;
        this.mncMccList = mncMccList;
    }
}
