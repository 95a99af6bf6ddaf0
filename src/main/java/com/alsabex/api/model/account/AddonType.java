package com.alsabex.api.model.account;

/**
 * Kind of add-on; the lower-case names are the server's values and are sent back through
 * toString().
 */
public enum AddonType {
    data,
    calls,
    sms,
    credits,
    combo
}
