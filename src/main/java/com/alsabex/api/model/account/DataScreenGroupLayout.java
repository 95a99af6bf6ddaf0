package com.alsabex.api.model.account;

/**
 * How a feed group lays out its items.
 */
public enum DataScreenGroupLayout {
    vertical,
    horizontal
}
