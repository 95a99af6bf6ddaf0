package com.alsabex.api.model.account;

/**
 * When a plan customisation takes effect; the names are the server's values.
 */
public enum EffectType {
    immediate,
    next_day,
    next_bill_cycle
}
