/*
 * Holds a table indexed by CreditCardType ordinal: VISA maps to 1, MASTERCARD to 2 and
 * AMERICAN_EXPRESS to 3, while every other constant keeps the array's default of 0.
 */
package com.alsabex.selfcare.ui.onboarding;

import com.alsabex.api.model.account.CreditCardType;

// Maps CreditCardType constants to switch case indices.
public final class CardTypeSwitchMap {
    /**
     * Sized to the number of enum constants, so every ordinal is a valid index.
     */
    public static final int[] $SwitchMap$com$circles$api$model$account$CreditCardType = new int[CreditCardType.values().length];

    static {
        $SwitchMap$com$circles$api$model$account$CreditCardType[CreditCardType.VISA.ordinal()] = 1;
        $SwitchMap$com$circles$api$model$account$CreditCardType[CreditCardType.MASTERCARD.ordinal()] = 2;
        $SwitchMap$com$circles$api$model$account$CreditCardType[CreditCardType.AMERICAN_EXPRESS.ordinal()] = 3;
    }
}
