/*
 * Mutable pair of a bill's price and due date, both assigned as given.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;
import java.util.Date;

public class BillModel implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public PriceModel mPrice;
    private Date mDueDate;

    public BillModel(PriceModel price, Date dueDate) {
        mPrice = price;
        mDueDate = dueDate;
    }
}
