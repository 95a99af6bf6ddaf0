package com.alsabex.api.model.account;

/**
 * Display size of a feed item.
 */
public enum DataScreenStyle {
    none,
    small,
    big,
    fullscreen
}
