/*
 * Immutable, serializable price: prefix and postfix strings around a numeric value, plus a
 * discount that getDiscountedValue subtracts from the value.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class PriceModel implements Serializable {

    private static final long serialVersionUID = 1534204800l;

    public final String mPrefix;
    public final double mValue;
    public final String mPostfix;
    public final double mDiscount;

    /**
     * Copy constructor used by PricePerUnit; a null argument throws NullPointerException.
     */
    public PriceModel(final PriceModel priceModel) {
        mPrefix = priceModel.mPrefix;
        mValue = priceModel.mValue;
        mPostfix = priceModel.mPostfix;
        mDiscount = priceModel.mDiscount;
    }

    public PriceModel(final String prefix, final double value, final String postfix) {
        // Defaults the discount to 0.0, so getDiscountedValue returns the plain value.
        this(prefix, value, postfix, 0.0);
    }

    public PriceModel(final String prefix, final double value, final String postfix, final double discount) {
        mPrefix = prefix;
        // NaN becomes 0. The discount is stored unchecked, but a NaN or non-positive discount
        // fails the > 0 test and leaves the value undiscounted.
        mValue = Double.isNaN(value) ? 0 : value;
        mPostfix = postfix;
        mDiscount = discount;
    }

    public final double getValue() {
        return mValue;
    }

    // mDiscount is a percentage
    public final double getDiscountedValue() {
        // For example, value 200 with discount 15 gives 200 - 30 = 170; a discount of 100 gives 0,
        // and any discount above 100 yields a negative result.
        return mDiscount > 0 ? mValue - ((mValue * mDiscount) / 100.0d) : mValue;
    }

    @Override
    public String toString() {
        return "PriceModel{" +
                "mPrefix='" + mPrefix + '\'' +
                ", mValue=" + mValue +
                ", mPostfix='" + mPostfix + '\'' +
                ", mDiscount=" + mDiscount +
                '}';
    }
}
