/*
 * Immutable description of one device offer, built once from nine values. It has no parcel or
 * serialization support of its own.
 */
package com.alsabex.api.model.account;

import java.util.Date;

/**
 * A device offered for sale: capacity, order, id, instalment plan, platform, date, image, name and
 * colour.
 */
public final class DeviceModel {

    public final String capacity;
    public final int orderId;
    public final String id;
    /**
     * The instalment plan is held as an integer price range rather than as a single price.
     */
    public final IntPriceRange installmentPlan;
    public final String platform;
    /**
     * Only the Date reference is stored, not a copy, so any change to that Date object shows
     * through in this otherwise immutable model.
     */
    public final Date planDate;
    public final String imageUrl;
    public final String name;
    public final String color;

    public DeviceModel(
            String capacity,
            int orderId,
            String id,
            IntPriceRange installmentPlan,
            String platform,
            Date planDate,
            String imageUrl,
            String name,
            String color) {
        this.capacity = capacity;
        this.orderId = orderId;
        this.id = id;
        this.installmentPlan = installmentPlan;
        this.platform = platform;
        this.planDate = planDate;
        this.imageUrl = imageUrl;
        this.name = name;
        this.color = color;
    }
}
