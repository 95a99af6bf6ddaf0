/*
 * Extends ExtraAddonModel with the order, display and policy details of a boost, such as its
 * image, descriptions, a free boost list and combo parts. Shared addon fields go to the superclass
 * constructor first, then the boost-specific fields are assigned.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class BoostAddonModel extends ExtraAddonModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public final int mOrderId;
    public final boolean mRecurrent;
    private final AppType mAppType;
    public final List<String> freeBoostList;
    public final boolean mIsAuto;
    public final String boostImageUrl;
    public final String shortDescription;
    public final String subTitle;
    public final boolean isUnlimited;
    public final boolean isDisabled;
    public final boolean isChargedUpfront;
    public final List<BoostAddonComboModel> boostComboList;

    /**
     * isRecurrent is both passed to super and kept in mRecurrent, so the overriding isRecurrent()
     * answers from this class's own copy.
     */
    public BoostAddonModel(String name, AddonType addonType, double value, UnitType unitType, PriceModel price, Date expiryDate, PaymentType paymentType, int orderId, boolean isRecurrent, AppType appType, boolean isAuto, List<String> freeBoostList, String boostImageUrl, String shortDescription, String subTitle, boolean isUnlimited, boolean isDisabled, boolean isChargedUpfront, List<BoostAddonComboModel> boostComboList) {
        super(name, addonType, value, unitType, price, expiryDate, paymentType, isRecurrent);
        mOrderId = orderId;
        mRecurrent = isRecurrent;
        mAppType = appType;
        mIsAuto = isAuto;
        this.freeBoostList = freeBoostList;
        this.boostImageUrl = boostImageUrl;
        this.shortDescription = shortDescription;
        this.subTitle = subTitle;
        this.isUnlimited = isUnlimited;
        this.isDisabled = isDisabled;
        this.isChargedUpfront = isChargedUpfront;
        this.boostComboList = boostComboList;
    }

    /**
     * Declared final, so subclasses cannot change the answer; it returns the isRecurrent value
     * given to the constructor.
     */
    @Override
    public final boolean isRecurrent() {
        return mRecurrent;
    }
}
