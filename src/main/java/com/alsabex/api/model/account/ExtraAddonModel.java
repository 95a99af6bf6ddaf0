/*
 * Immutable, serializable add-on record holding an id, type, amount with its unit, price, payment
 * type, an optional date and a recurrence flag. Instances order by amount through compareTo, so a
 * list of them sorts ascending by value.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class ExtraAddonModel implements Serializable, Comparable {
    private static final long serialVersionUID = 1534204800l;

    public final String mAddonId;
    public final AddonType mAddonType;
    public final double mValue;
    public final UnitType mUnitType;
    public final PriceModel mPrice;
    public final PaymentType mPaymentType;
    public final Date mDate;
    /**
     * Exposed only through isRecurrent().
     */
    private final boolean mIsRecurrent;

    public ExtraAddonModel(final String addonId,
                           final AddonType addonType,
                           final double value,
                           final UnitType unitType,
                           final PriceModel price,
                           final PaymentType paymentType,
                           final boolean isRecurrent) {
        // Delegates with a null date, so mDate is null for objects built this way.
        this(addonId, addonType, value, unitType, price, null, paymentType, isRecurrent);
    }

    public ExtraAddonModel(final String addonId,
                           final AddonType addonType,
                           final double value,
                           final UnitType unitType,
                           final PriceModel price,
                           final Date date,
                           final PaymentType paymentType,
                           final boolean isRecurrent) {
        mAddonId = addonId;
        mAddonType = addonType;
        // NaN is stored as 0 because NaN is unequal to and not less than everything, which would
        // make compareTo answer 1 in both directions.
        mValue = Double.isNaN(value) ? 0 : value;
        mUnitType = unitType;
        mPrice = price;
        mDate = date;
        mPaymentType = paymentType;
        mIsRecurrent = isRecurrent;
    }

    public final PriceModel getPrice() {
        return mPrice;
    }

    public boolean isRecurrent() {
        return mIsRecurrent;
    }

    @Override
    public int compareTo(final Object another) {
        // The cast throws ClassCastException when another is not an ExtraAddonModel, and a null
        // argument throws NullPointerException on the field read.
        final ExtraAddonModel inputAddon = (ExtraAddonModel) another;
        // Orders by mValue only: 2.0 vs 5.0 gives -1, 5.0 vs 2.0 gives 1, and two add-ons with
        // equal values tie at 0 whatever their other fields.
        if (inputAddon.mValue == mValue) {
            return 0;
        } else if (mValue < inputAddon.mValue) {
            return -1;
        } else {
            return 1;
        }
    }
}
