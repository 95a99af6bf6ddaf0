/*
 * Immutable bonus record whose natural order is by expiry date, earliest first, so sorting a list
 * of them puts the soonest-expiring bonuses at the front.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class AvailableBonusModel implements Serializable, Comparable {

    private static final long serialVersionUID = 1534204800L;
    public final String bonusId;
    public final String productId;
    public final String productName;
    public final Date expiryDate;
    public final BasicDataModel dataModel;
    public final Date addedDate;

    @Override
    public int compareTo(Object o) {
        AvailableBonusModel availableBonusModel = (AvailableBonusModel) o;
        Date date1 = expiryDate;
        Date date2 = availableBonusModel.expiryDate;
        if (date1 == null || date2 == null)
            return 0;
        return date1.compareTo(date2);
    }

    public AvailableBonusModel(String bonusId, String productId, String productName, Date expiryDate, BasicDataModel basicDataModel, Date bonusDate) {
        this.bonusId = bonusId;
        this.productId = productId;
        this.productName = productName;
        this.expiryDate = expiryDate;
        dataModel = basicDataModel;
        addedDate = bonusDate;
    }

}
