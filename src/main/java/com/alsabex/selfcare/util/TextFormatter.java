/*
 * Formats strings for display: splits card numbers into groups, removes leading zeros, title-cases
 * names and classifies a nine-character ID.
 */
package com.alsabex.selfcare.util;

import android.text.TextUtils;

import com.alsabex.api.model.account.CreditCardType;

public final class TextFormatter {
    /**
     * Adds a space at each multiple of groupEnd, so most cards get groups of four. For American
     * Express the first space raises groupEnd to 10 and the next to 16: 378282246310005 becomes
     * 3782 822463 10005.
     */
    public static String formatCardNumber(String cardNumber, CreditCardType creditCardType) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(cardNumber)) {
            int index = 0;
            int groupEnd = 4;
            while (index < cardNumber.length()) {
                if (!(index == 0 || index % groupEnd != 0)) {
                    stringBuilder.append(" ");
                    if (creditCardType == CreditCardType.AMERICAN_EXPRESS) {
                        groupEnd += 6;
                    }
                }
                stringBuilder.append(cardNumber.charAt(index));
                index++;
            }
        }
        return stringBuilder.toString().trim();
    }

    public static String stripLeadingZeros(String number) {
        StringBuilder stringBuilder = new StringBuilder(number);
        int i = 0;
        // The bound on i keeps at least two characters, so charAt(1) is valid: "0045" becomes
        // "45", "000" becomes "0", and "0.5" is unchanged.
        while (i < number.length() - 1 && stringBuilder.charAt(0) == '0' && Character.isDigit(stringBuilder.charAt(1))) {
            stringBuilder.deleteCharAt(0);
            i++;
        }
        return stringBuilder.toString();
    }

    public static String formatName(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        return capitalizeWords(text);
    }

    /**
     * Lowercases, then upper-cases the first letter after whitespace: "mARY ann" becomes "Mary
     * Ann". Hyphens are not breaks, so "anne-marie" becomes "Anne-marie".
     */
    public static String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return capitalizeEachWord(text.toLowerCase());
    }

    private static String capitalizeEachWord(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        char[] chars = text.toCharArray();
        int capitalizeNext = 1;
        for (int index = 0; index < chars.length; index++) {
            char c = chars[index];
            if (Character.isWhitespace(c)) {
                capitalizeNext = 1;
            } else if (capitalizeNext != 0) {
                chars[index] = Character.toTitleCase(c);
                capitalizeNext = 0;
            }
        }
        return new String(chars);
    }

    /**
     * Classifies only nine-character values, ignoring case: a leading S or T gives NRIC and
     * anything else FIN; other lengths give an empty string.
     */
    public static String getIdType(String idNumber) {
        boolean isEmpty = TextUtils.isEmpty(idNumber);
        String type = "";
        if (isEmpty || idNumber.length() != 9) {
            return type;
        }
        idNumber = idNumber.toUpperCase();
        return (idNumber.startsWith("S") || idNumber.startsWith("T")) ? "NRIC" : "FIN";
    }
}
