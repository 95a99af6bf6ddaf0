/*
 * Card brands a CreditCardInfo can report, plus NONE.
 */
package com.alsabex.api.model.account;

public enum CreditCardType {
    NONE,
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS
}
