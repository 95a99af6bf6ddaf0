/*
 * Immutable, serializable holder that groups five data buckets (basic, extra, bonus, boost, plus),
 * each a UsageDataModel, with one PromotionModel. The constructor stores each argument as given
 * without checks, so any of them may be null, and the getters return those same references.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class DataUsageModel implements Serializable {
    /**
     * Fixed stream version; changing it makes previously serialized instances fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1534204800l;

    public final UsageDataModel mBasicData;
    public final UsageDataModel mExtraData;
    public final UsageDataModel mBonusData;
    public final UsageDataModel mBoostData;
    public final UsageDataModel mPlusData;
    /**
     * Readable only through this public field; unlike the five buckets it has no getter.
     */
    public final PromotionModel mPromotion;

    public DataUsageModel(final UsageDataModel basicData,
                          final UsageDataModel extraData,
                          final UsageDataModel bonusData,
                          final UsageDataModel boostData,
                          final UsageDataModel plusData,
                          final PromotionModel promotion) {
        mBasicData = basicData;
        mExtraData = extraData;
        mBonusData = bonusData;
        mBoostData = boostData;
        mPlusData = plusData;
        mPromotion = promotion;
    }

    public final UsageDataModel getBasicData() {
        return mBasicData;
    }

    public final UsageDataModel getBonusData() {
        return mBonusData;
    }

    public final UsageDataModel getBoostData() {
        return mBoostData;
    }

    public final UsageDataModel getExtraData() {
        return mExtraData;
    }

    public final UsageDataModel getPlusData() {
        return mPlusData;
    }
}
