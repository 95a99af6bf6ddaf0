package com.alsabex.api.model.account;

/**
 * Usage category of a bill's pay-as-you-use records; the name is sent to the server through
 * toString().
 */
public enum UsageCategoryType {
    base,
    local,
    idd,
    roaming
}
