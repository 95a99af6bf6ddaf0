/*
 * Immutable, serializable state of the current partner points cycle: balance and cap as doubles in
 * one UnitType, a redeemed flag, a display title, description and disclaimer, start and end dates,
 * and a nested PartnerBonusModel. The constructor copies each argument unchanged, so no relation
 * between the values, such as the balance staying within the cap, is enforced here.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class PartnerCurrentCycleModel implements Serializable {

    public final double mPointsBalance;
    public final double mPointsCap;
    /**
     * Applies to both mPointsBalance and mPointsCap; the nested bonus carries its own UnitType,
     * which nothing here forces to match.
     */
    public final UnitType mUnitType;
    public final boolean mIsPointsRedeemed;
    public final String mTitle;
    public final String mDescription;
    public final Date mStartDate;
    public final Date mEndDate;
    public final String mDisclaimer;
    public final PartnerBonusModel mPartnerBonusModel;

    public PartnerCurrentCycleModel(final double pointsBalance,
                                    final double pointsCap,
                                    final UnitType unitType,
                                    final boolean isPointsRedeemed,
                                    final String title,
                                    final String description,
                                    final Date startDate,
                                    final Date endDate,
                                    final String disclaimer,
                                    final PartnerBonusModel partnerBonusModel) {
        mPointsBalance = pointsBalance;
        mPointsCap = pointsCap;
        mUnitType = unitType;
        mIsPointsRedeemed = isPointsRedeemed;
        mTitle = title;
        mDescription = description;
        mStartDate = startDate;
        mEndDate = endDate;
        mDisclaimer = disclaimer;
        mPartnerBonusModel = partnerBonusModel;
    }
}
