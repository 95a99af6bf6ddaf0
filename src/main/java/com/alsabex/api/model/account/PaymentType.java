package com.alsabex.api.model.account;

/**
 * How an add-on is charged; the lower-case names are the server's values and are sent back through
 * toString().
 */
public enum PaymentType {
    immediate,
    postponed,
    immediate_prorated,
    postponed_prorated
}
