/*
 * Immutable, serializable grouping of usage lists: basic and boost entries as UsageDataModel,
 * mPayAsUsage categories, per-app usage, and a PromotionModel. The lists are stored by reference
 * as passed. Only the basic and boost lists have getters; the others are read through the public
 * fields.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.List;

public class OtherUsageModel implements Serializable {
    private static final long serialVersionUID = 1534204800l;

    public final List<UsageDataModel> mBasicUsage;
    public final List<UsageCategoryModel> mPayAsUsage;
    public final List<UsageAppModel> mAppsUsage;
    public final List<UsageDataModel> mBoostUsage;
    public final PromotionModel mPromotionModel;

    public OtherUsageModel(final List<UsageDataModel> basicUsage,
                           final List<UsageCategoryModel> payAsUsage,
                           final List<UsageAppModel> appsUsage,
                           final List<UsageDataModel> boostUsage,
                           final PromotionModel promotionModel) {
        mBasicUsage = basicUsage;
        mPayAsUsage = payAsUsage;
        mAppsUsage = appsUsage;
        mBoostUsage = boostUsage;
        mPromotionModel = promotionModel;
    }

    public final List<UsageDataModel> getBasicUsage() {
        return mBasicUsage;
    }

    public final List<UsageDataModel> getBoostUsage() {
        return mBoostUsage;
    }
}
