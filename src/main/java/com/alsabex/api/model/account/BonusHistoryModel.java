/*
 * Immutable bonus history entry with type, data, added and expiry dates and five free-form
 * metadata strings. Its natural order puts bonuses that have an expiry first, earliest expiry
 * leading. After that, non-referral bonuses come before referral ones, then the newest added date
 * comes first.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class BonusHistoryModel implements Serializable, Comparable {

    public final String bonusId;
    public final BonusType bonusType;
    public final BasicDataModel bonusData;
    public final Date bonusAddedDate;
    public final Date bonusExpiryDate; // can be null for bonus with no expiry date
    public final String metadata1;
    public final String metadata2;
    public final String metadata3;
    public final String metadata4;
    public final String metadata5;
    public final boolean leaderboardIncluded;
    public final String bonusTitle;
    public final String bonusImageId;

    public BonusHistoryModel(String bonusId, BonusType bonusType, BasicDataModel bonusData, Date addedDate, Date expiryDate, boolean leaderboardIncluded, String metadata1, String metadata2, String metadata3, String metadata4, String metadata5, String bonusTitle, String bonusImageId) {
        this.bonusId = bonusId;
        this.bonusType = bonusType;
        this.bonusData = bonusData;
        bonusAddedDate = addedDate;
        bonusExpiryDate = expiryDate;
        this.metadata1 = metadata1;
        this.metadata2 = metadata2;
        this.metadata3 = metadata3;
        this.metadata4 = metadata4;
        this.metadata5 = metadata5;
        this.leaderboardIncluded = leaderboardIncluded;
        this.bonusTitle = bonusTitle;
        this.bonusImageId = bonusImageId;
    }

    @Override
    public int compareTo(Object o) {
        BonusHistoryModel bonusHistoryModel = (BonusHistoryModel) o;
        Date date2 = bonusExpiryDate;
        Date expiryDate1 = bonusHistoryModel.bonusExpiryDate;
        if (date2 != null && expiryDate1 != null) {
            return date2.compareTo(expiryDate1);
        }
        if (date2 != null && expiryDate1 == null) {
            return -1;
        }
        if (date2 == null && expiryDate1 != null) {
            return 1;
        }
        // Reached only when both expiry dates are null. Both bonusType values are dereferenced
        // here, so they must be non-null. Referral bonuses sort after every other type.
        BonusType type1 = bonusType;
        BonusType type2 = bonusHistoryModel.bonusType;
        if (!type1.equals(BonusType.referral) && type2.equals(BonusType.referral)) {
            return -1;
        }

        if (type1.equals(BonusType.referral) && !type2.equals(BonusType.referral)) {
            return 1;
        }

        // The final tie-break runs in reverse on added date, newest first; a null added date on
        // either side makes the pair equal.
        Date date1 = bonusAddedDate;
        Date date3 = bonusHistoryModel.bonusAddedDate;
        if (date1 == null || date3 == null) {
            return 0;
        }
        return date3.compareTo(date1);

    }
}
