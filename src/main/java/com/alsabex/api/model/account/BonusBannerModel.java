/*
 * Immutable pairing of a joined date with a BonusDataModel of earned data, both set once and read
 * as public final fields.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

// The model used by the bonus banner
public class BonusBannerModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;

    public final Date joinedDate;
    public final BonusDataModel earnedData;

    public BonusBannerModel(Date joinedDate, BonusDataModel earnedData) {
        this.joinedDate = joinedDate;
        this.earnedData = earnedData;
    }
}
