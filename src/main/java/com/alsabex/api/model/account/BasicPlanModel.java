/*
 * Immutable snapshot of a plan's data, SMS and call allowances together with its price, unlimited
 * flags and a BoostUnlimitedModel. Fields are public final and read directly; getPrice is the only
 * accessor.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class BasicPlanModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;

    public final BasicDataModel mData;
    public final BasicDataModel mSms;
    public final BasicDataModel mCalls;
    public final PriceModel mPrice;
    public final boolean mComponentChanged;
    public final boolean mUnlimitedData;
    public final boolean mUnlimitedIncoming;
    public final boolean mUnlimitedOutgoing;
    public final BoostUnlimitedModel mBoostUnlimitedModel;

    /**
     * Parameter order matters. price comes fourth, after the three BasicDataModel allowances, and
     * unlimitedIn and unlimitedOut feed mUnlimitedIncoming and mUnlimitedOutgoing.
     */
    public BasicPlanModel(BasicDataModel data, BasicDataModel sms, BasicDataModel calls,  PriceModel price, boolean componentChanged, boolean unlimitedData, boolean unlimitedIn, boolean unlimitedOut, BoostUnlimitedModel boostUnlimitedModel) {
        mData = data;
        mSms = sms;
        mCalls = calls;
        mPrice = price;
        mComponentChanged = componentChanged;
        mUnlimitedData = unlimitedData;
        mUnlimitedIncoming = unlimitedIn;
        mUnlimitedOutgoing = unlimitedOut;
        mBoostUnlimitedModel = boostUnlimitedModel;
    }

    public final PriceModel getPrice() {
        return mPrice;
    }
}
