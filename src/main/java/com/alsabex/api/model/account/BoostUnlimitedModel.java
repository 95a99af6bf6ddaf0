/*
 * Immutable start and expiry dates of an unlimited boost; the constructor's endDate argument
 * becomes expiryDate.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class BoostUnlimitedModel implements Serializable {

    public final Date startDate;
    public final Date expiryDate;

    public BoostUnlimitedModel(Date startDate, Date endDate) {
        this.startDate = startDate;
        expiryDate = endDate;
    }
}
