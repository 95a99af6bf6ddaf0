/*
 * Builds the masked card label from the last four digits, then reformats it for the card type and
 * caches the label and the type name in UserPreferences before returning the label.
 */
package com.alsabex.selfcare.util;

import com.alsabex.api.model.account.CreditCardType;
import com.alsabex.api.util.ModelParser;
import com.alsabex.discover.R;
import com.alsabex.selfcare.AmApplication;
import com.alsabex.selfcare.data.account.UserPreferences;

public final class CreditCardUtils {

    public static String formatCreditCardNumber(String last4Digits, String rawCreditCardNumber) {
        CreditCardType creditCardType = ModelParser.parseCreditCardType(rawCreditCardNumber);
        int gatewayNamePrefix = R.string.profile_credit_card_prefix;
        // Only American Express gets its own prefix; every other parsed type uses the general
        // prefix.
        if (creditCardType == CreditCardType.AMERICAN_EXPRESS) {
            gatewayNamePrefix = R.string.profile_credit_card_prefix_amex;
        }
        String formatCardNumber = AmApplication.getAppContext().getString(gatewayNamePrefix, last4Digits);
        formatCardNumber = TextFormatter.formatCardNumber(formatCardNumber, creditCardType);
        // cache the formatted card number and type for later usage.
        UserPreferences.getInstance().putString("formatted_credit_card_number", formatCardNumber);
        UserPreferences.getInstance().putString("credit_card_type", creditCardType.toString());
        return formatCardNumber;
    }
}
