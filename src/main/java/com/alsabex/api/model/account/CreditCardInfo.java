/*
 * Immutable summary of a payment card holding only its last four digits, type and bank name, plus
 * visibility and edit flags, read as public final fields.
 */
package com.alsabex.api.model.account;

import java.io.Serializable;

public class CreditCardInfo implements Serializable {

    private static final long serialVersionUID = 1534204800L;
    public final String last4Digits;
    public final CreditCardType cardType;
    public final boolean visible;
    public final boolean canEdit;
    public final String bankName;

    public CreditCardInfo(String last4Digits, CreditCardType cardType, boolean visible, boolean canEdit, String bankName) {
        this.last4Digits = last4Digits;
        this.cardType = cardType;
        this.visible = visible;
        this.canEdit = canEdit;
        this.bankName = bankName;
    }
}
